/*
 * Runs its start-up work once per process, guarded by a static flag.
 */
package com.zh.joke.util;

import com.zh.base.util.Logger;

/**
 * The app's one-time start-up step, called by the splash and main screens; only the first call
 * in a process does the work, later calls return at once.
 */
public class AppInitializer {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set under the class lock, so concurrent first calls still run the work only
        // once.
        initialized = true;
        Logger.d("AppInitializer", "app initialized");
    }
}
