package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.free.hot.os.android.net.common.FinishCallback;
import com.free.hot.os.android.ui.activity.UpdateInfo;
import com.google.gson.Gson;
import com.zh.base.util.AppUtils;
import com.zh.base.util.Logger;

import org.json.JSONObject;

import java.io.File;

/**
 * The app's update: asks the server for a version newer than this one (/app/upgrade), keeps what it
 * found, and downloads its package. The screen that shows it gives a callback for the check and a
 * handler for the results: what 0 = failed, 1 = package downloaded, 2 = no newer version (the
 * download progress goes to its ProgressListener).
 */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();

    /** 1 once a check found a newer version ({@link #updateInfo}). */
    public int state;
    public UpdateInfo updateInfo;
    private Context context;
    private Handler handler;
    private UpdateDownloader.ProgressListener progressListener;
    private UpdateCallback callback;

    public static UpdateManager getInstance() {
        return instance;
    }

    /** Opens the update screen, which checks (mode as the caller's: 2 there, 3 from the reader). */
    public void check(Activity activity, Setting setting, int mode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.free.hot.os.android.ui.activity.OnlineUpdateActivity");
        activity.startActivity(intent);
    }

    public boolean hasUpdate(Activity activity) {
        return state == 1;
    }

    /**
     * Forgets the last result before a new check. mode names who asks (1 the main screen, 2 the
     * update screen, 3 the reader); the reader's setting plays no part in the check.
     */
    public void init(Activity activity, Setting setting, int mode) {
        Logger.d("UpdateManager", "init by " + mode);
        context = activity.getApplicationContext();
        state = 0;
        updateInfo = null;
    }

    public void setProgressHandler(Handler handler, UpdateDownloader.ProgressListener listener) {
        this.handler = handler;
        this.progressListener = listener;
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /** Asks the server; a newer version than this app's goes to the callback, else what 2 (0 if no answer). */
    public void checkUpdate(int mode) {
        callback.onCheckStart();
        new ApiRequest().setUrl(ApiUrls.getUpgradeUrl()).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject dt = data.optJSONObject("dt");
                UpdateInfo info = dt == null ? null : new Gson().fromJson(dt.toString(), UpdateInfo.class);
                if (info != null && info.versionCode > AppUtils.getVersionCode()) {
                    updateInfo = info;
                    state = 1;
                    callback.onUpdateInfo(info);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /** Makes room for the package (its folder, no old file), then calls back with null. */
    public void prepareUpdate(FinishCallback callback) {
        File file = getUpdateFile();
        file.getParentFile().mkdirs();
        file.delete();
        callback.onFinished(null);
    }

    /** Downloads the package of info into {@link #getUpdateFile()}; what 1 when it is there, else 0. */
    public void download(UpdateInfo info) {
        UpdateDownloader.download(info.downloadUrl, getUpdateFile(), progressListener, new FinishCallback() {
            @Override
            public void onFinished(Object error) {
                handler.sendEmptyMessage(error == null ? 1 : 0);
            }
        });
    }

    /** Where the package is downloaded. */
    public File getUpdateFile() {
        return new File(context.getCacheDir(), "update/update.apk");
    }
}
