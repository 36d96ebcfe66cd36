/*
 * Passes the key straight to StatisticsManager.report; the key string is the event name as
 * reported.
 */
package com.free.hot.os.android.net.store;

import android.content.Context;

import com.zh.base.util.StatisticsManager;

/**
 * Reports a store event by its key (e.g. "br_share") to StatisticsManager.
 */
public class StatReporter {

    public static void report(Context context, String key) {
        StatisticsManager.getInstance().report(key);
    }
}
