/*
 * Each method sends one fixed event name to StatisticsManager.onReaderEvent; editing a string
 * changes the name under which that event is recorded.
 */
package com.free.hot.os.android.service;

import com.zh.base.util.StatisticsManager;

/**
 * More reader statistics (auto read, chapter list, request timeouts): each is one reader event in
 * StatisticsManager.
 */
public class EventReporter {

    public static void onAutoRead() {
        StatisticsManager.getInstance().onReaderEvent("AutoRead");
    }

    public static void onShowChapters() {
        StatisticsManager.getInstance().onReaderEvent("ShowChapters");
    }

    public static void onRequestTimeout() {
        StatisticsManager.getInstance().onReaderEvent("RequestTimeout");
    }
}
