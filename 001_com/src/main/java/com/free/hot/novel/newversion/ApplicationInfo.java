/*
 * The Application subclass, reached statically through BaseApplication.get. The static getters
 * expose the application's handler under two names, and the instance stores a splash time.
 */
package com.free.hot.novel.newversion;

import android.os.Handler;

import com.zh.base.BaseApplication;
import com.zh.joke.JokeApplication;

/**
 * The app's Application object (declared in the manifest), under the name the novel screens use.
 * It also remembers when the splash ad was requested.
 */
public class ApplicationInfo extends JokeApplication {
    private long splashTime;

    public static ApplicationInfo getInstance() {
        // The cast holds only while the running Application object is this class.
        return (ApplicationInfo) BaseApplication.get();
    }

    public static Handler getHandler() {
        return getInstance().handler();
    }

    public static Handler getMainHandler() {
        // Returns exactly what getHandler returns.
        return getHandler();
    }

    public void setSplashTime(long splashTime) {
        this.splashTime = splashTime;
    }
}
