/*
 * Overrides only measuring: the height limit is replaced so the grid measures all its rows instead
 * of scrolling.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows at full height, for use inside a scrolling parent.
 */
public class LineGridViewForScrollView extends GridView {

    public LineGridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its size in 30 bits, so Integer.MAX_VALUE >> 2 is the largest size
        // that fits. AT_MOST lets the grid take as much height as its rows need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
