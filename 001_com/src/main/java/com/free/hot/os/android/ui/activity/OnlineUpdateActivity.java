/*
 * Shows an online update dialog: it either reuses an update check result already held by
 * UpdateManager or starts a new check, shows the found version's name, date, size and HTML
 * description, and on the update button downloads the package and installs it. UpdateManager
 * reports back through two paths: UpdateCallback methods for the check, and messages on the
 * activity's main-looper Handler for progress and results. Every screen change is run on the UI
 * thread. Message codes 0 and 1 end the download, 2 means no new version, and a negative code
 * carries a progress percent.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.common.FinishCallback;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.zh.base.util.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.Toaster;
import com.free.hot.os.android.ui.uicontrols.WapView;
import com.free.hot.os.android.util.UpdateCallback;
import com.free.hot.os.android.util.UpdateDownloader;
import com.free.hot.os.android.util.UpdateManager;

/**
 * Acts as its own click listener, download progress listener, check callback and Handler callback,
 * so all update events end up in this one instance.
 */
public final class OnlineUpdateActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, UpdateDownloader.ProgressListener, UpdateCallback{
    private TextView appNameView;
    private TextView dateView;
    private WebView infoView;
    private Button updateButton;
    private Button cancelButton;
    private WapView.WAPProgressBar progressBar;
    /**
     * Built in onInitialize before it is handed to UpdateManager, so it is non-null by the time
     * any progress or result arrives.
     */
    private Handler handler = null;
    /**
     * Stays null until onUpdateInfo delivers a result, and startUpdate does nothing while it is
     * null.
     */
    private UpdateInfo updateInfo;
    private LoadingDialog loadingDialog;

    /**
     * 保存当前的版本信息
     *
     * @param outState The Bundle in which data should be saved.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(updateInfo != null)
            outState.putSerializable("IP_VERINFO", updateInfo);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        handler = new Handler(this.getMainLooper(), this);

        //绑定UI控件
        final LayoutInflater lf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup dlg = (ViewGroup)lf.inflate(R.layout.online_update_dlg, null);
        this.setContentView(dlg);
        setProgressBarVisibility(false);
        progressBar = new WapView.WAPProgressBar(this, null);
        // Inserting at index 0 puts the progress bar above the layout's own children, spanning the
        // full width.
        dlg.addView(progressBar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        appNameView = (TextView) findViewById(R.id.update_app_name);
        dateView = (TextView) findViewById(R.id.update_date);
        infoView = (WebView) findViewById(R.id.update_info);
        infoView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        updateButton = (Button) findViewById(R.id.update);
        cancelButton = (Button) findViewById(R.id.cancel);
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //已有检测结果时直接显示，否则重新检测
        if(UpdateManager.getInstance().state == 1
                && UpdateManager.getInstance().updateInfo != null){
            UpdateManager.getInstance().setProgressHandler(handler, this);
            onUpdateInfo(UpdateManager.getInstance().updateInfo);
            return;
        }

        // The progress handler and the callback are set before checkUpdate, so onCheckStart and
        // onUpdateInfo reach this activity from the first event.
        UpdateManager.getInstance().init(OnlineUpdateActivity.this, KJApplicationInfo.setting, 2);
        UpdateManager.getInstance().setProgressHandler(handler, OnlineUpdateActivity.this);
        UpdateManager.getInstance().setUpdateCallback(this);
        UpdateManager.getInstance().checkUpdate(2);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View v){
        final int id = v.getId();
        if(id == R.id.update){
            if(!NetworkChecker.isNetworkAvailable(this))
                KJApplicationInfo.youNeedToOpenNet(this);

            // startUpdate runs whatever err holds; it only checks that update info and a download
            // URL exist.
            UpdateManager.getInstance().prepareUpdate(new FinishCallback() {
                @Override
                public void onFinished(Object err) {
                    startUpdate();
                }
            });
        }else if(id == R.id.cancel){
            // The loading dialog is dismissed before finishing so it does not outlive the
            // activity.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            finishWithResult(RESULT_CANCELED);
        }
    }

    /**
     * The result Intent always carries an empty Bundle of extras.
     */
    private void finishWithResult(int resultCode){
        final Intent data = new Intent();
        final Bundle extra = new Bundle();
        data.putExtras(extra);
        setResult(resultCode, data);
        super.finish();
    }

    private void startUpdate(){
        if(updateInfo == null || updateInfo.downloadUrl == null)
            return;

        Toaster.showText(this, "开始版本升级，请耐心等待...");
        progressBar.setProgress(0);
        progressBar.showProgress();
        // Both buttons stay disabled for the whole download and are re-enabled only when message
        // code 0 or 1 arrives.
        updateButton.setEnabled(false);
        cancelButton.setEnabled(false);
        UpdateManager.getInstance().download(updateInfo);
    }

    @Override
    public void onProgress(final int progress, final int total) {
        runOnUiThread(new Runnable(){
            public void run() {
                // The float cast avoids integer division. For example, 512 of 2048 bytes gives
                // 0.25 × 100 = 25, so the message what is -25. A percent of 0 is never sent.
                final int percent = (int)((float)progress/total * 100);
                //进度以负数的what发送给handler
                if(percent > 0)
                    handler.sendEmptyMessage(-percent);
            }
        });
    }

    private void handleUpdateResult(final int result){
        // Code 1 means the download succeeded: the activity finishes with RESULT_OK, then the file
        // held by UpdateManager is passed to the installer. Any other code finishes with
        // RESULT_CANCELED.
        if(result == 1){
            finishWithResult(RESULT_OK);
            UpdateDownloader.installPackage(this, UpdateManager.getInstance().getUpdateFile());
        }else
            finishWithResult(RESULT_CANCELED);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // The switch decodes the what value: 0 or 1 is the download result, 2 is no new version,
        // and a negative value is a progress percent.
        switch(msg.what){
        case 0:
        case 1:
            runOnUiThread(new Runnable(){
                public void run() {
                    progressBar.hideProgress();
                    updateButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                    handleUpdateResult(msg.what);
                }
            });
            break;

        case 2:
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // The 1500 ms delay gives the loading dialog time to show before it is
                    // replaced by the no-new-version state.
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            dateView.setText(getResources().getString(R.string.not_found_new_version));
                            updateButton.setEnabled(false);
                            // The update button is disabled and greyed out, so with no new version
                            // only cancel can close the dialog.
                            updateButton.setBackgroundColor(getResources().getColor(R.color.item_down_color));
                            Toaster.showRes(OnlineUpdateActivity.this, R.string.not_found_new_version);
                        }
                    }, 1500);
                }
            });

        default:
            runOnUiThread(new Runnable(){
                public void run() {
                    if(msg.what < 0)
                        progressBar.setProgress(-msg.what);
                }
            });
            break;
        }
        return true;
    }

    @Override
    public void onCheckStart() {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // The dialog is created once and reused if another check starts.
                if(loadingDialog == null){
                    loadingDialog = new LoadingDialog(OnlineUpdateActivity.this, 2000, true);
                    loadingDialog.setMessage("检查更新中，请稍后...");
                }
                loadingDialog.show();
            }
        });
    }

    @Override
    public void onUpdateInfo(final UpdateInfo info) {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // The dialog may not exist on the cached-result path, where no check was started.
                if(loadingDialog != null)
                    loadingDialog.dismiss();
                setUpdateInfo(info);
            }
        });
    }

    private void setUpdateInfo(final UpdateInfo info){
        updateInfo = info;
        // A null result clears the stored info but leaves the views as they were.
        if(updateInfo != null) {
            appNameView.setText("检测到新版本" + updateInfo.versionName);
            dateView.setText("更新日期：" + updateInfo.releaseDate + "    大小：" + updateInfo.size);
            // The description is rendered as HTML in UTF-8, with an empty base URL.
            infoView.loadDataWithBaseURL("", updateInfo.description, "text/html", "utf-8", "");
        }
    }
}
