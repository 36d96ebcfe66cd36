/*
 * Funnels all logging through android.util.Log, under one shared tag or the caller's, with many
 * names for the same few levels: log, d and debug write at debug level, trace at verbose,
 * logWithTag and info at info, and e and error at error.
 */
package com.zh.base.util;

import android.util.Log;

/**
 * The app's log wrapper: every call goes to the Android log.
 */
public class Logger {
    private static final String TAG = "FreeHotNovel";

    public static void log(String msg) {
        // String.valueOf lets a null message print as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        // The throwable's text becomes the message, and its stack trace is logged after it.
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * Joins the arguments with " | ", each one after a separator.
     */
    public static String joinArgs(String... args) {
        // ("a", "b") gives " | a | b"; no arguments give an empty string.
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(" | ").append(arg);
        }
        return sb.toString();
    }
}
