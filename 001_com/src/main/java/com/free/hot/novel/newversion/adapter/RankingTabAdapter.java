/*
 * Shows one tab per ranking, labelled with the ranking's name. Which tab looks selected is decided
 * by the RANKING_TAB preference, read again at every bind rather than held by the adapter. Taps go
 * to the listener given to the constructor through the base class's click handling, so whoever
 * stores a new RANKING_TAB must also rebind the tabs to move the highlight.
 */
package com.free.hot.novel.newversion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.model.RankingBook;
import com.zh.base.util.PrefsManager;

import java.util.List;

/**
 * The tabs of the ranking screen, one per ranking; the tab whose name is the stored RANKING_TAB
 * is shown selected. A tap goes to the listener.
 */
public class RankingTabAdapter extends BaseRecyclerAdapter<RankingBook, RankingTabAdapter.TabHolder> {
    private final Context context;

    public RankingTabAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        setOnItemClickListener(listener);
    }

    @Override
    public void addAll(List<RankingBook> list) {
        super.addAll(list);
        // Redraws all tabs, since the new batch can change both names and count.
        notifyDataSetChanged();
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.nv_item_ranking_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String name = getItem(position).name;
        holder.name.setText(name);
        // Selection follows the stored name, not the position, so it stays on the same ranking
        // even if the order changes. The name must not be null, since equals is called on it.
        holder.name.setSelected(name.equals(PrefsManager.getInstance().getString("RANKING_TAB", "")));
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TabHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.nvirt_name);
        }
    }
}
