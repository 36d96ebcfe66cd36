/*
 * Reuses HistoryAdapter's rows and opening logic for items that say what they are in extra and
 * carry the joke id in a field of its own.
 */
package com.free.hot.novel.newversion.adapter;

import android.content.Context;

import com.zh.base.module.ModuleItem;

import java.util.List;

/**
 * The rows of the second history screen (ReadingHistoryActivity), whose items say where they came
 * from in extra ("BOOKSHELF_BOOK", "UN_SHELF_BOOK", "JOKE") and carry a joke's id in jokeId. Rows
 * open like those of {@link HistoryAdapter}; there is no delete.
 */
public class ReadingHistoryAdapter extends HistoryAdapter {

    public ReadingHistoryAdapter(Context context, List<ModuleItem> items) {
        super(context, items);
    }

    @Override
    protected boolean isJoke(ModuleItem item) {
        // Only the exact "JOKE" counts; any other extra, null included, opens as a book.
        return "JOKE".equals(item.getExtra());
    }

    @Override
    protected String jokeId(ModuleItem item) {
        return item.getJokeId();
    }
}
