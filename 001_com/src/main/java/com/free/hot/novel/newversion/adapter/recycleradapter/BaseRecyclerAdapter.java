/*
 * Owns the item list that getItemCount reports. The add, addAll and clear methods change only that
 * list, and bound rows reach the click listener through onBindViewHolder.
 */
package com.free.hot.novel.newversion.adapter.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items. Subclasses call super.onBindViewHolder, which
 * hands a tap on the row to the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener<VH> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<VH> listener) {
        this.onItemClickListener = listener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * None of the mutators notify observers, so callers must call a notify method after changing
     * the list. Otherwise RecyclerView keeps showing stale rows.
     */
    public void add(T item) {
        items.add(item);
    }

    public void add(int position, T item) {
        items.add(position, item);
    }

    public void addAll(List<T> list) {
        items.addAll(list);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // A listener set after rows were bound reaches those rows only when they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows moves made since binding. It
                    // is -1 (NO_POSITION) for a row that was removed but not yet laid out again.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder);
                }
            });
        }
    }
}
