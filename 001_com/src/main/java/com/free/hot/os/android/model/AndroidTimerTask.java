/*
 * Repeats a TimerTask on a daemon Timer and hands each tick to the main thread, where the viewer
 * is checked first. A viewer that asks to close cancels both the task and its Timer; otherwise the
 * listener runs.
 */
package com.free.hot.os.android.model;

import android.os.Handler;
import android.os.Looper;

import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.TimerListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A viewer timer: after initialDelay and then every delay ms the listener is called on the main
 * thread, until cancel() or the viewer closes.
 */
public class AndroidTimerTask extends TimerTask {
    private final KJViewer viewer;
    private final TimerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Timer timer;

    public AndroidTimerTask(KJViewer viewer, TimerListener listener) {
        this.viewer = viewer;
        this.listener = listener;
    }

    /**
     * A TimerTask can be scheduled only once, so a second start on the same instance throws
     * IllegalStateException.
     */
    public void start(long initialDelay, long delay) {
        timer = new Timer(true);
        timer.schedule(this, initialDelay, delay);
    }

    @Override
    public void run() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (viewer.isRequireClose())
                    cancel();
                else
                    listener.onTimer();
            }
        });
    }

    @Override
    public boolean cancel() {
        if (timer != null)
            timer.cancel();
        return super.cancel();
    }
}
