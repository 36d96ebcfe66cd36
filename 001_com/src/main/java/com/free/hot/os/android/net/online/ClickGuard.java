/*
 * Only accepted taps move the window. With taps at 1000, 1200 and 1350 ms, the second is dropped
 * and the third passes, 350 ms after the first.
 */
package com.free.hot.os.android.net.online;

import android.os.SystemClock;

/**
 * Drops a second tap that comes too soon after the first.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL = 300;
    /**
     * Starting at -300 lets the first tap pass even at uptime 0.
     */
    private static long lastClick = -MIN_INTERVAL;

    /** True when the last tap was less than 300 ms ago (this tap is then to be ignored). */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < MIN_INTERVAL;
        if (!fast) {
            lastClick = now;
        }
        return fast;
    }
}
