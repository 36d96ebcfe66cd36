package com.free.hot.novel.newversion.ui;

import android.app.Activity;

import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.util.Logger;

import org.json.JSONObject;

/**
 * The upgrade check of the main screen: asks the server for a version newer than this one
 * (/app/upgrade). Nothing happens when there is none; offering the new version is still to come.
 */
public class UpgradeDialog {
    private final Activity activity;
    /** Closes the screen when the user must upgrade and refuses. */
    private final Runnable onFinish;

    public UpgradeDialog(Activity activity, Runnable onFinish) {
        this.activity = activity;
        this.onFinish = onFinish;
    }

    /**
     * @param manual     true when the user asked for the check
     * @param onNoUpdate run when there is no newer version (may be null)
     */
    public void upgrade(boolean manual, final Runnable onNoUpdate) {
        new ApiRequest().setUrl(ApiUrls.getUpgradeUrl()).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject version = data.optJSONObject("dt");
                if (version == null) {
                    noUpdate(onNoUpdate);
                } else {
                    Logger.d("UpgradeDialog", "new version " + version.optString("versionName"));
                }
            }

            @Override
            public void onFailure() {
                noUpdate(onNoUpdate);
            }
        });
    }

    private void noUpdate(Runnable onNoUpdate) {
        if (onNoUpdate != null) {
            onNoUpdate.run();
        }
    }
}
