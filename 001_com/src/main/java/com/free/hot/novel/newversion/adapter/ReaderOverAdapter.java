/*
 * Extends the book list with a header row, given its own view type when its item says isHeader;
 * every other row is bound by BookListAdapter. New items are always appended at the end. While the
 * header is the only row, it shows the footer state inherited from the base: loading, failed with
 * tap to retry, or nothing more. Once anything follows it, that text is hidden. The show methods
 * just map onto the base's footer setters.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.zh.base.module.ModuleItem;

/**
 * The end-of-book page: a header row ("the end", then the recommendations), the recommended books
 * and ads as book-list rows (a tap opens the book's details or the ad), and a footer row telling
 * whether more are loading, failed (a tap loads again) or all are shown. Until the first books
 * arrive the header tells it instead.
 */
public class ReaderOverAdapter extends BookListAdapter {
    private static final int TYPE_HEADER = 2;

    private final Context context;
    /**
     * Run both by the base and by the header's retry tap.
     */
    private final Runnable loadMore;

    /**
     * @param bookId   the book just finished
     * @param loadMore loads the next recommendations
     */
    public ReaderOverAdapter(Context context, long bookId, Runnable loadMore) {
        super((Activity) context, loadMore);
        this.context = context;
        this.loadMore = loadMore;
    }

    public void showLoading() {
        setLoading();
    }

    public void showNoMore() {
        setComplete();
    }

    public void showError() {
        setError();
    }

    @Override
    public void add(ModuleItem item) {
        // Single-item add always appends, routing through the indexed add so the header refresh
        // below still runs.
        add(getItemCount(), item);
    }

    @Override
    public void add(int position, ModuleItem item) {
        super.add(position, item);
        notifyItemInserted(position);
        // Example: the header alone gives a count of 1; the first book inserted makes it 2, so
        // position 0 is rebound and the visibility rule in onBindViewHolder hides its state text.
        if (getItemCount() == 2) {
            // The header stops telling the state once a row follows it.
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? TYPE_HEADER : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.nv_item_reader_over_header, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HeaderHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        TextView state = ((HeaderHolder) holder).state;
        // The state shows only while the header is the single row.
        state.setVisibility(getItemCount() == 1 ? View.VISIBLE : View.GONE);
        // Holders are reused, so a retry handler from an earlier error bind is cleared first;
        // without this a loading or finished header would still run loadMore when tapped.
        state.setOnClickListener(null);
        switch (footerState) {
            case FOOTER_STATE_LODING:
                state.setText(R.string.footer_loading);
                break;
            case FOOTER_STATE_ERROR:
                state.setText(R.string.footer_error);
                state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore.run();
                    }
                });
                break;
            case FOOTER_STATE_COMPLETE:
                state.setText(R.string.hist_over_none);
                break;
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView state;

        HeaderHolder(View view) {
            super(view);
            state = (TextView) view.findViewById(R.id.nvirh_state);
        }
    }
}
