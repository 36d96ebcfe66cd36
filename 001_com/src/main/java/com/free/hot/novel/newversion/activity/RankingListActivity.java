/*
 * Shows a ranking screen: a horizontal tab strip above a pager whose pages change only by sideways
 * swipes and tab taps. onCreate builds the views and adapters before starting the network load,
 * because the load callback fills both adapters from one parsed list of RankingBook. A tab tap
 * stores the choice under the preference key "RANKING_TAB" and moves the pager to the same index,
 * so tab i and page i must stay in step. A failed load leaves the loading page in its failed
 * state, and its retry action hides the pager and calls loadRankingList again.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.RankingListAdapter;
import com.free.hot.novel.newversion.adapter.RankingTabAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.free.hot.novel.newversion.model.RankingBook;
import com.free.hot.novel.newversion.model.parser.RankingParser;
import com.zh.joke.widget.LoadingPage;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankingListActivity extends BaseActivity {

    RecyclerViewPager viewPager;
    LoadingPage loadingPage;
    RankingListAdapter rankingAdapter;

    RecyclerView tabRecyclerView;
    RankingTabAdapter tabAdapter;

    /**
     * Returning false from canScrollVertically keeps the pager from taking vertical drags.
     */
    LinearLayoutManager pagerLayoutManager = new LinearLayoutManager(this) {
        /**
         * 禁止垂直滑动
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_ranking_list);
        initView();
        loadRankingList();
    }

    private void initView() {
        // Resets the stored tab to the first label every time the screen is created, before the
        // tabs are built, so a choice saved on an earlier visit does not carry over.
        PrefsManager.getInstance().putString("RANKING_TAB", "男生");
        initBackButton();
        initTabs();
        viewPager = (RecyclerViewPager) findViewById(R.id.nv_rl_vp);
        loadingPage = (LoadingPage) findViewById(R.id.nv_rl_loading_layout);

        viewPager.setLayoutManager(pagerLayoutManager);
        rankingAdapter = new RankingListAdapter(this);
        viewPager.setAdapter(rankingAdapter);

        loadingPage.init(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.GONE);
                loadingPage.setVisibility(View.VISIBLE);
                loadRankingList();
            }
        });

    }

    private void initBackButton() {
        ImageView iv_back = (ImageView) findViewById(R.id.nv_lt_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void initTabs() {
        tabRecyclerView = (RecyclerView) findViewById(R.id.nv_ranking_tab_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerView.setLayoutManager(layoutManager);

        tabAdapter = new RankingTabAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RecyclerView.ViewHolder holder) {
                // Only position 0 maps to the first label; every other position stores the second
                // label, so any further tab would be recorded as the second.
                if (position == 0) {
                    StatisticsManager.getInstance().onRankingTabSelected("男生");
                    PrefsManager.getInstance().putString("RANKING_TAB", "男生");
                } else {
                    StatisticsManager.getInstance().onRankingTabSelected("女生");
                    PrefsManager.getInstance().putString("RANKING_TAB", "女生");
                }
                // Redraws the tab strip after the preference has changed, then scrolls the pager
                // to the tapped index; tapping tab 1 shows page 1.
                tabAdapter.notifyDataSetChanged();
                viewPager.scrollToPosition(position);
            }
        });
        tabRecyclerView.setAdapter(tabAdapter);
    }

    private void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        loadingPage.setVisibility(View.GONE);
    }

    /**
     * Fetches the ranking JSON asynchronously. On success the parsed list goes to both the page
     * adapter and the tab adapter before the pager is shown; on failure the loading page is
     * switched to its failed state.
     */
    public void loadRankingList() {
        new ApiRequest().load(ApiUrls.rankingUrl()).enqueue(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                ArrayList<RankingBook> list = new RankingParser().parse(data);
                rankingAdapter.addAll(list);
                tabAdapter.addAll(list);
                showContent();
            }

            @Override
            public void onFailure() {
                loadingPage.loadingFailed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first and then goBack as well.
        super.onBackPressed();
        goBack();
    }
}
