package com.free.hot.os.android.util;

import com.free.hot.os.android.ui.activity.UpdateInfo;

/**
 * Told by {@link UpdateManager} when a check starts and when it found a newer version.
 */
public interface UpdateCallback {
    void onCheckStart();

    void onUpdateInfo(UpdateInfo info);
}
