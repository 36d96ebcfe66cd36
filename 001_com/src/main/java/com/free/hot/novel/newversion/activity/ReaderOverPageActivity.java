/*
 * Shows an end-of-book page: a vertical list of book items loaded from the server in pages of ten.
 * A header item is added at start, and a footer item is added once the first batch arrives. Paging
 * starts from three places, all calling loadMore: initial setup, the scroll listener reaching the
 * last item, and the adapter's retry Runnable. loadMore derives the paging cursor from the last
 * real book id. requestPage blocks overlapping requests with the loading flag, and every success
 * path ends in appendItems, which clears it. On API 21 and above each batch first passes through
 * an ad load that may prepend one ad item.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.NativeAdListener;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.ReaderOverAdapter;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.free.hot.novel.newversion.model.parser.BookListParser;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.luomi.lm.ad.Advertisement;
import com.zh.base.ad.AdData;
import com.zh.base.ad.AdType;
import com.zh.base.util.Logger;
import com.zh.base.util.StatisticsManager;
import com.zh.base.module.ModuleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReaderOverPageActivity extends Activity {

    private RecyclerView recyclerView;
    private ReaderOverAdapter adapter;
    /**
     * Paging cursor sent to the server: 0 for the first page, otherwise the id of the last real
     * book already in the list.
     */
    private long lastBookId;
    private long bookId;
    /**
     * Set before a request starts and cleared when its batch is appended or it fails; while it is
     * true, further load requests are ignored.
     */
    private volatile boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_reader_over_page);
        // A missing extra gives 0, and the screen then closes without building any views or
        // sending a request.
        bookId = getIntent().getLongExtra("bookId", 0);
        if (bookId == 0) {
            finish();
            return;
        }
        StatisticsManager.getInstance().onBookOpened(String.valueOf(bookId));
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.narop_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ReaderOverAdapter(this, bookId, new Runnable() {
            @Override
            public void run() {
                loadMore();
            }
        });
        recyclerView.setAdapter(adapter);
        initScrollListener();
        // The header has to go in before the first load, because loadMore and appendItems treat an
        // item count of 1 as "only the header so far".
        addHeader();
        loadMore();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Takes the last attached child and its adapter position. A load starts only when
                // that position is the final item and the list already holds at least 10 items.
                // For example, a header, 3 books and a footer make 5 items, so scrolling starts no
                // further load.
                View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (view != null) {
                    int position = recyclerView.getLayoutManager().getPosition(view);

                    if (adapter.getItemCount() >= 10 && (position == recyclerView.getLayoutManager().getItemCount() - 1)
                            && (ReaderOverPageActivity.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                            || !ReaderOverPageActivity.this.recyclerView.isComputingLayout())) {
                        loadMore();
                    }
                }
            }
        });
    }

    private void loadMore() {
        // With only the header present (a count of 1 or less) the cursor resets to 0, so the first
        // page is requested.
        if (adapter.getItemCount() <= 1) {
            lastBookId = 0;
        } else {
            lastBookId = findLastBookId();
        }
        requestPage(lastBookId, 10);
    }

    /**
     * Scans from the end, skipping null items and any item without a positive book id, and returns
     * 0 if no item qualifies.
     */
    private long findLastBookId() {
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            ModuleItem item = adapter.getItem(i);
            if (item != null && item.bookId > 0) {
                return item.bookId;
            }
        }
        return 0;
    }

    /**
     * synchronized plus the volatile flag allow only one request in flight; a call made while
     * loading is dropped, not queued. The adapter shows its loading row before the request is
     * sent.
     */
    private synchronized void requestPage(long lastBookId, int pageSize) {
        if (loading) {
            return;
        }
        Logger.debug("滑动到底部。。loading。。。。。。。。。");
        loading = true;
        adapter.showLoading();
        new ApiRequest().load(ApiUrls.pageUrl(lastBookId, pageSize)).enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ArrayList<ModuleItem> items = new BookListParser().parse(data);
                // A batch smaller than the requested 10 marks the end of the list, but the items
                // received are still appended.
                if (items.size() < 10) {
                    adapter.showNoMore();
                }
                // Below API 21 the ad step is skipped and the batch is appended directly.
                if (Build.VERSION.SDK_INT < 21) {
                    appendItems(items);
                } else {
                    loadAds(items);
                }
            }

            @Override
            public void onFailure() {
                loading = false;
                adapter.showError();
            }
        });
    }

    private void loadAds(final ArrayList<ModuleItem> items) {
        // Only the type of the first AdResult is checked; a "sdk" type triggers a native ad load,
        // and any other type appends the batch without an ad.
        AdManager.getInstance(this).load("5000", "5001", new AdListener() {

            @Override
            public void onAdLoaded(final List<AdResult> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty ad result appends the plain batch, which also clears the
                        // loading flag.
                        if (list.size() == 0) {
                            appendItems(items);
                            return;
                        }
                        switch (list.get(0).getType()) {
                            case "sdk":
                                AdManager.getInstance(ReaderOverPageActivity.this).loadNative(AdType.NATIVE, ReaderOverPageActivity.this, new NativeAdListener() {
                                    @Override
                                    public void onAdLoaded(List<AdData> list) {
                                        // Builds an ad entry from the first native ad, reusing
                                        // ModuleItem text fields for the image URL and ad text,
                                        // and keeps the AdData as its listener. The entry goes to
                                        // the front of the batch, so it is inserted before the new
                                        // books.
                                        ModuleItem item = new ModuleItem();
                                        Advertisement ad = list.get(0).getAdvertisement();
                                        AdData listener = list.get(0);
                                        listener.setAdvertisement(ad);
                                        item.setDescription(ad.getImgurl());
                                        item.setLastChapter(ad.getWenzi());
                                        item.setChapterUrl("大眼萌妹在线守候，这逆天游戏要你脸红心跳");
                                        item.setSource("点我撩妹");
                                        item.setPath("推广");
                                        item.setDownloaded(true);
                                        item.setListener(listener);
                                        items.add(0, item);
                                        StatisticsManager.getInstance().onAdShown("5000");
                                        appendItems(items);
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        appendItems(items);
                                    }
                                });
                                break;
                            default:
                                appendItems(items);
                                break;
                        }
                    }
                });

            }

            @Override
            public void onAdFailed() {
                appendItems(items);
            }
        });
    }

    /**
     * Clears the loading flag before anything else, so even an empty batch allows the next
     * request. On the first batch, with only the header present, the items go in, then the footer,
     * and the list scrolls to the top.
     */
    private void appendItems(ArrayList<ModuleItem> items) {
        loading = false;
        if (items.size() == 0) {
            return;
        }
        if (adapter.getItemCount() == 1) {
            insertItems(items);
            addFooter();
            recyclerView.scrollToPosition(0);
        } else {
            insertItems(items);
        }
    }

    /**
     * Inserts the batch right after the last item with a positive book id, so new books land
     * before the footer. For example, with a header at 0, books at 1 to 10 and a footer at 11,
     * startPosition is 10 and new items go to 11, 12 and on, pushing the footer to the end. When
     * no such item exists, startPosition stays 0 and insertion begins at 1.
     */
    private void insertItems(ArrayList<ModuleItem> items) {
        int startPosition = 0;
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            ModuleItem item = adapter.getItem(i);
            if (item == null || item.bookId <= 0) {
                continue;
            }
            startPosition = i;
            break;
        }

        for (int i = 0, len = items.size(); i < len; i++) {
            adapter.add(startPosition + i + 1, items.get(i));
        }
    }

    private void addHeader() {
        ModuleItem header = new BookTOBuilder().isHeader(true).build();
        adapter.add(header);
    }

    private void addFooter() {
        ModuleItem footer = new BookTOBuilder().isFooter(true).build();
        adapter.add(footer);
    }
}
