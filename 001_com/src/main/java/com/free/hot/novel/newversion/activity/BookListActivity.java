package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.BookListAdapter;
import com.free.hot.novel.newversion.adapter.callback.DataCallback;
import com.free.hot.novel.newversion.manager.BookListApi;
import com.free.hot.novel.newversion.model.BookInfo;
import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.zh.base.module.ModuleItem;
import com.zh.joke.widget.LoadingPage;

import java.util.List;

/**
 * A book list: the books of the list named by the extra "title", a page at a time, with a footer
 * row that says loading, failed (tap to retry) or no more. Scrolling to the footer loads the next
 * page; a tap on a book opens its details.
 */
public class BookListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;
    /** The list's own order. */
    private static final int SORT_TYPE = 0;

    private String title;
    /** The next page to load, from 1. */
    private int page = 1;
    private boolean loading;
    private RecyclerView recyclerView;
    private LoadingPage loadingPage;
    private BookListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_book_list);
        title = getIntent().getStringExtra("title");
        setTitleText(R.id.nv_abl_title, title);
        findViewById(R.id.nv_lt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingPage = (LoadingPage) findViewById(R.id.nv_abl_loading);
        loadingPage.setOnRetryListener(new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.nv_abl_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookListAdapter(this, new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!loading && adapter.footerState == BookListAdapter.FOOTER_STATE_LODING
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        loading = true;
        adapter.setLoading();
        BookListApi.loadBooks(title, page, PAGE_SIZE, SORT_TYPE, new DataCallback<List<BookInfo>>() {
            @Override
            public void onSuccess(List<BookInfo> books) {
                loading = false;
                if (page == 1) {
                    ModuleItem footer = new ModuleItem();
                    footer.setFooter(true);
                    adapter.add(footer);
                    loadingPage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                for (BookInfo book : books) {
                    adapter.add(adapter.getItemCount() - 1, toItem(book));
                }
                page++;
                adapter.notifyDataSetChanged();
                if (books.size() < PAGE_SIZE) {
                    adapter.setComplete();
                } else {
                    adapter.setLoading();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                loading = false;
                if (page == 1) {
                    loadingPage.showError();
                } else {
                    adapter.setError();
                }
            }
        });
    }

    /**
     * A book as a list row (the generic fields BookListAdapter shows); a tap opens its details.
     */
    private static ModuleItem toItem(BookInfo book) {
        ModuleItem item = new ModuleItem();
        item.setBookId(book.bookId);
        item.setName(book.name);
        item.setIconUrl(book.iconUrl);
        item.setAuthor(book.author);
        item.setChapterUrl(book.summary);
        item.setPath(book.tag);
        item.setJumpType(ModuleConstant.CLICK.BOOK_DETAIL);
        return item;
    }
}
