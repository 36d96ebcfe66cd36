/*
 * Lays out rows as LinearLayoutManager does, changing only the params given to rows that have
 * none.
 */
package com.zh.joke.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The reader's vertical LinearLayoutManager: rows without layout params fill the width (the chat
 * rows are inflated without a parent).
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // LinearLayoutManager's own default wraps both dimensions, which would shrink such rows to
        // their content width.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
