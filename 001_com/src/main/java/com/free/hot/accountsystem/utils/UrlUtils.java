/*
 * Turns the file paths the server gives into absolute URLs by resolving them against the
 * configured server with OkHttp's HttpUrl.
 */
package com.free.hot.accountsystem.utils;

import android.text.TextUtils;

import com.zh.base.config.AppConfig;

import okhttp3.HttpUrl;

/**
 * URLs of the account's files (e.g. the avatar) as the server gives them: a path is taken on the
 * app's server.
 */
public class UrlUtils {

    /** The absolute URL of url (unchanged when it is one already), or "" for an empty one. */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The trailing "/" keeps the server's own path, so "img/a.png" lands under it while
        // "/img/a.png" replaces it.
        HttpUrl resolved = HttpUrl.parse(AppConfig.server() + "/").resolve(url);
        return resolved == null ? url : resolved.toString();
    }
}
