/*
 * Adds nothing to RecyclerViewPager. Its three constructors only pass through, so the view can be
 * created from code or inflated from layout XML, with or without a default style.
 */
package com.free.hot.novel.newversion.adapter.recycleradapter;

import android.content.Context;
import android.util.AttributeSet;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * The main screen's pager (layout nv_activity_main): one page per item, settling on whole pages.
 */
public class OwnRecyclerView extends RecyclerViewPager {

    public OwnRecyclerView(Context context) {
        super(context);
    }

    public OwnRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OwnRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
