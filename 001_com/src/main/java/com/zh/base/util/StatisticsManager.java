/*
 * Gives the app one event sink with many entry points. Every public method ends in record, either
 * directly or through one alias, so each call produces exactly one debug line and the singleton
 * holds no data. The event name at the start of each line groups the calls: aliases that share a
 * target also share its name.
 */
package com.zh.base.util;

/**
 * The app's own analytics: every event is written to the Android log (tag "Statistics") as its
 * name and value, and nothing else is done with it. Several callers name the same event
 * differently; those names hand on to one method.
 */
public class StatisticsManager {
    private static final String TAG = "Statistics";

    private static StatisticsManager instance;

    private StatisticsManager() {
    }

    /**
     * Created on first use; synchronized keeps two first callers from making two instances.
     */
    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private void record(String event, String value) {
        // A line reads "<event>: <value>", e.g. adShow("7") logs "adShow: 7"; a null value prints
        // as "null".
        Logger.d(TAG, event + ": " + value);
    }

    // ── Plain events (pages, buttons, settings) ──

    public void onEvent(String label) {
        // All six plain-event names log as "event", so the log cannot tell which name a caller
        // used.
        record("event", label);
    }

    public void logEvent(String label) {
        onEvent(label);
    }

    public void recordEvent(String label) {
        onEvent(label);
    }

    public void recordPageEvent(String label) {
        onEvent(label);
    }

    public void trackPageEvent(String label) {
        onEvent(label);
    }

    public void report(String label) {
        onEvent(label);
    }

    // ── Errors and notes ──

    public void logError(String message) {
        // reportError and onError log as "error" too, while logInfo keeps its own name, "info".
        record("error", message);
    }

    public void reportError(String message) {
        logError(message);
    }

    public void onError(String message) {
        logError(message);
    }

    public void logInfo(String message) {
        record("info", message);
    }

    // ── Durations ("<what>_<time>") ──

    public void logDuration(String label) {
        // trackSplashDuration and trackAdConfig land here as well, so an ad-config entry reads as
        // "duration"; read time stays apart under "readDuration".
        record("duration", label);
    }

    public void trackSplashDuration(String label) {
        logDuration(label);
    }

    public void trackAdConfig(String label) {
        logDuration(label);
    }

    public void logReadDuration(String label) {
        record("readDuration", label);
    }

    // ── Ads, by ad position id ──

    public void trackAdRequest(String adId) {
        // Ad requests and ad sources each keep a name of their own, whereas shows and clicks
        // gather five and six method names under adShow and adClick.
        record("adRequest", adId);
    }

    public void trackAdSource(String source) {
        record("adSource", source);
    }

    public void adShow(String adId) {
        record("adShow", adId);
    }

    public void recordAdShow(String adId) {
        adShow(adId);
    }

    public void trackAdShown(String adId) {
        adShow(adId);
    }

    public void onAdShown(String adId) {
        adShow(adId);
    }

    public void recordShow(String adId) {
        adShow(adId);
    }

    public void adClick(String adId) {
        record("adClick", adId);
    }

    public void recordAdClick(String adId) {
        adClick(adId);
    }

    public void trackAdClick(String adId) {
        adClick(adId);
    }

    public void onAdClicked(String adId) {
        adClick(adId);
    }

    public void recordClick(String adId) {
        adClick(adId);
    }

    public void bannerClick(String adId) {
        // A banner click is logged as "adClick", the same as the other five click names.
        adClick(adId);
    }

    // ── Book city, shelf and ranking ──

    public void recordNoticeClick(int position) {
        // Numbers are turned into text, so recordNoticeClick(3) logs "noticeClick: 3".
        record("noticeClick", String.valueOf(position));
    }

    public void onRankingTabSelected(String tab) {
        record("rankingTab", tab);
    }

    public void bookShelfCount(int count) {
        record("shelfCount", String.valueOf(count));
    }

    public void recordShelfBook(String book, int chapterCount) {
        // Book and chapter count share one value: ("Foo", 30) logs "shelfBook: Foo 30".
        record("shelfBook", book + " " + chapterCount);
    }

    public void recordShelfBookLabel(String label) {
        record("shelfBookLabel", label);
    }

    public void readBookFrom(String from) {
        record("readFrom", from);
    }

    // ── Reader ──

    public void onBookOpened(String bookId) {
        record("bookOpened", bookId);
    }

    public void onReaderEvent(String label) {
        record("reader", label);
    }

    public void onShareBook(String label) {
        record("share", label);
    }

    // ── Joke reader ──

    public void logReaderEnter(String label) {
        // Joke-reader events are logged with names starting "joke", e.g. logThemeMode("night")
        // gives "jokeTheme: night".
        record("jokeEnter", label);
    }

    public void logJokeName(String name) {
        record("jokeName", name);
    }

    public void logChapterName(String name) {
        record("jokeChapter", name);
    }

    public void logThemeMode(String mode) {
        record("jokeTheme", mode);
    }

    public void logTitleClick(String label) {
        record("jokeTitleClick", label);
    }
}
