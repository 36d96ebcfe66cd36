/*
 * Works out where the app's HTTP requests go and starts the remote-config fetch. server() passes
 * serverUrl through host(), so the app.server system property wins when it is set. url() appends a
 * path to that result to get an OkHttp builder, and callers then add query parameters.
 * getInstance() and load() make up the instance side: load hands the application object to
 * OnlineConfigAgent.
 */
package com.zh.base.config;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zh.base.BaseApplication;

import okhttp3.HttpUrl;

/**
 * The app's server: the host the app's requests go to, and the fetch of the remote config from it.
 * The Java system property app.server (e.g. "http://127.0.0.1:8765"), when set, points every host
 * the app names at that server instead; the start and the tests use it.
 */
public class AppConfig {
    /** The server picked in LoginActivity's debug switch; the production host by default. */
    public static String serverUrl = "http://api.example:8020";
    /**
     * Takes serverUrl's value once, when the class is initialised; assigning serverUrl later does
     * not change it.
     */
    public static String baseUrl = serverUrl;

    private static AppConfig instance;

    /**
     * Creates the one instance on first use; synchronized so two threads calling at once cannot
     * both see null and each create one.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The host to use for defaultHost (scheme, host and port, no path): app.server when set.
     */
    public static String host(String defaultHost) {
        return System.getProperty("app.server", defaultHost);
    }

    /**
     * The app's server, e.g. "http://api.example:8020".
     */
    public static String server() {
        return host(serverUrl);
    }

    /**
     * A URL on the app's server; path starts with "/". Query parameters are added on the builder.
     */
    public static HttpUrl.Builder url(String path) {
        return HttpUrl.parse(server() + path).newBuilder();
    }

    /**
     * Fetches the remote config (see ConfigManager).
     */
    public void load() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(BaseApplication.get());
    }
}
