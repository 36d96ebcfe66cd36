/*
 * Throttles clicks per listener instance and passes each accepted click to three empty hooks in
 * turn.
 */
package com.zh.base.util.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within 500 ms of the last one it passed on, so a
 * double tap acts once. Subclasses override the one hook they use: onViewClick, onClicked or
 * onSingleClick.
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;

    // Starts one interval back, so the first click passes even right after boot.
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click leaves lastClickTime unchanged: of clicks at 1000, 1300 and 1600 ms, the
        // first and third pass, since 1600 - 1000 = 600.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        // One listener set on several views shares one timer across all of them.
        onViewClick(v);
        onClicked(v);
        onSingleClick(v);
    }

    public void onViewClick(View v) {
    }

    public void onClicked(View v) {
    }

    public void onSingleClick(View v) {
    }
}
