/*
 * Receives the tapped row's view, its current adapter position and its holder, on the main thread.
 */
package com.free.hot.novel.newversion.adapter.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A tap on a row of a {@link BaseRecyclerAdapter}.
 */
public interface OnItemClickListener<VH extends RecyclerView.ViewHolder> {
    void onItemClick(View view, int position, VH holder);
}
