/*
 * Builds a combined reading history from three local LitePal tables: shelved books, books read but
 * not shelved, and joke records. Each row becomes a ModuleItem tagged by its kind; all items are
 * sorted newest first, at most maxCount are kept, and an empty layout shows when none remain.
 * loadHistory only appends to historyItems and bookIds, so every reload must first clear them,
 * which onResume does. initData sets dataReady, so the first resume after onCreate reuses the load
 * made during setup. onPause resets the flag, so returning to the screen reloads.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.ReadingHistoryAdapter;
import com.zh.base.util.listener.ClickListener;
import com.zh.base.module.ModuleItem;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.joke.module.JokeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ReadingHistoryActivity extends BaseActivity {

    /**
     * Upper bound on displayed entries; entries beyond it are dropped after sorting, so the oldest
     * go first.
     */
    private static int maxCount = 500;
    private Context context = this;
    private RecyclerView recyclerView;
    private ReadingHistoryAdapter adapter;
    private List<BookShelfList> bookShelfBooks;
    private List<UnAddedBookShelfList> unAddedBooks;
    private List<JokeRecord> jokeRecords;
    private List<ModuleItem> historyItems;
    private List<Long> bookIds;
    private RelativeLayout emptyLayout;
    private boolean dataReady = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_reading_history);

        initData();
        initViews();
        setupRecyclerView();
    }

    private void initData() {
        dataReady = true;
        bookShelfBooks = new ArrayList<>();
        unAddedBooks = new ArrayList<>();
        jokeRecords = new ArrayList<>();
        historyItems = new ArrayList<>();
        bookIds  = new ArrayList<>();
        // The adapter holds historyItems itself, so the list is cleared and refilled in place,
        // never replaced.
        adapter = new ReadingHistoryAdapter(context, historyItems);
    }

    private void initViews() {
        findViewById(R.id.quit_rl).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyLayout = (RelativeLayout) findViewById(R.id.no_history_rl);
    }

    private void setupRecyclerView() {
        DividerItemDecoration decoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.message_deliver));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        loadHistory();
    }

    private void loadHistory() {
        bookShelfBooks = DataSupport.findAll(BookShelfList.class);
        unAddedBooks = DataSupport.findAll(UnAddedBookShelfList.class);
        jokeRecords = DataSupport.findAll(JokeRecord.class);
        // Shelved books go in first and record their ids, so the next loop can skip unshelved rows
        // for the same book. Here setLastChapter carries the book name, setDescription the cover
        // URL and setTitle the chapter total as text.
        for (int i = 0; i < bookShelfBooks.size();i++) {
            BookShelfList book = bookShelfBooks.get(i);
            ModuleItem item = new ModuleItem();
            item.setSource(book.getAuthor());
            item.setCount(book.getChapterIndex());
            item.setLastChapter(book.getBookname());
            item.setBookId(book.getBookId());
            item.setDescription(book.getBookIconUrl());
            item.setSubtitle(book.getChapterName());
            item.setExtra("BOOKSHELF_BOOK");
            item.setUpdateTime(book.getReadTimeMillis());
            item.setTitle(String.valueOf(book.getChapterSum()));
            bookIds.add(book.getBookId());
            historyItems.add(item);
        }
        for (int i  = 0; i < unAddedBooks.size();i++) {
            UnAddedBookShelfList unAddedBook = unAddedBooks.get(i);
            ModuleItem item = new ModuleItem();
            // Skips an unshelved book whose id is already listed from the shelf. The subtitle is
            // built from the chapter index; index 12 gives "第12章".
            if (!bookIds.contains(unAddedBook.getBookId())) {
                item.setCount(unAddedBook.getChapterIndex());
                item.setLastChapter(unAddedBook.getBookname());
                item.setBookId(unAddedBook.getBookId());
                item.setDescription(unAddedBook.getBookIconUrl());
                item.setSubtitle("第" + unAddedBook.getChapterIndex() + "章");
                item.setExtra("UN_SHELF_BOOK");
                item.setUpdateTime(unAddedBook.getReadTimeMillis());
                historyItems.add(item);
            }
        }
        // Joke records get no duplicate check and carry a joke id instead of a book id; the
        // subtitle is built as "第N话" from the chapter index.
        for (int i = 0; i < jokeRecords.size(); i ++) {
            ModuleItem item = new ModuleItem();
            JokeRecord jokeRecord = jokeRecords.get(i);
            item.setJokeId(jokeRecord.getJokeId());
            item.setLastChapter(jokeRecord.getTitle());
            item.setUpdateTime(jokeRecord.getLastReadTime());
            item.setCount(jokeRecord.getChapterIndex());
            item.setSubtitle("第" + jokeRecord.getChapterIndex() + "话");
            item.setExtra("JOKE");
            historyItems.add(item);
        }
        // 按更新时间倒序
        Collections.sort(historyItems, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                ModuleItem first = (ModuleItem) o;
                ModuleItem second = (ModuleItem) o1;
                return compareModules(first, second);
            }

            public int compareModules(ModuleItem first, ModuleItem second) {
                // Returns 1 when the first item is older, which gives descending order by update
                // time; times 300 and 500 put the 500 entry first.
                return  first.getUpdateTime() < second.getUpdateTime() ? 1 : (first.getUpdateTime() == second.getUpdateTime() ? 0 : -1);
            }
        });

        // With 620 items and maxCount 500, subList(500, 620).clear() removes the 120 oldest
        // entries from historyItems itself.
        if (historyItems.size() > maxCount) {
            historyItems.subList(maxCount, historyItems.size()).clear();
        }

        if (historyItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every list before reloading because loadHistory appends; without this, returning
        // to the screen would repeat entries and stale ids.
        if (!dataReady) {
            bookShelfBooks.clear();
            unAddedBooks.clear();
            jokeRecords.clear();
            historyItems.clear();
            bookIds.clear();
            loadHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting the flag makes the next onResume reload, so reads recorded while the screen
        // was hidden are picked up.
        dataReady = false;
    }
}
