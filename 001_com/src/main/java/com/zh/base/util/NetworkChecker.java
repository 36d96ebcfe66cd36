/*
 * Every overload ends in the no-argument isConnected, which asks the system's ConnectivityManager
 * for the active network. The other overloads are further names for callers; the tagged ones also
 * write a debug line when offline.
 */
package com.zh.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zh.base.BaseApplication;

/**
 * Tells whether the device has a connected network, from the ConnectivityManager of the app
 * context. The tag names the caller in the log when there is no network.
 */
public class NetworkChecker {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the NetworkInfo is null and counts as not connected, as does a
        // network that is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(String tag) {
        boolean connected = isConnected();
        if (!connected) {
            // Logged at debug level under the caller's tag, e.g. tag "Reader" gets the line "no
            // network".
            Logger.d(tag, "no network");
        }
        return connected;
    }

    public static boolean isEnabled(String tag) {
        return isConnected(tag);
    }

    public static boolean isNetworkAvailable(String tag) {
        return isConnected(tag);
    }

    public static boolean isNetworkConnected(String tag) {
        return isConnected(tag);
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected();
    }
}
