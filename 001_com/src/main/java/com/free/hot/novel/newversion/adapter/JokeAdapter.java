/*
 * Shows a joke list in which each row is a story except the item flagged isFooter, which shows the
 * loading state of the next page. That state is one static value shared by every JokeAdapter,
 * changed through showLoading, showNoMore and showError. A change redraws only the footer, and
 * only when the last item is a footer. The add and clear overrides notify the RecyclerView
 * themselves, so callers need not.
 */
package com.free.hot.novel.newversion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.zh.joke.module.JokeItem;

/**
 * The joke list's rows: a story (name and description) per JokeItem, and the footer row, which
 * shows the state of the next page: loading, no more, or error (tap to retry).
 */
public class JokeAdapter extends BaseRecyclerAdapter<JokeItem, RecyclerView.ViewHolder> {
    public static final int FOOTER_LOADING = 110;
    public static final int FOOTER_ERROR = 120;
    public static final int FOOTER_NO_MORE = 130;

    /** The footer's state (FOOTER_LOADING, FOOTER_ERROR or FOOTER_NO_MORE) of the joke list shown. */
    public static int FOOTER_TYPE = FOOTER_LOADING;

    private static final int VIEW_JOKE = 0;
    private static final int VIEW_FOOTER = 1;

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item's flag, not its position, so a footer can sit at any
        // index.
        return getItem(position).isFooter ? VIEW_FOOTER : VIEW_JOKE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.nv_item_joke_list_footer, parent, false));
        }
        return new JokeHolder(inflater.inflate(R.layout.nv_item_joke_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        JokeItem item = getItem(position);
        if (holder instanceof FooterHolder) {
            // Error and no-more pick their own text; any other value shows the loading text.
            int text = FOOTER_TYPE == FOOTER_ERROR ? R.string.joke_list_error
                    : FOOTER_TYPE == FOOTER_NO_MORE ? R.string.joke_list_no_more : R.string.joke_list_loading;
            ((FooterHolder) holder).text.setText(text);
        } else {
            ((JokeHolder) holder).name.setText(item.getName());
            ((JokeHolder) holder).desc.setText(item.getDesc());
        }
    }

    @Override
    public void add(JokeItem item) {
        super.add(item);
        // The new item is taken to be at the end, e.g. with 5 items before the call the insert is
        // reported at index 5.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void add(int position, JokeItem item) {
        super.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void clear() {
        super.clear();
        notifyDataSetChanged();
    }

    public void showLoading() {
        setFooter(FOOTER_LOADING);
    }

    public void showNoMore() {
        setFooter(FOOTER_NO_MORE);
    }

    public void showError() {
        setFooter(FOOTER_ERROR);
    }

    private void setFooter(int state) {
        FOOTER_TYPE = state;
        // On an empty list, or one whose last item is not the footer, only the state is stored; it
        // shows at the footer's next bind.
        if (getItemCount() > 0 && getItem(getItemCount() - 1).isFooter) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    static class JokeHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;

        JokeHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.nv_ijl_name);
            desc = (TextView) itemView.findViewById(R.id.nv_ijl_desc);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView text;

        FooterHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.nv_ijl_footer_tv);
        }
    }
}
