/*
 * Routes the shelf adapters' calls to the page's handlers: onCoverClick goes to onAdClick with the
 * cover as the view, and onItemCheckedChanged goes to onItemChecked unchanged. Item clicks and
 * long clicks have no default and must be handled by the page.
 */
package com.free.hot.novel.newversion.adapter.callback;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.free.hot.novel.newversion.ui.BookView;

/**
 * Taps on the shelf's cells. The shelf adapters call onCoverClick and onItemCheckedChanged, which
 * the shelf page implements as onAdClick and onItemChecked.
 */
public abstract class ShelfItemListener {

    /** A tap on the ad book. */
    public abstract void onAdClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, ViewGroup view);

    /** A book checked or unchecked in edit mode. */
    public abstract void onItemChecked(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean checked);

    public abstract void onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position);

    public abstract void onItemLongClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position);

    /**
     * The BookView passes as onAdClick's ViewGroup, so the page receives the cover itself.
     */
    public void onCoverClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, BookView cover) {
        onAdClick(adapter, viewHolder, position, cover);
    }

    public void onItemCheckedChanged(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean checked) {
        onItemChecked(adapter, viewHolder, position, checked);
    }
}
