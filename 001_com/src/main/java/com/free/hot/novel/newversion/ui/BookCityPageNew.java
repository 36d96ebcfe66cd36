/*
 * Shows the new book city screen. Once constructed, it inflates book_city_page_new, sets up the
 * title bar with its new book city tab selected, and wires retry and pull-to-refresh. It then
 * requests the page data from the new book city URL. BookCityPageParser turns the reply into
 * module objects, and each module supplies a view that is appended to mLayout with dividers in
 * between. Visibility alternates between the LoadingPage, shown at the start, and the refreshable
 * content, which appears only after a non-empty successful load.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.free.hot.novel.newversion.ui.bookcity.BookCityPageParser;
import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.free.hot.novel.newversion.ui.bookcity.module.DividerLayout;
import com.free.hot.novel.newversion.ui.bookcity.module.ViewPagerModule;
import com.free.hot.novel.newversion.ui.bookcity.to.BookCityBaseTO;
import com.zh.base.util.StatisticsManager;
import com.zh.joke.widget.LoadingPage;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookCityPageNew extends LinearLayout {

    private VpSwipeRefreshLayout mRootLayout;
    private LoadingPage mLoadingPage;
    private LinearLayout mLayout;
    private ViewPagerModule mViewPagerModule;
    private MainTitleLayout mainTitleLayout;

    /**
     * Needed for the refresh colour lookups. The same context has to be an Activity, because
     * showLayout casts getContext to Activity when modules build their views.
     */
    private Context mContext;

    public BookCityPageNew(Context context) {
        super(context);
        mContext = context;
        initPage();
    }

    public BookCityPageNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPage();
    }


    private void initPage() {
        setOrientation(VERTICAL);
        setBackgroundColor(ApplicationInfo.getInstance().getResources().getColor(R.color.main_bg));
        StatisticsManager.getInstance().report("");
        initView();
        // The page begins fetching from its constructor, so no separate start call is needed.
        request();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.book_city_page_new, this);
        // The title bar is looked up on this view, so this call has to come after the inflate
        // above attaches the layout.
        initTitleLayout();
        mRootLayout = view.findViewById(R.id.bcp_root_layout);
        mLayout = view.findViewById(R.id.bcp_layout);
        mLoadingPage = view.findViewById(R.id.bcp_loading_layout);
        // Clearing mLayout before re-requesting keeps a later success from appending modules under
        // the old ones.
        mLoadingPage.setOnRetryListener(new Runnable() {
            @Override
            public void run() {
                mRootLayout.setVisibility(GONE);
                mLoadingPage.setVisibility(VISIBLE);
                mLayout.removeAllViews();
                request();
            }
        });
        initRefresh();
    }

    private void initTitleLayout() {
        mainTitleLayout = findViewById(R.id.bcp_title_layout);
        mainTitleLayout.selectBookCityNew();
        mainTitleLayout.setOnFunListener(new MainTitleLayout.OnFunListener() {
            @Override
            public void toBookShelf() {

            }

            @Override
            public void toBookCity() {

            }

            @Override
            public void onMore() {

            }
        });
    }

    private void initRefresh() {
        mRootLayout.setColorSchemeColors(
                ContextCompat.getColor(mContext, R.color.swiprefresh_scheme1),
                ContextCompat.getColor(mContext, R.color.swiprefresh_scheme2),
                ContextCompat.getColor(mContext, R.color.swiprefresh_scheme3),
                ContextCompat.getColor(mContext, R.color.swiprefresh_scheme4)
        );
        mRootLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
    }

    /**
     * Ends the pull-to-refresh spinner one second after a reply arrives. If no swipe started the
     * load, isRefreshing is false and nothing changes.
     */
    private void refreshOver() {
        ApplicationInfo.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRootLayout.isRefreshing()) {
                    mRootLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    private void loadingOver() {
        mRootLayout.setVisibility(VISIBLE);
        mLoadingPage.setVisibility(GONE);
    }

    /**
     * Called for the first load, on retry and on pull-to-refresh. Earlier requests are not
     * cancelled, but showLayout removes all views before adding, so only the latest reply to
     * arrive remains on screen.
     */
    private void request() {
        new ApiRequest().setUrl(ApiUrls.getBookCityNewUrl()).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                BookCityPageParser parser = new BookCityPageParser();
                ArrayList<BookCityBaseTO> baseModuleList = parser.parser(data);
                addLayout(baseModuleList);
                // An empty list keeps the error page that addLayout showed, with its retry.
                if (baseModuleList != null && !baseModuleList.isEmpty()) loadingOver();
                refreshOver();
            }

            @Override
            public void onFailure() {
                // Content is not hidden here, so after a failed pull-to-refresh the modules from
                // the last good load remain.
                mLoadingPage.showError();
                refreshOver();
            }
        });
    }

    private void addLayout(ArrayList<BookCityBaseTO> baseModuleList) {
        if (null == baseModuleList || 0 == baseModuleList.size()) {
            showEmpty();
        } else {
            showLayout(baseModuleList);
        }
    }

    private void showEmpty() {
        mLoadingPage.showError();
    }

    public void clearExit() {
    }

    /**
     * Example: modules [VIEW_PAGER, A, B] produce pager, A, divider, B, divider. A module
     * returning a null view adds neither a view nor a divider. A VIEW_PAGER module is expected to
     * return a ViewPagerModule for the cast to hold.
     */
    private void showLayout(ArrayList<BookCityBaseTO> baseModuleList) {

        mLayout.removeAllViews();
        for (int i = 0; i < baseModuleList.size(); i++) {
            BookCityBaseTO baseModule = baseModuleList.get(i);
            View view = baseModule.generateModule((Activity) getContext());
            if (baseModule.returnModuleType() == ModuleConstant.TYPE.VIEW_PAGER) {
                mViewPagerModule = (ViewPagerModule) view;
            }
            if (null != view) {
                mLayout.addView(view);
                if (baseModule.returnModuleType() != ModuleConstant.TYPE.VIEW_PAGER) {
                    addDivider();
                }
            }
        }
    }

    private void addDivider() {
        mLayout.addView(new DividerLayout(getContext()));
    }

    /**
     * Forwards to the title bar set up in initView, so it can be called right after construction.
     */
    public View getUserCenterView() {
        return mainTitleLayout.getUserCenterView();
    }

    public void refreshRedDot() {
        mainTitleLayout.refreshRedDot();
    }

}
