/*
 * Runs an app upgrade check and shows its result. upgrade sets up the UpdateManager singleton with
 * this object as its callback, progress listener and message handler. onUpdateInfo then shows the
 * offer. Choosing update calls download, which opens a progress dialog and asks the manager to
 * fetch the package. onProgress moves the bar, and handleMessage receives the final result on the
 * main thread. progressDialog is the shared state that tells handleMessage whether a download was
 * ever started.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.free.hot.novel.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.common.FinishCallback;
import com.free.hot.os.android.ui.activity.UpdateInfo;
import com.free.hot.os.android.util.UpdateCallback;
import com.free.hot.os.android.util.UpdateDownloader;
import com.free.hot.os.android.util.UpdateManager;
import com.zh.base.util.ToastUtils;

/**
 * The upgrade offer of the main screen: asks through UpdateManager for a version newer than this
 * one and shows it with its notes. "Update" downloads the package with a progress dialog, hands it
 * to the installer and closes the screen (onFinish); "later" only closes the dialog.
 */
public class UpgradeDialog implements Handler.Callback, UpdateCallback, UpdateDownloader.ProgressListener {
    private final Activity activity;
    /** Closes the screen once the new package went to the installer. */
    private final Runnable onFinish;
    /**
     * Set on every upgrade call, and read only when no newer version is reported.
     */
    private boolean manual;
    private Runnable onNoUpdate;
    /**
     * Stays null until download runs. handleMessage relies on this to tell a failed check from a
     * failed download.
     */
    private ProgressDialog progressDialog;

    public UpgradeDialog(Activity activity, Runnable onFinish) {
        this.activity = activity;
        this.onFinish = onFinish;
    }

    /**
     * @param manual     true when the user asked for the check: "no new version" is then shown
     * @param onNoUpdate run when there is no newer version (may be null)
     */
    public void upgrade(boolean manual, Runnable onNoUpdate) {
        this.manual = manual;
        this.onNoUpdate = onNoUpdate;
        UpdateManager manager = UpdateManager.getInstance();
        // Loads the manager with the app's settings each time, since UpdateManager is a shared
        // instance.
        manager.init(activity, KJApplicationInfo.setting, 1);
        // A Handler on the main looper makes handleMessage run on the UI thread, whatever thread
        // the manager reports from.
        manager.setProgressHandler(new Handler(Looper.getMainLooper(), this), this);
        manager.setUpdateCallback(this);
        // Only starts the check. Its answer comes back later through onUpdateInfo or
        // handleMessage.
        manager.checkUpdate(1);
    }

    @Override
    public void onCheckStart() {
        // The check runs unseen; only its result is shown.
    }

    @Override
    public void onUpdateInfo(final UpdateInfo info) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(activity.getString(R.string.update_found, info.versionName));
        // The description arrives as HTML. Converting it to plain text and trimming it drops the
        // markup and any blank lines at its edges.
        dialog.setContent(Html.fromHtml(info.description).toString().trim());
        dialog.setLeftBtnText(R.string.update_now);
        dialog.setRightBtnlText(R.string.update_later);
        dialog.setOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onLeftBtnClick() {
                download(info);
            }

            @Override
            public void onRightBtnClick() {
            }
        });
        dialog.show();
    }

    private void download(final UpdateInfo info) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.update_downloading));
        progressDialog.setMax(100);
        // The dialog can't be cancelled, so it stays up until handleMessage dismisses it after
        // success or failure.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The download starts only after prepareUpdate finishes. The error passed in is not
        // checked, so the download is tried either way.
        UpdateManager.getInstance().prepareUpdate(new FinishCallback() {
            @Override
            public void onFinished(Object error) {
                UpdateManager.getInstance().download(info);
            }
        });
    }

    @Override
    public void onProgress(final int progress, final int total) {
        // Progress may be reported off the UI thread, so the bar is updated through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses long arithmetic so large byte counts don't overflow int. For example,
                // 30,000,000 of 60,000,000 gives 3,000,000,000 / 60,000,000 = 50.
                progressDialog.setProgress((int) (100L * progress / total));
            }
        });
    }

    /** UpdateManager's results: 1 downloaded, 0 failed (the download, or the check), 2 no newer version. */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                progressDialog.dismiss();
                // Hands the downloaded file to the system installer before onFinish closes the
                // screen.
                UpdateDownloader.installPackage(activity, UpdateManager.getInstance().getUpdateFile());
                onFinish.run();
                break;
            case 0:
                // A non-null dialog means a download was under way, so this failure is a download
                // failure. With no dialog, control falls through to the no-update case.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    ToastUtils.show(activity, R.string.update_download_failed);
                    break;
                }
                // The check got no answer: as if there were no newer version.
            case 2:
                if (manual) {
                    ToastUtils.show(activity, R.string.not_found_new_version);
                }
                if (onNoUpdate != null) {
                    onNoUpdate.run();
                }
                break;
        }
        return true;
    }
}
