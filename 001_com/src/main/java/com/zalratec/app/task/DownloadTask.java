/*
 * Hands url, book, chapter and callback straight to ChapterTxtDownloader.download. The callback's
 * onStart therefore comes at once, and its end arrives on the main thread.
 */
package com.zalratec.app.task;

import com.zalratec.app.txtdownload.ChapterTxtDownloader;
import com.zalratec.app.txtdownload.DownloadCallback;

/**
 * The name ChapterDownloader uses for a chapter file download; the work is ChapterTxtDownloader's.
 */
public class DownloadTask {

    public static void start(String url, long bookId, int chapter, DownloadCallback callback) {
        ChapterTxtDownloader.download(url, (int) bookId, chapter, callback);
    }
}
