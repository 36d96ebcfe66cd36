/*
 * Lets a touch fall through to the views behind the list when it begins outside every row.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The reader's list of messages. A touch that starts on no row is left to the views under the
 * list, so the reader's background (ajr_recyclerview_bglayout) gets its taps and long presses.
 */
public class JokeReaderRecyclerView extends RecyclerView {

    public JokeReaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false on ACTION_DOWN declines the whole gesture, so the rest of its events
        // also skip this list. Touches that start on a row scroll and click as usual.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && findChildViewUnder(e.getX(), e.getY()) == null) {
            return false;
        }
        return super.onTouchEvent(e);
    }
}
