/*
 * Builds the book-city operation block from OperationTO, which holds a bold title, an optional
 * "more" link and a grid of items that all open through BookCityOnClickDispatcher. Half a second
 * after the view is set up, it requests the 300010/300020 ad config. For each entry of type sdk it
 * builds a ModuleItem and loads a native ad, then uses the entry's position id to swap the ad item
 * into grid slot 0 to 3. replaceItem edits operationTO.list in place and pushes it back to
 * OperationAdapter, so the grid and the click handler read the same list.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.NativeAdCallback;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.ui.LineGridViewForScrollView;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.adapter.OperationAdapter;
import com.free.hot.novel.newversion.ui.bookcity.to.OperationTO;
import com.zh.base.ad.AdData;
import com.zh.base.util.Logger;
import com.zh.base.util.StatisticsManager;
import com.zh.base.module.ModuleItem;
import com.zh.base.module.ModuleTO;

import java.util.List;

/**
 * <p>
 * 运营模块
 */

public class OperationModule extends BaseModule {
    private OperationTO operationTO;
    private OperationAdapter mAdapter;
    /**
     * Hold the last item that replaceItem replaced and its slot. Only replaceItem writes them here.
     */
    private ModuleItem mReplacedItem = new ModuleItem();
    private int mReplacedIndex;

    public OperationModule(Activity activity, ModuleTO baseModule) {
        super(activity, baseModule);
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_operation;
    }

    @Override
    protected void initData(ModuleTO baseModule) {
        operationTO = (OperationTO) baseModule;
    }

    @Override
    protected void initView(View baseModuleView) {
        View title = baseModuleView.findViewById(R.id.bcm_operation_title_layout);
        TextView titleTv = (TextView) baseModuleView.findViewById(R.id.bcm_operation_title);
        TextView more = (TextView) baseModuleView.findViewById(R.id.bcm_operation_more);
        titleTv.getPaint().setFakeBoldText(true);
        titleTv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // The title row is hidden when there is no title text, and the "more" link is only set up
        // inside the else branch, so without a title it keeps its layout default.
        if (operationTO.titleTO == null || TextUtils.isEmpty(operationTO.titleTO.lastChapter))
            title.setVisibility(View.GONE);
        else {
            title.setVisibility(View.VISIBLE);
            titleTv.setText(operationTO.titleTO.lastChapter);
            // The "more" link needs both a footTO and non-empty text, and a click on it dispatches
            // the footTO item itself.
            if (operationTO.footTO == null || TextUtils.isEmpty(operationTO.footTO.lastChapter)) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
                more.setText(operationTO.footTO.lastChapter);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookCityOnClickDispatcher.dispatch(mActivity, operationTO.footTO);
                    }
                });
            }
        }
        LineGridViewForScrollView gv = (LineGridViewForScrollView) baseModuleView.findViewById(R.id.bcm_gv);
        mAdapter = new OperationAdapter(operationTO.list, mActivity);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first four grid positions record a click statistic, but every position
                // still dispatches below.
                switch (position) {
                    case 0:
                        StatisticsManager.getInstance().recordClick("300011_own");
                        break;
                    case 1:
                        StatisticsManager.getInstance().recordClick("300012_own");
                        break;
                    case 2:
                        StatisticsManager.getInstance().recordClick("300013_own");
                        break;
                    case 3:
                        StatisticsManager.getInstance().recordClick("300014_own");
                        break;
                }

                // The position indexes operationTO.list directly, so a slot replaced by an ad
                // opens the ad item.
                BookCityOnClickDispatcher.dispatch(mActivity, operationTO.list.get(position));
            }
        });

        // The ad request is deferred 500 ms, so the grid first shows the original items.
        ApplicationInfo.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAdInfo();
            }
        }, 500);
    }

    private void refresh() {
        // The list is handed back to the adapter before notifyDataSetChanged, so the grid redraws
        // from the edited list.
        mAdapter.changeBookList(operationTO.list);
        mAdapter.notifyDataSetChanged();
    }

    private void getAdInfo() {
        AdManager.getInstance(mActivity).requestAdConfig("300010", "300020", new AdListener() {
            @Override
            public void onConfigLoaded(final List<AdResult> list) {
                // Each config entry is handled on its own, and entries whose type is not sdk build
                // an item that is then dropped.
                if (list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // The ModuleItem copies the entry's fields, and the native ad is attached
                        // to it later in onAdLoaded.
                        final ModuleItem itemTO = new ModuleItem();
                        itemTO.setDescription(list.get(i).getDescription());
                        itemTO.setChapterUrl(list.get(i).getLinkUrl());
                        itemTO.setProgress(2);
                        itemTO.setBookId(list.get(i).getId());
                        itemTO.setNote(list.get(i).getNote());
                        itemTO.setUpdateTime(list.get(i).getUpdateTime());
                        itemTO.setLastChapter(list.get(i).getTitle());
                        String type = list.get(i).getType();
                        // The loop index is copied to a final so the ad callback can look up its
                        // own config entry after the loop has moved on.
                        final int index = i;
                        if (type.equals("sdk")) {
                            itemTO.setDownloaded(true);
                            // The native-ad load is started on the UI thread, once for each sdk
                            // entry.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AdManager.getInstance(mActivity).loadDefaultNativeAd(mActivity, new NativeAdCallback() {
                                        @Override
                                        public void onAdLoaded(List<AdData> listAd) {
                                            // Only the first returned ad is attached to the item.
                                            AdData nativeAd = listAd.get(0);
                                            itemTO.setListener(nativeAd);
                                            // Position ids 300011 to 300014 map to slots 0 to 3,
                                            // so 300013 replaces slot 2. Any other id records
                                            // nothing and leaves the grid unchanged.
                                            switch (list.get(index).getPositionId()) {
                                                case 300011:
                                                    StatisticsManager.getInstance().recordShow("300011_sdk");
                                                    replaceItem(0, itemTO);
                                                    break;
                                                case 300012:
                                                    StatisticsManager.getInstance().recordShow("300012_sdk");
                                                    replaceItem(1, itemTO);
                                                    break;
                                                case 300013:
                                                    StatisticsManager.getInstance().recordShow("300013_sdk");
                                                    replaceItem(2, itemTO);
                                                    break;
                                                case 300014:
                                                    StatisticsManager.getInstance().recordShow("300014_sdk");
                                                    replaceItem(3, itemTO);
                                                    break;
                                            }
                                        }

                                        @Override
                                        public void onAdFailed() {

                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onConfigFailed() {
                Logger.log("operation request adconfig failure");
            }
        });
    }

    private void replaceItem(int index, ModuleItem item) {
        mReplacedIndex = index;
        // The index must be below the list size, otherwise get and remove throw
        // IndexOutOfBoundsException.
        mReplacedItem = operationTO.list.get(index);
        // Removing and then inserting at the same index keeps the list length and the order of the
        // other items.
        operationTO.list.remove(index);
        operationTO.list.add(index, item);
        refresh();
    }

}
