/*
 * webHost is read from AppConfig once, when the class loads, and can be reassigned.
 */
package com.free.hot.os.android.net.common;

import com.zh.base.config.AppConfig;

/**
 * The host of the app's web pages (e.g. a book's comment page): the app's server (AppConfig).
 */
public class ServerConfig {
    public static String webHost = AppConfig.server();
}
