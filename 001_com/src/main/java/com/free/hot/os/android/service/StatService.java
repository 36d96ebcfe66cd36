/*
 * Each method records one reader event by sending a fixed name to StatisticsManager.onReaderEvent;
 * each method name and its string share the same stem. The strings are the keys the statistics
 * receive, so editing one changes the event recorded.
 */
package com.free.hot.os.android.service;

import com.zh.base.util.StatisticsManager;

/**
 * The reader's tool and menu statistics: each use is one reader event in StatisticsManager.
 */
public class StatService {

    /**
     * No state is kept here; each call goes straight through, so two calls record two events.
     */
    public static void onPrint() {
        StatisticsManager.getInstance().onReaderEvent("Print");
    }

    public static void onSearch() {
        StatisticsManager.getInstance().onReaderEvent("Search");
    }

    public static void onGestureSetting() {
        StatisticsManager.getInstance().onReaderEvent("GestureSetting");
    }

    public static void onAddBookmark() {
        StatisticsManager.getInstance().onReaderEvent("AddBookmark");
    }

    public static void onFeedback() {
        StatisticsManager.getInstance().onReaderEvent("Feedback");
    }

    public static void onShowPercent() {
        StatisticsManager.getInstance().onReaderEvent("ShowPercent");
    }

    public static void onRotateScreen() {
        StatisticsManager.getInstance().onReaderEvent("RotateScreen");
    }

    public static void onChooseCharset() {
        StatisticsManager.getInstance().onReaderEvent("ChooseCharset");
    }

    public static void onAdjustBrightness() {
        StatisticsManager.getInstance().onReaderEvent("AdjustBrightness");
    }

    public static void onChooseTools() {
        StatisticsManager.getInstance().onReaderEvent("ChooseTools");
    }

    public static void onPinToStart() {
        StatisticsManager.getInstance().onReaderEvent("PinToStart");
    }

    public static void onTypesetType() {
        StatisticsManager.getInstance().onReaderEvent("TypesetType");
    }

    public static void onFont() {
        StatisticsManager.getInstance().onReaderEvent("Font");
    }

    public static void onDayNightMode() {
        StatisticsManager.getInstance().onReaderEvent("DayNightMode");
    }

    public static void onChineseConvert() {
        StatisticsManager.getInstance().onReaderEvent("ChineseConvert");
    }

    public static void onResetSetting() {
        StatisticsManager.getInstance().onReaderEvent("ResetSetting");
    }

    public static void onPluginSetting() {
        StatisticsManager.getInstance().onReaderEvent("PluginSetting");
    }

    public static void onHabitSetting() {
        StatisticsManager.getInstance().onReaderEvent("HabitSetting");
    }

    public static void onUIPageSetting() {
        StatisticsManager.getInstance().onReaderEvent("UIPageSetting");
    }

    public static void onChapterCatalogue() {
        StatisticsManager.getInstance().onReaderEvent("ChapterCatalogue");
    }

    /**
     * ChapterBuy, RestoreBuyChapters and ChangePayMode are names separate from StoreBuy below, so
     * these purchase actions are counted apart from it.
     */
    public static void onChapterBuy() {
        StatisticsManager.getInstance().onReaderEvent("ChapterBuy");
    }

    public static void onRestoreBuyChapters() {
        StatisticsManager.getInstance().onReaderEvent("RestoreBuyChapters");
    }

    public static void onRefreshChapter() {
        StatisticsManager.getInstance().onReaderEvent("RefreshChapter");
    }

    public static void onChangePayMode() {
        StatisticsManager.getInstance().onReaderEvent("ChangePayMode");
    }

    public static void onSeniorSetting() {
        StatisticsManager.getInstance().onReaderEvent("SeniorSetting");
    }

    public static void onListenReading() {
        StatisticsManager.getInstance().onReaderEvent("ListenReading");
    }

    public static void onShare() {
        StatisticsManager.getInstance().onReaderEvent("Share");
    }

    public static void onSignIn() {
        StatisticsManager.getInstance().onReaderEvent("SignIn");
    }

    public static void onStoreBuy() {
        StatisticsManager.getInstance().onReaderEvent("StoreBuy");
    }
}
