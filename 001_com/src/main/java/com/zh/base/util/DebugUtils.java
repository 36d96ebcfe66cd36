/*
 * Reads the debuggable bit from the running app's ApplicationInfo.
 */
package com.zh.base.util;

import android.content.pm.ApplicationInfo;

import com.zh.base.BaseApplication;

/**
 * Whether this is a debug build: the app's debuggable flag.
 */
public class DebugUtils {

    public static boolean isDebug() {
        // Masks flags with FLAG_DEBUGGABLE; any non-zero result means the bit is set, which
        // getDebugFlag turns into 1.
        return (BaseApplication.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The debug state as sent to the server: 1 in a debug build, else 0.
     */
    public static int getDebugFlag() {
        return isDebug() ? 1 : 0;
    }
}
