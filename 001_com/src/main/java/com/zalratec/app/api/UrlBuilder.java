package com.zalratec.app.api;

import com.zh.base.config.AppConfig;

/**
 * The URLs of the reader's chapter downloads on the app's server (AppConfig).
 */
public class UrlBuilder {

    /**
     * Where chapter chapterIndex of bookId is to be downloaded from; type is the kind of file
     * asked for (the reader asks for 1, the chapter text).
     */
    public static String buildChapterUrl(int type, int chapterIndex, long bookId) {
        return AppConfig.url("/chapter/url")
                .addQueryParameter("bid", String.valueOf(bookId))
                .addQueryParameter("idx", String.valueOf(chapterIndex))
                .addQueryParameter("tp", String.valueOf(type))
                .build().toString();
    }

    /** The chapter list of bookId (for CatalogueManager). */
    public static String buildCatalogueUrl(long bookId) {
        return AppConfig.url("/book/catalogue").addQueryParameter("bid", String.valueOf(bookId)).build().toString();
    }

    /** How many chapters the whole-book download of bookId takes. */
    public static String buildDownloadInfoUrl(long bookId) {
        return AppConfig.url("/book/download").addQueryParameter("bid", String.valueOf(bookId)).build().toString();
    }
}
