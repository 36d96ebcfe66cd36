/*
 * Fans every ChapterDownloadListener call out, unchanged, to each registered listener in
 * registration order. It is itself the listener that DownloadProgressManager reports to. One
 * lazily created instance holds the list, so registrations are shared by every caller of
 * getInstance.
 */
package com.zalratec.app.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where chapter downloads report their progress: it passes each report on to every listener
 * registered (e.g. the shelf's download rings).
 */
public class ChapterDownloadManager implements ChapterDownloadListener {
    private static ChapterDownloadManager instance;

    /**
     * Copy-on-write: each report walks a snapshot of the list, so a listener may add or remove
     * itself during a callback without disturbing the current loop.
     */
    private final List<ChapterDownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ChapterDownloadManager getInstance() {
        if (instance == null) {
            instance = new ChapterDownloadManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check. A listener added twice hears each report twice, and
     * removeListener then takes out only one copy.
     */
    public void addListener(ChapterDownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChapterDownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSingleProgressChange(long bookId, int chapterIndex, long downedSize, long totalSize) {
        for (ChapterDownloadListener listener : listeners) {
            listener.onSingleProgressChange(bookId, chapterIndex, downedSize, totalSize);
        }
    }

    @Override
    public void onBatchProgressChange(long bookId, int chapterIndex, boolean success, int downed, int total) {
        for (ChapterDownloadListener listener : listeners) {
            listener.onBatchProgressChange(bookId, chapterIndex, success, downed, total);
        }
    }

    @Override
    public void onBatchDownloadBegin(long bookId, int totalSize) {
        for (ChapterDownloadListener listener : listeners) {
            listener.onBatchDownloadBegin(bookId, totalSize);
        }
    }

    @Override
    public void onBatchDownloadComplete(long bookId, int successCount, int totalCount) {
        for (ChapterDownloadListener listener : listeners) {
            listener.onBatchDownloadComplete(bookId, successCount, totalCount);
        }
    }
}
