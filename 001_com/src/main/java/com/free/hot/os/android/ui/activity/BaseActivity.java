package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the reader's screens: onCreate hands on to the {@link #onInit(Bundle)} hook, which in
 * turn runs {@link #onInitialize(Bundle)}, so a screen overrides whichever of the two it uses.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit(savedInstanceState);
    }

    protected void onInit(Bundle savedInstanceState) {
        onInitialize(savedInstanceState);
    }

    protected void onInitialize(Bundle savedInstanceState) {
    }
}
