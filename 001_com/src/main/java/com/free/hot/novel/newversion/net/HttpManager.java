/*
 * Lazily creates one instance holding one OkHttpClient, so all requests share its connection pool
 * and dispatcher. getClient is the same accessor under another name.
 */
package com.free.hot.novel.newversion.net;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient, shared by every request to the app's server.
 */
public class HttpManager {
    private static HttpManager instance;

    private final OkHttpClient client = new OkHttpClient();

    private HttpManager() {
    }

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public OkHttpClient getClient() {
        return getOkHttpClient();
    }
}
