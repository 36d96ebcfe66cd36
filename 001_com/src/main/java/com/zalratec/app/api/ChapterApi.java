package com.zalratec.app.api;

/**
 * UrlBuilder's chapter URL under the name ChapterDownloader uses.
 */
public class ChapterApi {

    public static String buildUrl(int type, int chapterIndex, long bookId) {
        return UrlBuilder.buildChapterUrl(type, chapterIndex, bookId);
    }
}
