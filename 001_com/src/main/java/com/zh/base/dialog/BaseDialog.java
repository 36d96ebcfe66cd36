/*
 * Gives the app's custom dialogs the CustomDialog theme through the Dialog constructor. onCreate
 * only forwards to Dialog and initView is an empty hook, so all content and view wiring comes from
 * the subclass.
 */
package com.zh.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.base.R;

/**
 * Base of the app's own dialogs, in the plain {@code CustomDialog} style. A subclass sets its
 * content view in onCreate and then calls {@link #initView()} to look its views up.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hook for a subclass to find and wire its views once its content view is set; nothing to do
     * here.
     */
    protected void initView() {
    }
}
