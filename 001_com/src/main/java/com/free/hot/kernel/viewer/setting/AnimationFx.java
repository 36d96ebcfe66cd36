/*
 * A mutable description of one effect. set changes the type and duration but leaves backward as it
 * is. isBackward settles the direction from the type first and the flag second.
 */
package com.free.hot.kernel.viewer.setting;

/**
 * One page-turn or screen-change effect: its type and duration in ms. Types: 0 none, 1 fade
 * (tap), 3 page curl forward, 4 page curl back, 14 slide. backward makes a slide or fade run from
 * the left (previous page).
 */
public class AnimationFx {
    public int type;
    public int duration;
    public boolean backward;

    public AnimationFx() {
    }

    public AnimationFx(int type, int duration, boolean backward) {
        this.type = type;
        this.duration = duration;
        this.backward = backward;
    }

    public void set(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    /** Type 4 always runs back, type 3 always forward; the others follow backward. */
    public boolean isBackward() {
        // For example, type 14 with backward true runs back, type 3 with backward true still runs
        // forward, and type 4 with backward false runs back.
        return type == 4 || (type != 3 && backward);
    }
}
