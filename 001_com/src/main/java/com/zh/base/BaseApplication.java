/*
 * Keeps the Application instance for static access from onCreate on, and wraps one main-looper
 * Handler for posting work.
 */
package com.zh.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's Application object. It keeps the one instance for static access and a main-thread
 * Handler that callers post delayed work to.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * null until onCreate has run.
     */
    public static BaseApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The main-thread Handler behind post/postDelayed. */
    protected Handler handler() {
        return handler;
    }

    public boolean post(Runnable r) {
        // Returns the Handler's result, which is false when the looper is exiting and the Runnable
        // will not run.
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    /**
     * Drops every pending post of this exact Runnable, delayed or not.
     */
    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
