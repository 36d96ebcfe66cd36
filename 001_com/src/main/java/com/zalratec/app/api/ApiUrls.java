package com.zalratec.app.api;

import com.zh.base.config.AppConfig;

/**
 * The URL BookOpener checks a book's new source with, on the app's server (AppConfig).
 */
public class ApiUrls {

    /** The chapter count of bookId. */
    public static String getChapterCheckUrl(long bookId) {
        return AppConfig.url("/chapter/check").addQueryParameter("bid", String.valueOf(bookId)).build().toString();
    }
}
