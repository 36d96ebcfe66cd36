/*
 * ChapterDownloadManager implements this and fans each call out to its own listeners;
 * DownloadProgressManager calls it, mapping its onStart, onFinish and onProgress onto these
 * methods.
 */
package com.zalratec.app.download;

/**
 * Progress of chapter downloads of a book (single chapters and whole batches).
 */
public interface ChapterDownloadListener {
    void onSingleProgressChange(long bookId, int chapterIndex, long downedSize, long totalSize);

    void onBatchProgressChange(long bookId, int chapterIndex, boolean success, int downed, int total);

    void onBatchDownloadBegin(long bookId, int totalSize);

    void onBatchDownloadComplete(long bookId, int successCount, int totalCount);
}
