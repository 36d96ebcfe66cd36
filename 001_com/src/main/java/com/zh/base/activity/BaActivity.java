/*
 * A plain Activity subclass whose goBack only calls finish, so back handling can be overridden in
 * one place.
 */
package com.zh.base.activity;

import android.app.Activity;

/**
 * The plain Activity base of the app's screens; {@link #goBack()} closes the screen.
 */
public class BaActivity extends Activity {

    /** Closes this screen. */
    public void goBack() {
        finish();
    }
}
