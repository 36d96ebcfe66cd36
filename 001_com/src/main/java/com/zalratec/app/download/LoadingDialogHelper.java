/*
 * Wraps one LoadingDialog created from the constructor's context. It shows or dismisses the dialog
 * only while that Activity is not finishing and, from API 17, not destroyed. Back cancels the
 * dialog, but touches outside it don't.
 */
package com.zalratec.app.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.base.R;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

public class LoadingDialogHelper {
    private Context context;

    private LoadingDialog loadingDialog;

    public LoadingDialogHelper(Context context) {
        this.context = context;
        initDialog(this.context);
    }

    private void initDialog(Context context) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setLoadingText(context.getResources().getString(R.string.reader_loading));
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Calling this while the dialog is already showing does nothing.
     */
    public void showLoading() {
        if (!isActivityAlive())
            return;
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    public void hideLoading() {
        if (!isActivityAlive())
            return;
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * The context must be an Activity, or the cast throws, and a null context counts as not alive.
     * isDestroyed exists only from API 17, so older versions check isFinishing alone.
     */
    private boolean isActivityAlive() {
        Activity activity = (Activity)context;
        if (activity == null)
            return false;

        if (Build.VERSION.SDK_INT >= 17) {
            return !activity.isDestroyed() && !activity.isFinishing();
        } else {
            return !activity.isFinishing();
        }
    }

}
