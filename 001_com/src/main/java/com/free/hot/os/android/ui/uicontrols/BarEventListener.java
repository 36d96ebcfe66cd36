/*
 * Callback through which the caption and bottom bars report a tap as the tapped view plus an int
 * event code.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.view.View;

/**
 * Told of a tap on one of the reader's bars: the view and the bar event number (the reader frame
 * maps numbers to commands).
 */
public interface BarEventListener {
    boolean onEvent(View view, int event);
}
