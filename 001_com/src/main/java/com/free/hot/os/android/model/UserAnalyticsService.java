/*
 * Both calls only write a debug log line naming the activity's simple class name, one when a
 * session begins and one when it ends.
 */
package com.free.hot.os.android.model;

import android.app.Activity;

import com.zh.base.util.Logger;

/**
 * Stand-in for the analytics session of a screen (its start and end are logged).
 */
public class UserAnalyticsService {

    public static void beginAnalyseUser(Activity activity) {
        Logger.d("UserAnalytics", "begin " + activity.getClass().getSimpleName());
    }

    public static void endAnalyseUser(Activity activity) {
        Logger.d("UserAnalytics", "end " + activity.getClass().getSimpleName());
    }
}
