/*
 * Keeps one process-wide boolean in a static field, written only through setFlag.
 */
package com.free.hot.novel.newversion.util;

/**
 * A process-wide flag the main screen clears when it opens.
 */
public class AppFlags {
    private static boolean flag;

    public static void setFlag(boolean value) {
        flag = value;
    }
}
