/*
 * Shows a fixed notice dialog in the CustomDialog style. Its content view is inflated in the
 * constructor, so show() needs no other setup.
 */
package com.zalratec.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.base.R;

/**
 * 切换新源通知对话框
 */

public class SwitchSourceDialog extends Dialog {


    public SwitchSourceDialog(Context context) {
        super(context, R.style.CustomDialog);

        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nv_dialog_switch_new_source, null);
        setContentView(view);

    }

}
