/*
 * Builds one page per ranking, each holding a vertical RecyclerView of that ranking's books. Every
 * bind wraps the ranking's books in a fresh BookListAdapter, so the rows look and open as in the
 * other book lists. A new batch of rankings redraws every page.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.model.RankingBook;

import java.util.List;

/**
 * The pages of the ranking screen, one per ranking, in the order of the tabs: each page lists the
 * ranking's books as the book lists do (a tap opens the book's details).
 */
public class RankingListAdapter extends BaseRecyclerAdapter<RankingBook, RankingListAdapter.PageHolder> {
    private final Context context;

    public RankingListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void addAll(List<RankingBook> list) {
        super.addAll(list);
        // Redraws every page, since the whole batch can change the page count.
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.nv_item_ranking_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A fresh inner adapter per bind, so a reused page never keeps the previous ranking's
        // rows. The context must be an Activity, or the cast throws.
        BookListAdapter books = new BookListAdapter((Activity) context, null);
        books.addAll(getItem(position).books);
        holder.books.setAdapter(books);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final RecyclerView books;

        PageHolder(View view) {
            super(view);
            books = (RecyclerView) view.findViewById(R.id.nvirp_books);
            // Set once when the holder is built; reused holders keep it.
            books.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
    }
}
