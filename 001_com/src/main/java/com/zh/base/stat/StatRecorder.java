/*
 * Joins its arguments with single spaces into one string for StatisticsManager.onBookOpened.
 */
package com.zh.base.stat;

import android.content.Context;

import com.zh.base.util.StatisticsManager;

/**
 * Records that a book was opened for reading: book id, how it was opened and an extra note go to
 * StatisticsManager.
 */
public class StatRecorder {

    public static void record(Context context, long bookId, int type, String extra) {
        // Example: book 42, type 3 and extra "shelf" give "42 3 shelf"; a null extra appears as
        // "null".
        StatisticsManager.getInstance().onBookOpened(bookId + " " + type + " " + extra);
    }
}
