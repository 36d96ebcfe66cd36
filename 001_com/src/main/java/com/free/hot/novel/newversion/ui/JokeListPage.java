/*
 * Shows jokes in a RecyclerView, with a LoadingPage covering it until the first page arrives.
 * request and reload store the type and operation id and load from sort index 0. nextPage runs on
 * a scroll to the last row, on a tap on an error footer, or from the runnable given to
 * LoadingPage.init, and it uses the sort index of the last joke before the footer as the cursor.
 * load sends one request at a time through JokeApi; a success inserts the items ahead of the
 * footer, and a failure marks both the footer and the loading page as failed. Tapping a joke opens
 * JokeReaderActivity.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.JokeAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.os.android.util.LogUtil;
import com.zh.joke.JokeConfig;
import com.zh.joke.activities.JokeReaderActivity;
import com.zh.joke.api.JokeApi;
import com.zh.joke.api.JokeApi.JokeCallback;
import com.zh.joke.chapter.ChapterUtil;
import com.zh.joke.module.JokeItem;
import com.zh.joke.util.JokeManager;
import com.zh.joke.widget.LoadingPage;

import java.util.List;

/**
 * 笑话列表页，滑动到底部时分页加载
 */
public class JokeListPage extends LinearLayout {
    RecyclerView mRecyclerView;
    LoadingPage mLoadingPage;
    JokeAdapter blAdapter;
    /**
     * Page size. A reply shorter than this switches the footer to "no more", and the scroll
     * listener only pages once the adapter holds at least this many rows.
     */
    static final int NUM = 10;
    /**
     * Both constructors cast the context, so the view must be created with an Activity.
     */
    Activity mActivity;
    /**
     * Set while a request is pending and cleared in both callbacks, so only one page request runs
     * at a time. reload clears it, and the answer of a request started before is then dropped.
     */
    private volatile boolean isLoading = false;
    /** Counts the requests started; only the latest one's answer is used. */
    private int mLoadCount;

    /**
     * mType and mOperationId keep the query of the last request or reload so that nextPage can
     * repeat it.
     */
    int mType;
    int mOperationId;
    /**
     * Cursor of the next page, taken from the last joke row.
     */
    long mLastSortIndex;

    public JokeListPage(Context context) {
        super(context);
        mActivity = (Activity) context;
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    public JokeListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.nv_book_list_page, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.nv_blp_recyclerview);
        mLoadingPage = (LoadingPage) findViewById(R.id.nv_blp_loading_layout);
        // The runnable hides the list and shows the loading page again before it asks for the next
        // page.
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(GONE);
                mLoadingPage.setVisibility(VISIBLE);
                nextPage();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        mRecyclerView.setLayoutManager(layoutManager);
        blAdapter = new JokeAdapter();
        blAdapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(View view, int position, RecyclerView.ViewHolder holder) {
                JokeItem jokeItem = blAdapter.getItem(position);
                // A tap on the footer fetches the next page only while the adapter's static
                // FOOTER_TYPE equals FOOTER_ERROR; otherwise it does nothing.
                if (!jokeItem.isFooter) {
                    Intent intent = new Intent(getContext(), JokeReaderActivity.class);
                    intent.putExtra("JOKE_ID", jokeItem.getId());
                    intent.putExtra("JOKE_CHAPTER_ID", ChapterUtil.getChapterId(jokeItem.getId(), JokeConfig.getCurrentId()));
                    intent.putExtra("JOKE_NAME", jokeItem.getName());
                    // The name is saved before the reader starts.
                    JokeManager.getInstance().saveJokeName(jokeItem.getName());
                    getContext().startActivity(intent);
                } else {
                    if (JokeAdapter.FOOTER_TYPE == JokeAdapter.FOOTER_ERROR) {
                        nextPage();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(blAdapter);
        initRecyclerView();
    }

    private void loadingOver() {
        mRecyclerView.setVisibility(VISIBLE);
        mLoadingPage.setVisibility(GONE);
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last child of the layout manager is the last row on screen; it is null while
                // no rows are laid out.
                View lastView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView != null) {
                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastView);
                    // Needs at least NUM rows, footer included, and the last visible row must be
                    // the adapter's final row before a page is requested. Repeated calls while a
                    // request is pending are dropped inside load.
                    if (blAdapter.getItemCount() >= NUM) {
                        if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                            if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !mRecyclerView.isComputingLayout()) {
                                nextPage();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the adapter and isLoading so that a fresh first-page request starts even while an
     * older one is pending. It then registers the LoadingPage runnable again.
     */
    public void reload(int type, int operationId) {// 重新加载
        blAdapter.clear();
        mType = type;
        mOperationId = operationId;
        mLastSortIndex = 0;
        isLoading = false;
        load(mType, mOperationId, 0, NUM);
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(GONE);
                mLoadingPage.setVisibility(VISIBLE);
                nextPage();
            }
        });
    }

    /**
     * Unlike reload, it keeps the current rows and isLoading, so it does nothing while another
     * request is pending.
     */
    public void request(int type, int operationId) {
        mType = type;
        mOperationId = operationId;
        mLastSortIndex = 0;
        load(mType, mOperationId, 0, NUM);
    }

    /**
     * The footer is the last row, so the last joke sits at count - 2. For example, 10 jokes plus
     * the footer make 11 rows, and item 9's sort index becomes the cursor. A count of 0 or 1,
     * which is empty or footer only, restarts from 0.
     */
    private void nextPage() {
        if (blAdapter.getItemCount() <= 1) mLastSortIndex = 0;
        else {
            mLastSortIndex = blAdapter.getItem(blAdapter.getItemCount() - 2).getSortIndex();
        }
        load(mType, mOperationId, mLastSortIndex, NUM);
    }

    /**
     * The synchronized check on isLoading lets only one request start at a time. Each request gets
     * its number from mLoadCount. If reload starts request 4 while request 3 is pending, request
     * 3's callbacks see 3 != 4 and return without touching the views or isLoading.
     */
    private synchronized void load(int type, int operationId, long sortIndex, final int num){
        if (!isLoading) {
            LogUtil.debug("滑动到底部。。loading。。。。。。。。。");
            isLoading = true;
            final int loadNumber = ++mLoadCount;
            blAdapter.showLoading();
            JokeApi.loadJokes(type, operationId, sortIndex, num, new JokeCallback() {
                @Override
                public void onSuccess(List<JokeItem> list) {
                    if (loadNumber != mLoadCount) return;
                    isLoading = false;
                    // For example, 7 items for num 10 means the end is reached.
                    if (list.size() < num) blAdapter.showNoMore();
                    addList(list);
                    loadingOver();
                }

                @Override
                public void onFailure(String msg) {
                    if (loadNumber != mLoadCount) return;
                    isLoading = false;
                    blAdapter.showError();
                    // The footer stays in its error state, so tapping it retries through nextPage.
                    mLoadingPage.loadingFailed();
                }
            });
        }
    }


    /**
     * The first page goes in at the top, followed by the footer, and the list scrolls to row 0.
     * Later pages go after the last joke, which places them ahead of the footer.
     */
    private void addList(List<JokeItem> list) {
        if (blAdapter.getItemCount() == 0) {
            insertAllList(list, false);
            addFooter();
            mRecyclerView.scrollToPosition(0);
        } else {
            insertAllList(list, true);
        }
    }

    /**
     * Walks back from the end past null rows and rows whose sort index is not positive, and stops
     * at the last row with a positive one. With jokes at 0–9 and a footer at 10, start is 9 and
     * new items go to 10, 11 and onward, which pushes the footer down. If no row qualifies, start
     * becomes 0, so an empty adapter receives items at 0 and up.
     */
    private void insertAllList(List<JokeItem> list, boolean afterLastItem) {
        // 找到最后一个有效条目，新数据插在它之后
        int start = blAdapter.getItemCount() - 1;
        boolean isContinue;
        do {
            isContinue = false;
            if (start >= 0) {
                JokeItem jokeItem = blAdapter.getItem(start);
                if (jokeItem != null && jokeItem.getSortIndex() > 0) break;
                else {
                    isContinue = true;
                    start--;
                }
            } else start = 0;
        } while (isContinue);

        int size = list.size();
        for (int i = 0; i < size; i++) {
            blAdapter.add(afterLastItem ? start + i + 1 : start + i, list.get(i));
        }
    }

    /**
     * The flag lets the click handler tell this row apart from jokes.
     */
    private void addFooter() {
        JokeItem jokeItem = new JokeItem();
        jokeItem.setFooter(true);
        blAdapter.add(jokeItem);
    }

}
