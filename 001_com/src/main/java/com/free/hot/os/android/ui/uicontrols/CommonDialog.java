/*
 * Wraps AlertDialog with setters for a body view and two buttons, each forwarding to AlertDialog;
 * they take effect when called before show.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a body view and positive and negative buttons.
 */
public class CommonDialog extends AlertDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public void setBody(View body) {
        setView(body);
    }

    /**
     * The positive label is a string resource resolved through the context, while the negative
     * label takes text directly.
     */
    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textRes), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    /** The buttons are in place once set; nothing more to do. */
    public void setupButtons() {
    }
}
