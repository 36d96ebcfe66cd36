// Stand-in for lsjwzh's RecyclerViewPager (com.lsjwzh:recyclerviewpager, not on the class path
// here): a RecyclerView that shows one page at a time, settling on a whole page after a fling. The
// app calls only members RecyclerView already has, plus the library's setFlingFactor,
// setTriggerOffset and getCurrentPosition.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView pager: each item is a page (the item layouts fill the view) and a scroll always
 * comes to rest on one whole page.
 */
public class RecyclerViewPager extends RecyclerView {
    /** Share of a fling's speed that counts towards turning the page. */
    private float flingFactor = 1f;
    /** Share of a page that a drag must pass to settle on the next page (0.5: the nearest page). */
    private float triggerOffset = 0.5f;
    /** The page a drag started on, or the page last scrolled to. */
    private int startPosition = 0;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new PagerSnapHelper() {
            @Override
            public View findSnapView(LayoutManager layoutManager) {
                // After a drag: the next page once the drag has passed triggerOffset of a page.
                View start = layoutManager.findViewByPosition(startPosition);
                if (start == null) {
                    return super.findSnapView(layoutManager);
                }
                boolean horizontal = layoutManager.canScrollHorizontally();
                int size = horizontal ? start.getWidth() : start.getHeight();
                int moved = horizontal ? -start.getLeft() : -start.getTop();
                if (size > 0 && Math.abs(moved) > size * triggerOffset) {
                    View next = layoutManager.findViewByPosition(startPosition + (moved > 0 ? 1 : -1));
                    if (next != null) {
                        return next;
                    }
                }
                return start;
            }
        }.attachToRecyclerView(this);
    }

    /**
     * Here the default is 1 and the factor only scales the fling speed before PagerSnapHelper
     * picks the page. The library starts at 0.15.
     */
    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    /**
     * Here the default is 0.5 and it counts only after a drag. The library starts at 0.25.
     */
    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    /**
     * The page in the middle of the view, or the page last scrolled to while none is laid out.
     */
    public int getCurrentPosition() {
        boolean horizontal = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        int center = horizontal ? getWidth() / 2 : getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int from = horizontal ? child.getLeft() : child.getTop();
            int to = horizontal ? child.getRight() : child.getBottom();
            if (from <= center && center < to) {
                return getChildAdapterPosition(child);
            }
        }
        return startPosition;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingFactor), (int) (velocityY * flingFactor));
    }

    @Override
    public void scrollToPosition(int position) {
        startPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        startPosition = position;
        super.smoothScrollToPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            startPosition = getCurrentPosition();
        }
    }
}
