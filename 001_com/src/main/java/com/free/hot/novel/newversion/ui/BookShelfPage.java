/*
 * Shows the user's bookshelf as a vertical list or a three-column grid. Both views are fed the
 * same item list, and the page adds an edit mode for selecting and deleting books, a banner ad, an
 * ad book inside the shelf, pull-to-refresh cloud sync and per-book download progress.
 * refreshBookShelfList picks the layout from a preference, then either syncs or loads local
 * records. loadBookShelfList turns the records into ModuleItems, adds or strips the ad book,
 * pushes the items into both adapters through updateData and asks ChapterInfoManager for chapter
 * data, which can redraw later. mLoadedItems, mCheckBooks and isSyncingBookShelf tie these
 * asynchronous paths together.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.ads.AdBookMapper;
import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.NativeAdListener;
import com.free.hot.ads.listener.SdkAdListener;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.adapter.ShelfGridAdapter;
import com.free.hot.novel.newversion.adapter.ShelfListAdapter;
import com.free.hot.novel.newversion.adapter.callback.ShelfItemDecorator;
import com.free.hot.novel.newversion.adapter.callback.ShelfItemListener;
import com.free.hot.novel.newversion.util.BookNavigator;
import com.free.hot.novel.newversion.util.IconResolver;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.free.hot.accountsystem.callback.ChapterInfoCallback;
import com.free.hot.accountsystem.manager.ChapterInfoManager;
import com.luomi.lm.ad.DRAgent;
import com.zalratec.app.download.ChapterDownloadListener;
import com.zalratec.app.download.ChapterDownloadManager;
import com.zh.base.ad.AdData;
import com.zh.base.ad.AdType;
import com.zh.base.dialog.AppDialog;
import com.zh.base.dialog.DialogEvents;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.util.listener.ClickListener;
import com.zh.base.util.Logger;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.StringUtils;
import com.zh.base.util.ToastUtils;
import com.zh.base.module.ModuleItem;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.BookShelfSync;
import com.zh.base.readermodule.bookshelf.BuildInBooksImporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架页面
 *
 */
public class BookShelfPage extends LinearLayout {

    /**
     * The constructor casts its context to Activity, so the page must be built from an Activity
     * context or construction throws ClassCastException.
     */
    private Activity mActivity;

    private MainTitleLayout mMainTitleLayout;

    private View mLoadingProgressBar;//同步书架的进度
    private TextView mLoadingTipsView;//同步时候的提示

    private View mListDisplayArea;//书架列表显示区域
    private View mListEditArea;//书架列表编辑区域的父组件

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mListRecyclerView;//列表的组件
    private ShelfListAdapter mBookShelfListAdapter;//列表的adapter

    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mGridRecyclerView;
    private ShelfGridAdapter mBookShelfGridAdapter;

    private boolean isEditMode = false;
    private TextView mSelectAllBtn;
    private TextView mDeleteBtn;
    private List<ModuleItem> mAllBooks;//所有书籍 除了广告位的数据
    private List<ModuleItem> mLoadedItems;// the latest load's items: only they are shown
    private List<ModuleItem> mCheckBooks;//选中的书籍

    private RelativeLayout adLayout;
    private TextView title;
    private TextView content;

    /**
     * Starts as an empty AdResult and is replaced by the second ad place's result in initAd; both
     * ad-click handlers read its source, so a click only dispatches once an "own" result has
     * arrived.
     */
    private AdResult mAdbookBean = new AdResult();

    /**
     * One refresh layout wraps each RecyclerView; showList and showGrid keep only the one for the
     * current mode visible, and both start the same sync.
     */
    private VpSwipeRefreshLayout vpSwipeRefreshLayout;
    private VpSwipeRefreshLayout vpSwipeRefreshLayoutGrid;

    public BookShelfPage(Context context) {
        super(context);
        mActivity = (Activity) context;
        // The colour comes from the application-wide resources, not from the passed context.
        setBackgroundColor(ApplicationInfo.getInstance().getResources().getColor(R.color.book_shelf_bg));
        setOrientation(LinearLayout.VERTICAL);
        // Everything in initView depends on the inflated layout, and initTitleLayout also needs
        // the activity's title layout to already be in the activity's view tree.
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so the download manager singleton
        // only sends progress while the page is on screen and keeps no reference to it afterwards.
        ChapterDownloadManager.getInstance().addListener(mChapterDownloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChapterDownloadManager.getInstance().removeListener(mChapterDownloadListener);
    }

    private void initView() {
        // Inflating with this as the root makes the layout's children direct descendants, which is
        // why the findViewById calls below can find them on the page itself.
        LayoutInflater.from(getContext()).inflate(R.layout.nv_book_shelf_page, this);

        // The title bar is looked up in the activity, outside this view, so it must be set up
        // before the page is built.
        initTitleLayout();

        mLoadingProgressBar = findViewById(R.id.nv_loading_progressbar);
        mLoadingTipsView = (TextView) findViewById(R.id.nv_loading_tips);

        mListDisplayArea = findViewById(R.id.nv_display_area);
        mListEditArea = findViewById(R.id.nv_edit_area);

        adLayout = (RelativeLayout) findViewById(R.id.ad_banner);
        title = (TextView) findViewById(R.id.ad_title_tv);
        content = (TextView) findViewById(R.id.ad_desc_tv);

        mSelectAllBtn = (TextView) findViewById(R.id.btn_select_all);
        mSelectAllBtn.setOnClickListener(mOnClickListener);

        mDeleteBtn = (TextView) findViewById(R.id.btn_delete);
        mDeleteBtn.setOnClickListener(mOnClickListener);

        findViewById(R.id.nv_bsp_result_btn).setOnClickListener(mOnClickListener);

        vpSwipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        vpSwipeRefreshLayoutGrid = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout_grid);
        mListRecyclerView = (RecyclerView) findViewById(R.id.nv_list_recyclerview);

        mLinearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        mListRecyclerView.setLayoutManager(mLinearLayoutManager);
        mBookShelfListAdapter = new ShelfListAdapter(mActivity);
        // Each time the list adapter binds an ad slot, the decorator starts a fresh native ad
        // request that fills that slot's views.
        mBookShelfListAdapter.setDecorator(new ShelfItemDecorator() {
            @Override
            public void onBindAd(final ViewGroup clickView, final ViewGroup bookView, final TextView titleView, final TextView descView) {
                requestBookAd(clickView, bookView, titleView, descView);
            }
        });
        mBookShelfListAdapter.setListener(new ShelfItemListener() {
            @Override
            public void onAdClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, ViewGroup view) {
                // Only an "own" ad book opens anything here: the ad result is copied into a new
                // ModuleItem and sent through the book-city dispatcher like a normal entry. SDK
                // ads get their click handler in requestBookAd.
                if (mAdbookBean.getSource().equals("own")) {
                    ModuleItem item = new ModuleItem();
                    AdBookMapper.map(item, mAdbookBean);
                    BookCityOnClickDispatcher.dispatch(mActivity, item);
                }
            }

            @Override
            public void onItemChecked(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean checked) {
                ShelfListAdapter mAdapter = ((ShelfListAdapter) adapter);
                // The selection is read back from the adapter after every toggle, so mCheckBooks
                // always reflects what the view shows checked.
                mCheckBooks = mAdapter.getSelectedItems();
                refreshSelectAllText();
            }

            @Override
            public void onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
                ShelfListAdapter mAdapter = ((ShelfListAdapter) adapter);
                // Opens the tapped item with the fixed source argument "1" and records the
                // bookshelf as where reading started.
                BookNavigator.open(mActivity, mAdapter.getItem(position), "1");
                StatisticsManager.getInstance().readBookFrom("书架");
            }

            @Override
            public void onItemLongClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
                ShelfListAdapter mAdapter = ((ShelfListAdapter) adapter);
                // The pressed item is checked before edit mode is switched on, so edit mode opens
                // with that book already selected and the select-all label counts it.
                mAdapter.setItemChecked(position, true);
                setEditMode(true);
                mCheckBooks = mAdapter.getSelectedItems();
                refreshSelectAllText();
            }
        });

        mListRecyclerView.setAdapter(mBookShelfListAdapter);

        mGridRecyclerView = (RecyclerView) findViewById(R.id.nv_grid_recyclerview);

        // Three books per grid row.
        mGridLayoutManager = new GridLayoutManager(mActivity, 3);

        mGridRecyclerView.setLayoutManager(mGridLayoutManager);
        mBookShelfGridAdapter = new ShelfGridAdapter(mActivity);
        mBookShelfGridAdapter.setDecorator(new ShelfItemDecorator() {
            @Override
            public void onBindAd(final ViewGroup clickView, final ViewGroup bookView, final TextView titleView, final TextView descView) {
                requestBookAd(clickView, bookView, titleView, descView);
            }
        });
        // Mirrors the list listener. Both adapters hold the same items in the same order, so
        // whichever one is visible can supply the selection.
        mBookShelfGridAdapter.setListener(new ShelfItemListener() {
            @Override
            public void onAdClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, ViewGroup view) {
                if (mAdbookBean.getSource().equals("own")) {
                    ModuleItem item = new ModuleItem();
                    AdBookMapper.map(item, mAdbookBean);
                    BookCityOnClickDispatcher.dispatch(mActivity, item);
                }
            }

            @Override
            public void onItemChecked(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position, boolean checked) {
                ShelfGridAdapter mAdapter = ((ShelfGridAdapter) adapter);
                mCheckBooks = mAdapter.getSelectedItems();
                refreshSelectAllText();
            }

            @Override
            public void onItemClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
                ShelfGridAdapter mAdapter = ((ShelfGridAdapter) adapter);
                BookNavigator.open(mActivity, mAdapter.getItem(position), "1");
                StatisticsManager.getInstance().readBookFrom("书架");
            }

            @Override
            public void onItemLongClick(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
                ShelfGridAdapter mAdapter = ((ShelfGridAdapter) adapter);
                mAdapter.setItemChecked(position, true);
                setEditMode(true);
                mCheckBooks = mAdapter.getSelectedItems();
                refreshSelectAllText();
            }
        });

        mGridRecyclerView.setAdapter(mBookShelfGridAdapter);

        // Ad places are requested once per page build; the refresh listeners only trigger book
        // sync and never reload ads.
        initAd();
        initRefresh();
    }

    //书架刷新
    private void initRefresh() {
        // The four scheme colours are the spinner's colours and are the same for both layouts.
        vpSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme1),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme2),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme3),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme4));
        vpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs the full sync. If a sync is already running,
                // syncBookShelfList returns at once and the spinner is stopped later by the
                // timeout timer or the reload.
                syncBookShelfList();
            }
        });
        vpSwipeRefreshLayoutGrid.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme1),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme2),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme3),
                ContextCompat.getColor(mActivity, R.color.swiprefresh_scheme4));
        vpSwipeRefreshLayoutGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncBookShelfList();
            }
        });
    }

    private void refreshOver() {
        // Each spinner is stopped 200 ms later and only if it is still spinning, so calling this
        // when nothing is refreshing has no effect.
        ApplicationInfo.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vpSwipeRefreshLayout.isRefreshing()) {
                    vpSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 200);

        ApplicationInfo.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vpSwipeRefreshLayoutGrid.isRefreshing()) {
                    vpSwipeRefreshLayoutGrid.setRefreshing(false);
                }
            }
        }, 200);
    }

    private void initTitleLayout() {
        // The title layout belongs to the activity's own view tree; if the activity lacks that id,
        // the next line throws a NullPointerException.
        mMainTitleLayout = (MainTitleLayout) mActivity.findViewById(R.id.nva_main_title_layout);
        mMainTitleLayout.selectBookShelf();
    }

    public View getMoreView() {
        return mMainTitleLayout.getMoreView();
    }

    public void setMainTitleLayoutOnFunListener(MainTitleLayout.OnFunListener funListener) {
        // A null listener is ignored and leaves the title's previous listener in place.
        if (funListener != null) {
            mMainTitleLayout.setOnFunListener(funListener);
        }
    }

    /**
     * Lets the host react when edit mode turns on or off; setEditMode calls it on every change,
     * including re-applying the same mode.
     */
    public interface OnFunListener {
        public void isEditMode(boolean isEdit);
    }

    //推书
    private void requestBookAd(final ViewGroup clickView, final ViewGroup bookView, final TextView titleView, final TextView descView) {
        // Every bind of an ad slot loads a native book ad. On success the first AdData fills the
        // cover, title and description, logs a show for place "2001" and reports clicks through
        // DRAgent. On failure the ad book is dropped from the shelf.
        AdManager.getInstance(mActivity).loadNativeAd(AdType.BOOK, mActivity, new NativeAdListener() {
            @Override
            public void onAdLoaded(List<AdData> data) {
                // Only the first ad in the returned list is used.
                final AdData adData = data.get(0);
                ((BookView) bookView).load(adData.getImageUrl());
                StatisticsManager.getInstance().adShow("2001");

                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsManager.getInstance().adClick("2001");
                        DRAgent.getInstance().uploadShowCLick(mActivity, adData.getAdBean());
                    }
                });
                titleView.setText(adData.getTitle());
                descView.setText(adData.getDescription());
            }

            @Override
            public void onAdFailed() {
                // removeAdBook clears isAdBookLoaded and reruns refreshBookShelfList, so the next
                // load strips the ad item from the head of the list.
                removeAdBook();
            }
        });
    }

    // 横幅广告和书架广告位
    private void initAd() {
        // The banner stays hidden until a banner result arrives.
        adLayout.setVisibility(View.GONE);
        // Two places are requested: result 0 drives the banner and result 1 the ad book shown
        // inside the shelf.
        AdManager.getInstance(mActivity).loadAdPlaces("2000", "2002", new AdListener() {
            @Override
            public void onAdLoaded(final List<AdResult> result) {
                // One result sets up only the banner; two results also prepare the shelf ad book.
                // Any other count changes nothing.
                switch (result.size()) {
                    case 1:
                        if (result.get(0).getSource().equals("sdk")) {
                            // Banner setup is posted to the UI thread because it touches views.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestSDKAd();
                                }
                            });
                        } else if (result.get(0).getSource().equals("own")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestOwnMsg(result);
                                }
                            });
                        }
                        break;
                    case 2:
                        if (result.get(0).getSource().equals("sdk")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestSDKAd();
                                }
                            });
                        } else if (result.get(0).getSource().equals("own")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestOwnMsg(result);
                                }
                            });
                        }
                        if (result.get(1).getSource().equals("sdk")) {
                            // An "sdk" ad book is marked isAd, so addOrRemoveBookAd inserts it
                            // without checking whether the shelf already holds that book.
                            isAdBookLoaded = true;
                            // mAdBook is only filled in here. It joins the shelf list at the next
                            // loadBookShelfList, not right away.
                            mAdbookBean = result.get(1);
                            mAdBook.setBookType(2);
                            mAdBook.setIconUrl(result.get(1).getIconUrl());
                            mAdBook.setAd(true);
                        } else if (result.get(1).getSource().equals("own")) {
                            // An "own" ad book carries a real title and book id, which
                            // addOrRemoveBookAd compares with the shelf books to avoid showing a
                            // book the user already has.
                            isAdBookLoaded = true;
                            mAdbookBean = result.get(1);
                            mAdBook.setBookType(2);
                            mAdBook.setIconUrl(result.get(1).getIconUrl());
                            // A title or description that is the literal text "null" is stored as
                            // an empty string instead.
                            if (result.get(1).getTitle().equals("null")) {
                                mAdBook.setName("");
                            } else {
                                mAdBook.setName(result.get(1).getTitle());
                            }
                            if (result.get(1).getDescription().equals("null")) {
                                mAdBook.setChapterUrl("");
                            } else {
                                // The ad's description is kept in the item's chapter URL field.
                                mAdBook.setChapterUrl(result.get(1).getDescription());
                            }
                            mAdBook.setBookId(result.get(1).getBookId());
                        }
                        break;
                }
            }

            @Override
            public void onNoAd() {
            }
        });
    }

    private void requestOwnMsg(List<AdResult> result) {
        // The banner text and its click target both come from the first result; the copied
        // ModuleItem lets the click go through the same dispatcher as book-city entries, logged
        // with the tag "200000_sdk".
        if (null != result && result.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            title.setText(result.get(0).getTitle());
            content.setText(result.get(0).getDescription());
            final ModuleItem item = new ModuleItem();
            item.setJumpType(result.get(0).getJumpType());
            item.setBookId(result.get(0).getBookId());
            item.setName(result.get(0).getTitle());
            item.setDescription(result.get(0).getDescription());
            item.setIconUrl(result.get(0).getIconUrl());
            item.setIconRes(result.get(0).getIconRes());
            item.setJumpUrl(result.get(0).getJumpUrl());
            adLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().bannerClick("200000_sdk");
                    BookCityOnClickDispatcher.dispatch(mActivity, item);
                }
            });
        }
    }

    private void requestSDKAd() {
        // Loads a small-image message ad for the banner. On success it shows the banner with the
        // ad's description as the title and a fixed second line; on failure it hides the banner
        // again.
        AdManager.getInstance(mActivity).loadSdkAd(AdType.MESSAGE_SMALL_IMG, mActivity, new SdkAdListener() {
            @Override
            public void onAdLoaded(List<AdData> data) {
                // A banner show is logged for place "2000" as soon as data arrives.
                StatisticsManager.getInstance().adShow("2000");
                adLayout.setVisibility(View.VISIBLE);
                final AdData adData = data.get(0);
                adLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsManager.getInstance().adClick("2000");
                        DRAgent.getInstance().uploadShowCLick(mActivity, adData.getAdBean());
                    }
                });
                title.setText(adData.getDescription());
                content.setText("戳戳有惊喜");
            }

            @Override
            public void onAdFailed() {
                adLayout.setVisibility(View.GONE);
            }
        });

    }

    /*
     * --------------------------use for book shelf list--------------------------
     * */

    /**
     * 刷新书籍 如果超过3个小时的话就需要去同步书架
     */
    public void refreshBookShelfList() {
        // The BOOK_SHELF_LIST preference chooses the layout: true gives the list and the default
        // false gives the grid.
        if (PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false)) {
            showList();
        } else {
            showGrid();
        }
        // 10800000 ms is 3 hours. With a stored stamp T, a call at T+2h only loads local data,
        // while a call at T+4h stores the current time and syncs. The default 0 makes the first
        // call always sync. The stamp is written before the sync runs, so a failed sync still
        // delays the next automatic one by 3 hours.
        long refreshTime = PrefsManager.getInstance().getLong("REFRESH_BOOK_SHAPTER", 0l);
        if ((System.currentTimeMillis() - refreshTime) > 10800000) {
            PrefsManager.getInstance().putLong("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
            syncBookShelfList();
        } else {
            loadBookShelfList();
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    private void showList() {
        mListRecyclerView.setVisibility(View.VISIBLE);
        mGridRecyclerView.setVisibility(View.GONE);
        vpSwipeRefreshLayoutGrid.setVisibility(View.GONE);
        vpSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // Notifying the newly visible adapter makes it redraw with the data it already holds.
        mBookShelfListAdapter.notifyDataSetChanged();
    }

    private void showGrid() {
        mListRecyclerView.setVisibility(View.GONE);
        mGridRecyclerView.setVisibility(View.VISIBLE);
        vpSwipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
        vpSwipeRefreshLayout.setVisibility(View.GONE);
        mBookShelfGridAdapter.notifyDataSetChanged();
    }

    /**
     * 编辑模式, 显示选框
     *
     * @param yes yes:开启编辑模式 no:关闭编辑模式
     */
    public void setEditMode(boolean yes) {
        // Turning edit mode on shows the select/delete bar and swaps the title's user icon for an
        // edit label; tapping that label leaves edit mode.
        if (yes) {
            mListEditArea.setVisibility(View.VISIBLE);
            mMainTitleLayout.getEditModeTextView().setVisibility(View.VISIBLE);
            mMainTitleLayout.getUserInfoIconView().setVisibility(View.GONE);
            mMainTitleLayout.getEditModeTextView().setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    setEditMode(false);
                }
            });
        } else {
            mListEditArea.setVisibility(View.GONE);
            mMainTitleLayout.getEditModeTextView().setVisibility(View.GONE);
            mMainTitleLayout.getUserInfoIconView().setVisibility(View.VISIBLE);
            // Leaving edit mode empties the current selection list, but adapter check state is
            // only changed through setEditMode on the adapters below.
            if (mCheckBooks != null)
                mCheckBooks.clear();
        }
        // The host is told before the adapters switch, and isEditMode is assigned last, so the
        // host cannot read the new mode from isEditMode() during the callback.
        if (mOnFunListener != null)
            mOnFunListener.isEditMode(yes);
        mBookShelfListAdapter.setEditMode(yes);
        mBookShelfGridAdapter.setEditMode(yes);
        isEditMode = yes;
    }

    /**
     * 全选按钮的显示文字, 逻辑
     */
    private void refreshSelectAllText() {
        // The label becomes "unselect all" when the number checked equals the number of real
        // books, which excludes the ad and the footer. With 3 real books and 3 checked it offers
        // unselect; with 2 checked it offers select. mAllBooks must already be set by updateData.
        if (mCheckBooks != null && mCheckBooks.size() == mAllBooks.size()) {
            mSelectAllBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_bookshelf_unselect), null, null);
            mSelectAllBtn.setText(R.string.label_unselect_all);
        } else {
            mSelectAllBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_bookshelf_select), null, null);
            mSelectAllBtn.setText(R.string.label_select_all);
        }
    }

    /**
     * 加载并显示书架上的书籍列表
     */
    public void loadBookShelfList() {
        // Loads every local shelf record and shows it; no network call is made except the chapter
        // query.
        loadBookShelfList(BookShelfManager.getAll());
    }

    public void loadBookShelfList(List<BookShelfList> bookShelfLists) {
        // An empty shelf forces edit mode off. Otherwise the current mode is re-applied so the
        // title bar and both adapters match after the reload.
        if (bookShelfLists.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(isEditMode);
        }

        // A finished load cancels the sync timeout and hides the sync progress bar, so the timer's
        // onFinish does not fire later.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mLoadingProgressBar.setVisibility(View.GONE);

        // Every load builds a new list and records it in mLoadedItems, so chapter answers meant
        // for an earlier list are dropped by updateData's identity check.
        final List<ModuleItem> items = bookShelfList2BookTo(bookShelfLists);
        mLoadedItems = items;
        // The ad book is put at the head before the chapter query, so its id is included in the
        // query too.
        addOrRemoveBookAd(items);

        // The chapter query runs asynchronously. updateData below shows the local data at once,
        // and the callback calls it again only if the answer changed an item.
        refreshChapterMessage(items);

        updateData(items);

        refreshOver();
    }

    /**
     * Both adapters get the same item list, so positions line up between the list and grid views.
     * That lets setDownloadProgress use one index for both.
     */
    private void updateData(List<ModuleItem> items) {
        // A chapter answer for an earlier load (its books since deleted, say) shows nothing.
        if (items != mLoadedItems)
            return;
        mBookShelfListAdapter.clear();
        mBookShelfListAdapter.addAll(items);
        mBookShelfListAdapter.notifyDataSetChanged();

        mBookShelfGridAdapter.clear();
        mBookShelfGridAdapter.addAll(items);
        mBookShelfGridAdapter.notifyDataSetChanged();

        // mAllBooks is recomputed from the shown list and drives the select-all comparison and the
        // bookshelf-size statistic.
        mAllBooks = findRealBooks(items);

        //统计数据
        StatisticsManager.getInstance().bookShelfCount(mAllBooks.size());
    }

    private void refreshChapterMessage(final List<ModuleItem> items) {
        // Ids are joined with ";" when there is more than one item. For ids 12 and 34 followed by
        // the footer, that gives "12;34;" plus the footer's id and another ";". A single item is
        // sent as its bare id. The footer that bookShelfList2BookTo always appends means items is
        // never empty here.
        String bookIds = "";
        if (items != null) {
            if (items.size() > 1) {
                for (int i = 0; i < items.size(); i++) {
                    bookIds = bookIds + items.get(i).getBookId() + ";";
                }
            } else {
                bookIds = String.valueOf(items.get(0).getBookId());

            }

            ChapterInfoManager.getInstance().queryChapters(bookIds, new ChapterInfoCallback() {
                @Override
                public void onSuccess(String result) {
                    Logger.info(result);
                    try {
                        // A usable answer has "st" equal to 1 and a "dt" array. Each entry may
                        // carry "bkid", "lrbon", "vlun", "tag" and "vct", and a missing key leaves
                        // that field unset on the temporary ModuleItem.
                        JSONObject response = new JSONObject(result);
                        int st = response.optInt("st");
                        if (st == 1) {
                            JSONArray dt = response.optJSONArray("dt");
                            if (dt != null) {
                                List<ModuleItem> chapterInfos = new ArrayList<>();
                                for (int j = 0; j < dt.length(); j++) {
                                    ModuleItem info = new ModuleItem();
                                    if (dt.getJSONObject(j).has("bkid")) {
                                        info.setBookId(dt.getJSONObject(j).optInt("bkid"));
                                    }
                                    if (dt.getJSONObject(j).has("lrbon")) {
                                        info.setLrbon(dt.getJSONObject(j).optString("lrbon"));
                                    }
                                    if (dt.getJSONObject(j).has("vlun")) {
                                        info.setChapterEndingName(dt.getJSONObject(j).optString("vlun"));
                                    }
                                    if (dt.getJSONObject(j).has("tag")) {
                                        info.setBookTag(dt.getJSONObject(j).optString("tag"));
                                    }
                                    if (dt.getJSONObject(j).has("vct")) {
                                        info.setChapterSum(dt.getJSONObject(j).optString("vct"));
                                    }
                                    chapterInfos.add(info);
                                }
                                // Every shelf item is compared with every answer entry by book id.
                                // Only items whose chapter ending name is exactly an empty string,
                                // not null, take the answer's tag, ending name and chapter count.
                                for (int i = 0; i < items.size(); i++) {
                                    for (int j = 0; j < chapterInfos.size(); j++) {
                                        ModuleItem item = items.get(i);
                                        ModuleItem chapterInfo = chapterInfos.get(j);
                                        if (chapterInfo == null) return;
                                        if (item != null && item.getBookId() == chapterInfo.getBookId() && item.getChapterEndingName() != null && item.getChapterEndingName().equals("")) {
                                            // chapterSum is kept as text in ModuleItem and parsed
                                            // to an int for storage, before the item changes: an
                                            // answer without a number leaves the item as it was.
                                            int chapterSum = Integer.valueOf(chapterInfo.getChapterSum());
                                            item.setBookTag(chapterInfo.getBookTag());
                                            item.setChapterEndingName(chapterInfo.getChapterEndingName());
                                            item.setChapterSum(chapterInfo.getChapterSum());
                                            // The new values are also saved to BookShelfManager by
                                            // book id, so later loads read them from storage, and
                                            // since those items then have a non-empty ending name
                                            // they are not overwritten again.
                                            BookShelfList bookShelfList = new BookShelfList();
                                            bookShelfList.setBookId(item.getBookId());
                                            bookShelfList.setChapterEndingName(item.getChapterEndingName());
                                            bookShelfList.setBookTag(item.getBookTag());
                                            bookShelfList.setChapterSum(chapterSum);
                                            BookShelfManager.update(bookShelfList);
                                            // isRefresh is a field, not a local, so it is shared
                                            // across every chapter callback this page has started.
                                            isRefresh = true;
                                        }
                                    }
                                }
                                // isRefresh marks a match of this answer; it is set back to
                                // false once used, so a later answer re-runs updateData only
                                // for a match of its own.
                                if (!isRefresh) {
                                    isRefresh = false;
                                    return;
                                } else {
                                    isRefresh = false;
                                    // The same items list is passed back, so updateData redraws
                                    // only if this load is still the latest one.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateData(items);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // If some entries matched before a JSON or number parse error, the page
                        // still redraws with those changes.
                        e.printStackTrace();
                        if (!isRefresh) {
                            isRefresh = false;
                        } else {
                            isRefresh = false;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(items);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed() {
                    // When the chapter query fails, a redraw is posted only if isRefresh is
                    // already set.
                    if (!isRefresh) {
                        isRefresh = false;
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateData(items);
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Set when initAd receives a shelf ad book and cleared by removeAdBook; addOrRemoveBookAd
     * reads it on every load.
     */
    private boolean isAdBookLoaded = false;
    /**
     * A single ad item is reused and inserted at the head of every loaded list while
     * isAdBookLoaded holds.
     */
    private ModuleItem mAdBook = new ModuleItem();
    /**
     * Package-private flag shared by the chapter callbacks.
     */
    boolean isRefresh = false;

    /**
     * 添加或者删除列表上的广告书籍. 通过检查书籍列表里是否有广告书籍来确定
     *
     * @param items 从BookShelfManager获取到的书籍列表
     */
    private void addOrRemoveBookAd(List<ModuleItem> items) {
        // With an ad loaded, an "sdk" ad book is always put at position 0. An "own" ad book is put
        // there unless some shelf item has the same book id and the same non-empty name. For an ad
        // with id 7 named "X" and a shelf book with id 7 named "X", nothing is added.
        if (isAdBookLoaded) {
            boolean hasAd = true;
            if (!mAdBook.isAd()) {
                for (int i = 0; i < items.size(); i++) {

                    if (items.get(i).getBookId() == mAdBook.getBookId() && !StringUtils.isEmpty(items.get(i).getName()) && !StringUtils.isEmpty(mAdBook.getName()) && items.get(i).getName().equals(mAdBook.getName())) {
                        hasAd = false;
                        Logger.error("testAd", items.get(i).getName() + " " + mAdBook.getBookId());
                        break;
                    } else {
                        hasAd = true;
                    }
                }
            } else {
                hasAd = true;
            }
            if (hasAd) {
                items.add(0, mAdBook);
            }
        } else {
            // With no ad loaded, the head item is removed only when it is marked as an ad.
            if (items.get(0).isAd()) {
                items.remove(0);
            }
        }
    }

    /**
     * 查找所有真实书籍, 除却广告位
     */
    private List<ModuleItem> findRealBooks(List<ModuleItem> items) {
        // Returns a new list of the real books: the footer and any item of book type 2, which
        // marks the ad book, are left out.
        List<ModuleItem> books = new ArrayList<ModuleItem>();
        for (int i = 0; i < items.size(); i++) {
            ModuleItem item = items.get(i);
            // 跳过页脚和广告书
            if (!item.isFooter() && item.getBookType() != 2) {
                books.add(item);
            }
        }
        return books;
    }

    /**
     * Set at the start of syncBookShelfList and cleared only by the phase 2 callbacks.
     */
    private boolean isSyncingBookShelf = false;

    /**
     * 将本地书架与云端同步
     */
    public void syncBookShelfList() {
        // Re-entry guard. The flag is cleared when syncBookShelfListPhase2's sync answers; until
        // then, further syncs, pull-to-refresh included, return here at once.
        if (isSyncingBookShelf)
            return;

        isSyncingBookShelf = true;

        mLoadingProgressBar.setVisibility(View.VISIBLE);

        // if 10s 内没有刷新成功消除progressbar
        mTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mLoadingProgressBar != null)
                    mLoadingProgressBar.setVisibility(View.GONE);
                refreshOver();
            }
        };
        mTimer.start();

        mLoadingTipsView.setText(R.string.syncing_tips);

        // Built-in books are imported only on the first sync ever. The preference is set to false
        // right after the import starts, before its callbacks, so a failed import is not tried
        // again on later syncs. An empty import or a failure falls back to importDefault.
        if (PrefsManager.getInstance().getBoolean("FIRST_IMPORT_BUILDIN_BOOKS", true)) {
            BuildInBooksImporter.importBooks(new BuildInBooksImporter.ImportListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onImported(List<BookShelfList> bookShelfLists) {
                    int size = bookShelfLists.size();
                    if (size == 0) {
                        BuildInBooksImporter.importDefault(getContext());
                    } else {
                        for (int i = 0; i < size; i++) {
                            BookShelfList item = bookShelfLists.get(i);
                            // Each imported record is inserted and then updated with the same
                            // data.
                            BookShelfManager.insert(item);
                            BookShelfManager.update(item);
                        }
                    }
                    // The built-in book sync always follows the import, whether it succeeded, came
                    // back empty or failed.
                    startSyncBuildInBooksTask();
                    refreshOver();
                }

                @Override
                public void onFailed() {
                    BuildInBooksImporter.importDefault(getContext());
                    startSyncBuildInBooksTask();
                    refreshOver();
                }
            });
            PrefsManager.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
        } else {
            startSyncBuildInBooksTask();
        }
    }

    private SyncBuildInBooksTask mSyncBuildInBooksTask;

    /**
     * Only one task runs at a time; the field is cleared in onSyncFinished, so a second call while
     * the task runs does nothing.
     */
    private void startSyncBuildInBooksTask() {
        if (mSyncBuildInBooksTask != null)
            return;
        mSyncBuildInBooksTask = new SyncBuildInBooksTask();
        mSyncBuildInBooksTask.execute();
    }

    private class SyncBuildInBooksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. Only type 1 records are synced, and each success is saved
            // under "SYNC_BUILD_IN_BOOK_SUCCESS_" plus the book id, so books that synced before
            // are skipped and books that failed are tried again on the next run.
            List<BookShelfList> books = BookShelfManager.getByType(1);
            Logger.debug("Sync build-in books size: " + books.size());
            for (int i = 0; i < books.size(); i++) {
                String prefs_key = "SYNC_BUILD_IN_BOOK_" +
                        "SUCCESS_" + books.get(i).getBookId();
                if (!PrefsManager.getInstance().getBoolean(prefs_key, false)) {
                    boolean sync_result = BookShelfSync.getInstance().syncBook(books.get(i), false);
                    Logger.debug("Sync build-in books, success=" + sync_result);
                    PrefsManager.getInstance().putBoolean(prefs_key, sync_result);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so phase 2 and the reload it triggers start
            // there.
            onSyncFinished(aVoid);
        }

        protected void onSyncFinished(Void aVoid) {
            mSyncBuildInBooksTask = null;
            syncBookShelfListPhase2();
        }
    }

    private void syncBookShelfListPhase2() {
        // Cloud sync of the whole shelf. Success and failure both reload the local list, which
        // cancels the timeout timer, and then clear the re-entry guard.
        BookShelfSync.getInstance().sync(new BookShelfSync.SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<BookShelfList> bookShelfLists) {
                loadBookShelfList();
                isSyncingBookShelf = false;
            }

            @Override
            public void onFailed() {
                loadBookShelfList();
                isSyncingBookShelf = false;
            }
        });

    }

    /**
     * 将BookShelfList实体转换成BookTO数据
     */
    private ArrayList<ModuleItem> bookShelfList2BookTo(List<BookShelfList> bookShelfObjs) {
        // Each record becomes a ModuleItem with its icon resource resolved. The returned list
        // always ends with a footer item, so it is never empty even for a null or empty input.
        ArrayList<ModuleItem> list = new ArrayList<>();
        if (bookShelfObjs != null && bookShelfObjs.size() != 0) {
            for (BookShelfList item : bookShelfObjs) {
                int icon = IconResolver.resolve(mActivity, item.getBookIconRes());

                ModuleItem bookTO = new BookTOBuilder()
                        .iconUrl(item.getBookIconUrl())
                        .iconRes(icon)
                        .bookId(item.getBookId())
                        .name(item.getBookname())
                        .chapterIndex(item.getChapterIndex())
                        .begin(item.getBegin())
                        .bookType(item.getBookType())
                        .author(item.getAuthor())
                        .bookChapterSum(item.getChapterSum())
                        .bookChapterName(item.getChapterName())
                        .bookChapterEndingName(item.getChapterEndingName())
                        .bookTag(item.getBookTag())
                        .update(item.isUpdate())
                        .build();
                // Books still in mCheckBooks are marked checked again by book id, so a selection
                // survives a reload of the shelf.
                if (mCheckBooks != null) {
                    for (int i = 0; i < mCheckBooks.size(); i++) {
                        if (bookTO.bookId == mCheckBooks.get(i).bookId) {
                            bookTO.checked = true;
                            break;
                        }
                    }
                }
                list.add(bookTO);
            }
            list.add(new BookTOBuilder().isFooter(true).build());
        } else {
            list.add(new BookTOBuilder().isFooter(true).build());
        }
        return list;
    }

    /**
     * Clearing the flag before refreshBookShelfList makes addOrRemoveBookAd leave the ad book out
     * of the next load.
     */
    private void removeAdBook() {
        isAdBookLoaded = false;
        refreshBookShelfList();
    }

    private CustomProgressDialog mProgressDialog;

    private void showProgressDialog(String message) {
        // A new non-cancelable dialog is created only when none is showing; otherwise the message
        // on the showing dialog is just replaced.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new CustomProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        mProgressDialog.setMessage(message);
    }

    private void dismissProgressDialog() {
        // The reference is dropped after dismissing, so the next showProgressDialog builds a fresh
        // dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_select_all:
                    // Select-all acts on whichever adapter the layout preference says is showing,
                    // then reads the selection back from it.
                    boolean isList = PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false);
                    if (mCheckBooks != null && mCheckBooks.size() == mAllBooks.size()) {//全选的状态 再次点击取消全选
                        if (isList) {
                            mBookShelfListAdapter.deselectAll();
                            mCheckBooks = mBookShelfListAdapter.getSelectedItems();
                        } else {
                            mBookShelfGridAdapter.deselectAll();
                            mCheckBooks = mBookShelfGridAdapter.getSelectedItems();
                        }
                    } else {
                        if (isList) {
                            mBookShelfListAdapter.selectAll();
                            mCheckBooks = mBookShelfListAdapter.getSelectedItems();
                        } else {
                            mBookShelfGridAdapter.selectAll();
                            mCheckBooks = mBookShelfGridAdapter.getSelectedItems();
                        }
                    }
                    refreshSelectAllText();
                    break;
                case R.id.btn_delete:
                    // Deleting with nothing selected only shows a toast.
                    if (mCheckBooks == null || mCheckBooks.size() == 0) {
                        ToastUtils.show(getContext(), R.string.del_book_not_select);
                        return;
                    }
                    // The dialog kind 2 is passed to the factory as is, and the confirm listener
                    // does the actual delete.
                    final AppDialog deleteBookDialog = (AppDialog) DialogFactory.create(2);
                    deleteBookDialog.attach(mActivity);
                    deleteBookDialog.getEvents().setConfirmListener(new DialogEvents.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Ids are copied from the selection when the user confirms, not when
                            // the dialog opened.
                            long[] bookIds = new long[mCheckBooks.size()];
                            for (int i = 0; i < mCheckBooks.size(); i++) {
                                bookIds[i] = mCheckBooks.get(i).bookId;
                            }

                            // onDeleteStart shows a blocking progress dialog. Success clears the
                            // selection and reloads from local storage. Failure picks a toast
                            // message by network state, and both outcomes dismiss the dialog.
                            BookShelfSync.getInstance().deleteBooks(bookIds, new BookShelfSync.DeleteCallback() {
                                @Override
                                public void onDeleteStart() {
                                    showProgressDialog(getContext().getString(R.string.deleting_bookshelf));
                                }

                                @Override
                                public void onDeleteSuccess() {
                                    mCheckBooks.clear();
                                    loadBookShelfList();
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onDeleteFailed() {
                                    final boolean hasNetwork = NetworkChecker.isConnected("BookShelfPage");
                                    if (hasNetwork) {
                                        Toast.makeText(getContext(), R.string.delete_bookshelf_fail, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), R.string.delete_bookshelf_fail_with_network_error, Toast.LENGTH_SHORT).show();
                                    }
                                    dismissProgressDialog();
                                }
                            });

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    deleteBookDialog.show();

                    break;
                case R.id.nv_bsp_result_btn:
                    // The "to_book_city" broadcast is sent from the empty-shelf button; whatever
                    // receives it does the switch.
                    mActivity.sendBroadcast(new Intent("to_book_city"));
                    break;
            }

        }
    };
    private OnFunListener mOnFunListener;

    /**
     * The last adapter position is the footer. Its add view is returned only when that row is laid
     * out, since findViewByPosition gives null for positions off screen; the list and grid layouts
     * use different view ids.
     */
    public View getAddBtnView() {
        View view = null;
        boolean isList = PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false);
        if (isList) {
            if (mLinearLayoutManager.getItemCount() > 0) {
                View lastView = mLinearLayoutManager.findViewByPosition(mLinearLayoutManager.getItemCount() - 1);
                if (lastView != null) {
                    view = lastView.findViewById(R.id.nv_item_sl_add);
                }
            }
        } else {
            if (mGridLayoutManager.getItemCount() > 0) {
                View lastView = mGridLayoutManager.findViewByPosition(mGridLayoutManager.getItemCount() - 1);
                if (lastView != null) {
                    view = lastView.findViewById(R.id.nv_item_gl_layout);
                }
            }
        }
        return view;
    }

    public void scrollToBottom() {
        if (PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false)) {
            if (mLinearLayoutManager.getItemCount() > 0) {
                // Scrolls the visible view to the footer row.
                mListRecyclerView.scrollToPosition(mLinearLayoutManager.getItemCount() - 1);
            }
        } else {
            if (mGridLayoutManager.getItemCount() > 0) {
                mGridRecyclerView.scrollToPosition(mGridLayoutManager.getItemCount() - 1);
            }
        }
    }

    public boolean isScrollToBottom() {
        boolean isBottom = true;
        if (PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false)) {
            // The view is at the bottom unless extent plus offset is less than range. With range
            // 2000, extent 800 and offset 1200, 2000 is not less than 2000, so it counts as the
            // bottom. Content shorter than the view also counts as the bottom.
            if (mListRecyclerView.computeVerticalScrollExtent() + mListRecyclerView.computeVerticalScrollOffset() <
                    mListRecyclerView.computeVerticalScrollRange()) {
                isBottom = false;
            }
        } else {
            if (mGridRecyclerView.computeVerticalScrollExtent() + mGridRecyclerView.computeVerticalScrollOffset() <
                    mGridRecyclerView.computeVerticalScrollRange()) {
                isBottom = false;
            }
        }
        return isBottom;
    }

    /**
     * A new timer is made for each sync and cancelled by loadBookShelfList.
     */
    private CountDownTimer mTimer;

    public void setOnFunListener(OnFunListener listener) {
        mOnFunListener = listener;
    }

    /*
     * 刷新红点
     */
    public void refreshRedDot() {
        mMainTitleLayout.refreshRedDot();
    }

    public boolean onBackPressed() {
        // 退出编辑模式
        if (isEditMode) {
            setEditMode(false);
            return true;
        }

        return false;
    }

    /**
     * 设置下载进度
     *
     * @param bookId
     * @param progress 如果为-1则说明下载完成
     */
    private void setDownloadProgress(long bookId, int progress) {
        // Progress runs from 0 to 100, with -1 meaning the download finished. Values such as -2 or
        // 101 are ignored.
        if (progress < -1 || progress > 100 || mBookShelfListAdapter == null || mBookShelfGridAdapter == null)
            return;

        // Positions are read from the list adapter, and the same index is used for the grid
        // because both adapters hold identical lists.
        int itemCount = mBookShelfListAdapter.getItemCount();
        // 遍历查找该item，更新该item的进度条值
        for (int i = 0; i < itemCount; i++) {
            ModuleItem item = mBookShelfListAdapter.getItem(i);
            if (item.bookId == bookId) {
                // The ad book never shows download progress.
                if (item.getBookType() == 2) {
                    continue;
                }

                // playIndex holds the download progress; when the value has not changed, no view
                // work is done.
                if (item.playIndex != progress) {
                    item.playIndex = progress;

                    // 找到控件，尝试更新进度条
                    ViewGroup itemView = (ViewGroup) mLinearLayoutManager.findViewByPosition(i);
                    if (itemView != null) {
                        RoundProgressBar progressBar = (RoundProgressBar) itemView.findViewById(R.id.download_progress);
                        // -1 hides the bar, and any other value shows it with that percentage.
                        if (item.playIndex != -1) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress);
                            }
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // 找到控件，尝试更新进度条
                    ViewGroup gridItemView = (ViewGroup) mGridLayoutManager.findViewByPosition(i);
                    if (gridItemView != null) {
                        RoundProgressBar progressBar = (RoundProgressBar) gridItemView.findViewById(R.id.download_progress);
                        if (item.playIndex != -1) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress);
                            }
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Only the first item with this book id is updated.
                break;
            }
        }
    }

    private ChapterDownloadListener mChapterDownloadListener = new ChapterDownloadListener() {
        @Override
        public void onSingleProgressChange(long bookId, int chapterIndex, long downedSize, long totalSize) {
            Logger.debug(String.format("onSingleProgressChange: bookId=%d, chapterIndex=%d, progress=%d, totalSize=%d",
                    bookId, chapterIndex, downedSize, totalSize));
        }

        @Override
        public void onBatchProgressChange(long bookId, int chapterIndex, boolean success, int downedSize, int totalSize) {
            Logger.debug(String.format("======> onBatchProgressChange: bookId=%d, chapterIndex=%d, success=%s, chapterProgress=%d, totalChapters=%d",
                    bookId, chapterIndex, String.valueOf(success), downedSize, totalSize));
            // 更新下载进度
            int progress = totalSize <= 0 ? 100 : downedSize * 100 / totalSize;
            setDownloadProgress(bookId, progress);
        }

        @Override
        public void onBatchDownloadBegin(long bookId, int totalSize) {
            Logger.debug(String.format("======> onBatchDownloadBegin: bookId=%d, totalCount=%d", bookId, totalSize));
            // A new batch starts at 0 so the bar appears right away.
            setDownloadProgress(bookId, 0);
        }

        @Override
        public void onBatchDownloadComplete(long bookId, int successCount, int totalCount) {
            Logger.debug(String.format("======> onBatchDownloadComplete: bookId=%d, successCount=%d, totalCount=%d",
                    bookId, successCount, totalCount));
            // -1 hides the bar once the batch is done, whatever its success count.
            setDownloadProgress(bookId, -1);
        }
    };
}
