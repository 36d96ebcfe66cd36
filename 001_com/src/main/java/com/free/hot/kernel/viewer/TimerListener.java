/*
 * A callback with one method and no arguments or result, which the viewer's timers call.
 */
package com.free.hot.kernel.viewer;

/**
 * Told each time a viewer timer (createTimerTask) fires, on the main thread.
 */
public interface TimerListener {
    void onTimer();
}
