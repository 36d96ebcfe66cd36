/*
 * Builds each endpoint URL fresh from AppConfig.url on every call, so the server and, where used,
 * the token are whatever is current at call time. Query-string endpoints put their arguments in
 * the URL; the rest carry none and expect their data in a POST body.
 */
package com.zh.joke.api;

import com.zh.base.account.TokenManager;
import com.zh.base.config.AppConfig;

/**
 * The URLs of the joke ("chat story") endpoints on the app's server (AppConfig). The POST ones
 * take a JSON body.
 */
public class ApiUrls {

    /** POST: a story was opened. */
    public static String getShortBookCountUrl() {
        return AppConfig.url("/joke/stat/count").build().toString();
    }

    /** POST: time spent reading a story. */
    public static String getShortBookTimeUrl() {
        return AppConfig.url("/joke/stat/time").build().toString();
    }

    /** POST: the reading statistics of a session. */
    public static String getReadStatsUrl() {
        // Unlike its neighbours, this path sits outside /joke.
        return AppConfig.url("/stat/read").build().toString();
    }

    public static String jokeSummaryListUrl(String typeName, int version, int start, int end) {
        // Parameters appear in the order added, e.g. type "hot", version 3, start 0 and end 19
        // give type=hot&vs=3&start=0&end=19.
        return AppConfig.url("/joke/summary")
                .addQueryParameter("type", typeName)
                .addQueryParameter("vs", String.valueOf(version))
                .addQueryParameter("start", String.valueOf(start))
                .addQueryParameter("end", String.valueOf(end))
                .build().toString();
    }

    /** POST: a comment on a story. */
    public static String addCommentUrl() {
        return AppConfig.url("/joke/comment").build().toString();
    }

    public static String addCollectionUrl(String jokeId) {
        // The story id goes as bid and the user token as tk; add and remove differ only in the
        // path.
        return AppConfig.url("/joke/collect/add")
                .addQueryParameter("bid", jokeId)
                .addQueryParameter("tk", TokenManager.getInstance().getToken())
                .build().toString();
    }

    public static String removeCollectionUrl(String jokeId) {
        return AppConfig.url("/joke/collect/remove")
                .addQueryParameter("bid", jokeId)
                .addQueryParameter("tk", TokenManager.getInstance().getToken())
                .build().toString();
    }

    /** POST: a page of a chapter's messages. */
    public static String chapterListUrl() {
        // Each POST URL carries no query string; its arguments belong in the caller's request
        // body.
        return AppConfig.url("/joke/chapter/list").build().toString();
    }

    /** POST: the story to read after a chapter. */
    public static String chapterItemUrl() {
        return AppConfig.url("/joke/chapter/next").build().toString();
    }

    /** POST: a story's details. */
    public static String jokeDetailUrl() {
        return AppConfig.url("/joke/detail").build().toString();
    }

    /** POST: a page of the story list. */
    public static String jokeListUrl() {
        return AppConfig.url("/joke/list").build().toString();
    }
}
