/*
 * Draws a separator under each row of a vertical RecyclerView except the last. getItemOffsets
 * reserves the space below each row, and onDraw paints the drawable into that space, so the two
 * must skip the same rows.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line of the given drawable under every row of a vertical list but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int height;

    /**
     * @param heightDp the divider's thickness in dp
     */
    public SimpleDividerItemDecoration(Context context, Drawable divider, int heightDp) {
        this.divider = divider;
        // Converts dp to pixels with the screen density. For example, 2 dp at density 3.0 gives 6
        // px, and 1 dp at density 1.5 rounds 1.5 up to 2 px.
        this.height = Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only rows before the last adapter position get the bottom gap, so the list ends without
        // a trailing divider.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the same test as getItemOffsets, so no divider is drawn over the last row,
            // which has no gap reserved.
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            // The divider fills the gap just under the child, inset by the list's horizontal
            // padding.
            int top = child.getBottom();
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height);
            divider.draw(canvas);
        }
    }
}
