/*
 * Builds the book city screen. On construction it inflates its layout, wires the title bar, retry
 * and pull-to-refresh, then fetches the page description from the book city URL.
 * BookCityPageParser turns the JSON reply into a list of module objects, and each module creates
 * its own view, which is stacked in mLayout with dividers. The screen switches between the
 * LoadingPage, shown first, and the refreshable content. The first non-empty successful load swaps
 * them in, and a failure puts the loading page into its error state.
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

public class BookCityPage extends LinearLayout {

    private VpSwipeRefreshLayout mRootLayout;
    private LoadingPage mLoadingPage;
    private LinearLayout mLayout;
    private ViewPagerModule mViewPagerModule;
    private MainTitleLayout mainTitleLayout;

    /**
     * Used for colour lookups in initRefresh. This context must also be an Activity, because
     * showLayout casts getContext to one.
     */
    private Context mContext;

    public BookCityPage(Context context) {
        super(context);
        mContext = context;
        initPage();
    }

    public BookCityPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPage();
    }


    private void initPage() {
        setOrientation(VERTICAL);
        setBackgroundColor(ApplicationInfo.getInstance().getResources().getColor(R.color.main_bg));
        StatisticsManager.getInstance().report("");
        initView();
        // request runs straight from the constructor, so loading starts as soon as the page is
        // created.
        request();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.book_city_page, this);
        // initTitleLayout finds the title bar on this view, so it works only after the inflate
        // above has attached the layout.
        initTitleLayout();
        mRootLayout = view.findViewById(R.id.bcp_root_layout);
        mLayout = view.findViewById(R.id.bcp_layout);
        mLoadingPage = view.findViewById(R.id.bcp_loading_layout);
        // Old modules are removed before the new request so that a later success does not stack a
        // second copy below them.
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
        mainTitleLayout.selectBookCity();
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
     * Stops the pull-to-refresh spinner one second after any reply. The isRefreshing check makes
     * it harmless after a load that no swipe started.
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
     * Shared by the first load, retry and pull-to-refresh. Each call makes a new ApiRequest, and
     * showLayout clears mLayout first, so the last reply to arrive decides what is shown.
     */
    private void request() {
        new ApiRequest().setUrl(ApiUrls.getBookCityUrl()).execute(new ResponseCallback() {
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
                // The content area is left as it is, so modules from an earlier successful load
                // stay in place.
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
     * Example: modules [VIEW_PAGER, A, B] produce pager, A, divider, B, divider. A module whose
     * view is null is skipped and gets no divider. The cast expects a VIEW_PAGER module to always
     * generate a ViewPagerModule.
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
     * Delegates to the title bar that initView set up, so this is valid as soon as construction
     * ends.
     */
    public View getUserCenterView() {
        return mainTitleLayout.getUserCenterView();
    }

    public void refreshRedDot() {
        mainTitleLayout.refreshRedDot();
    }

}
