/*
 * Relays chapter-download progress in two directions. Each call goes first to the
 * DownloadProgressListeners registered here, in registration order, and then to
 * ChapterDownloadManager's matching method where one exists. onStart maps to onBatchDownloadBegin,
 * onFinish to onBatchProgressChange and onProgress to onSingleProgressChange. onPercent stays
 * local, and onBatchComplete goes only to ChapterDownloadManager. ChapterTxtDownloader posts these
 * reports to the main looper, so both groups of listeners run there.
 */
package com.zalratec.app.progress;

import com.zalratec.app.download.ChapterDownloadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where chapter downloads report their progress: each report goes to the listeners registered
 * here (the reader) and on to ChapterDownloadManager (the shelf's download rings).
 */
public class DownloadProgressManager implements DownloadProgressListener {
    private static DownloadProgressManager instance;

    private final List<DownloadProgressListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized DownloadProgressManager getInstance() {
        if (instance == null) {
            instance = new DownloadProgressManager();
        }
        return instance;
    }

    public void addListener(DownloadProgressListener listener) {
        // Duplicates are ignored, so each registered listener hears a report once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onStart(long bookId, int count) {
        for (DownloadProgressListener listener : listeners) {
            listener.onStart(bookId, count);
        }
        // Forwarded after the local loop, so local listeners always hear of a batch before
        // ChapterDownloadManager's listeners do.
        ChapterDownloadManager.getInstance().onBatchDownloadBegin(bookId, count);
    }

    @Override
    public void onPercent(long bookId, int chapterIndex, int percent) {
        // ChapterDownloadManager has no percent counterpart, so only local listeners hear this.
        for (DownloadProgressListener listener : listeners) {
            listener.onPercent(bookId, chapterIndex, percent);
        }
    }

    @Override
    public void onFinish(long bookId, int chapterIndex, boolean success, int done, int total) {
        for (DownloadProgressListener listener : listeners) {
            listener.onFinish(bookId, chapterIndex, success, done, total);
        }
        ChapterDownloadManager.getInstance().onBatchProgressChange(bookId, chapterIndex, success, done, total);
    }

    @Override
    public void onProgress(long bookId, int chapterIndex, long written, long contentLength) {
        for (DownloadProgressListener listener : listeners) {
            listener.onProgress(bookId, chapterIndex, written, contentLength);
        }
        ChapterDownloadManager.getInstance().onSingleProgressChange(bookId, chapterIndex, written, contentLength);
    }

    /** The batch of bookId is over: successCount of totalCount chapters stored. */
    public void onBatchComplete(long bookId, int successCount, int totalCount) {
        // This is not part of DownloadProgressListener, so local listeners are never told that a
        // batch completed.
        ChapterDownloadManager.getInstance().onBatchDownloadComplete(bookId, successCount, totalCount);
    }
}
