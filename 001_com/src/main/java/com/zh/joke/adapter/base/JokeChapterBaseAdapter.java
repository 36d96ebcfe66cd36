/*
 * Holds the row list the RecyclerView draws and pairs each change with the matching notify call,
 * so the view stays in step with the data.
 */
package com.zh.joke.adapter.base;

import android.support.v7.widget.RecyclerView;

import com.zh.joke.module.JokeChapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the joke reader's list adapters: holds the rows, tells the RecyclerView of each change,
 * and knows how far the user has read.
 */
public abstract class JokeChapterBaseAdapter<T extends JokeChapterItem, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds nothing; subclasses override it to fill their rows.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    public void add(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * position runs from 0 to the current size; any other value makes the list throw
     * IndexOutOfBoundsException.
     */
    public void insert(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        items.clear();
        // The rows are copied into the adapter's own list, so later changes to data are not seen.
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The messageIndex of the lowest message shown, i.e. how many messages of the chapter have
     * been read (messages are numbered from 1); 0 when none is shown.
     */
    public int getReadCount() {
        // Scans from the end: rows header, message 1, message 2, footer give 2.
        for (int i = items.size() - 1; i >= 0; --i) {
            if (items.get(i).isMessage()) {
                return items.get(i).messageIndex;
            }
        }
        return 0;
    }
}
