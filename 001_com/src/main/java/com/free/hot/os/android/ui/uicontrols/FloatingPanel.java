/*
 * A FrameLayout that holds whatever child views callers add over the page; reset removes them all
 * and leaves the panel itself in place.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A panel floating over the page for passing content (tips, tools of a selection); reset empties
 * it.
 */
public class FloatingPanel extends FrameLayout {

    public FloatingPanel(Context context) {
        super(context);
    }

    public void reset() {
        removeAllViews();
    }
}
