/*
 * Keeps one process-wide list of activities behind a single eagerly created instance. add appends,
 * remove drops the first equal entry, and current reads the last element. Adding the same activity
 * twice leaves two entries, so it must also be removed twice.
 */
package com.free.hot.os.android.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open reader activities: a screen adds itself when created and removes itself when
 * destroyed; {@link #current()} is the one added last.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The activity added last, or null when the stack is empty. */
    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
