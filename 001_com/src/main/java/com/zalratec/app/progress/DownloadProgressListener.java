package com.zalratec.app.progress;

/**
 * Progress of chapter downloads, told on the main thread.
 */
public interface DownloadProgressListener {
    /** A batch of count chapters of bookId begins. */
    void onStart(long bookId, int count);

    /** The batch has reached percent after chapterIndex. */
    void onPercent(long bookId, int chapterIndex, int percent);

    /** Chapter chapterIndex of a batch is done; done of total chapters are done. */
    void onFinish(long bookId, int chapterIndex, boolean success, int done, int total);

    /** A chapter file arrived: written bytes of contentLength (-1 unknown). */
    void onProgress(long bookId, int chapterIndex, long written, long contentLength);
}
