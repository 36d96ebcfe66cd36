/*
 * A bare AlertDialog subclass; its title, message and buttons are left to whoever builds it.
 */
package com.free.hot.os.android.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The confirmation before the reader's setting is reset.
 */
public class ResetDialog extends AlertDialog {

    public ResetDialog(Context context) {
        super(context);
    }
}
