package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.Intent;

import com.free.hot.kernel.viewer.setting.Setting;

/**
 * The app's update check as the reader uses it: whether an update was found, and the update
 * screen.
 */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();

    /** 1 once an update was found. */
    public int state;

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
}
