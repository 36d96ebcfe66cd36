/*
 * A shared base that installs ThemeManager and adds a close method under a joke name.
 */
package com.zh.joke.activities;

import android.os.Bundle;

import com.zh.base.activity.BaActivity;
import com.zh.joke.theme.ThemeManager;

/**
 * Base of the joke screens; {@link #closePage()} is the joke name for {@link #goBack()}. Their
 * layouts take the day/night look of ThemeManager.
 */
public class JokeBaseActivity extends BaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it is in place before the base class or any subclass
        // inflates views.
        ThemeManager.install(this);
        super.onCreate(savedInstanceState);
    }

    public void closePage() {
        goBack();
    }
}
