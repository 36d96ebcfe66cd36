package com.zh.joke.activities;

import com.zh.base.activity.BaActivity;

/**
 * Base of the joke screens; {@link #closePage()} is the joke name for {@link #goBack()}.
 */
public class JokeBaseActivity extends BaActivity {

    public void closePage() {
        goBack();
    }
}
