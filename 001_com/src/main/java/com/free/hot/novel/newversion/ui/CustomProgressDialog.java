/*
 * Adds nothing to LoadingDialog; the constructor only passes the activity through, so any change
 * in behavior belongs there.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;

import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

/**
 * The shelf's busy dialog (spinner and message), the same as {@link LoadingDialog}.
 */
public class CustomProgressDialog extends LoadingDialog {

    public CustomProgressDialog(Activity activity) {
        super(activity);
    }
}
