/*
 * Carries one gesture adjustment from where it is made to where its caption is shown.
 */
package com.free.hot.kernel.viewer;

/**
 * A quick change made by a gesture: type 1 brightness, 2 paper index, 3 contrast, 4 font size,
 * with its new value and how long (ms) its caption shows. A finished one only closes the tip.
 */
public class QuickAdjustment {
    public int type;
    public Object value;
    public long duration;
    /**
     * False until finish is called; nothing here sets it back, so a finished adjustment stays
     * finished.
     */
    private boolean finished;

    public QuickAdjustment(int type, Object value, long duration) {
        this.type = type;
        this.value = value;
        this.duration = duration;
    }

    public boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
    }
}
