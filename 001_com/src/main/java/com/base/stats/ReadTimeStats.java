/*
 * Reports one reading session's length in whole seconds: book 42 read for 90500 ms is logged as
 * "42_90s".
 */
package com.base.stats;

import com.zh.base.util.StatisticsManager;

/**
 * Records how long a book was read: the seconds since startTime, with the book id, go to
 * StatisticsManager.
 */
public class ReadTimeStats {

    public static void record(long bookId, long startTime) {
        StatisticsManager.getInstance().logReadDuration(bookId + "_" + (System.currentTimeMillis() - startTime) / 1000 + "s");
    }
}
