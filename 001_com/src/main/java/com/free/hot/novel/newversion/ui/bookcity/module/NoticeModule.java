/*
 * Runs a book-city notice strip made of a bold header and a one-line TextSwitcher that steps
 * through noticeTO.list every 3000 ms, showing the item at mCurrentIndex modulo the list size.
 * After a delay of AccountConstants.timeoutMillis it requests the 3200/3201 ad config. When the
 * first entry is of type sdk, it loads a native ad and appends it to the same list as an item
 * flagged downloaded, so the ad joins the rotation. The whole module and each switcher line both
 * handle clicks, and the downloaded flag decides whether a click goes to the ad or to
 * BookCityOnClickDispatcher. initView reads noticeTO, so initData must have run before it.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.free.hot.accountsystem.account.AccountConstants;
import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.NativeAdCallback;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.NoticeTO;
import com.luomi.lm.ad.ADType;
import com.luomi.lm.ad.DRAgent;
import com.zh.base.ad.AdData;
import com.zh.base.util.StatisticsManager;
import com.zh.base.module.ModuleItem;
import com.zh.base.module.ModuleTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告
 */

public class NoticeModule extends BaseModule {
    private TextSwitcher mTextSwitcher;
    private TextView headerTv;
    /**
     * This index only grows, and every reader reduces it modulo the current list size, so with 3
     * items an index of 7 shows item 1.
     */
    private int mCurrentIndex = 0;
    private NoticeTO noticeTO;
    private List<AdResult> mAdList;
    private LinearLayout mAdLayout;

    /**
     * Stays null until the native ad loads, and until then a module click on a downloaded item
     * does nothing.
     */
    private AdData nativeAd;

    public NoticeModule(Activity activity, ModuleTO baseModule) {
        super(activity, baseModule);
        // Registered after the base constructor has run initView.
        initModuleClick();
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_notice;
    }

    @Override
    protected void initData(ModuleTO baseModule) {
        noticeTO = (NoticeTO) baseModule;
    }

    @Override
    protected void initView(View baseModuleView) {
        headerTv = (TextView) baseModuleView.findViewById(R.id.bcm_notice_header);
        mTextSwitcher = (TextSwitcher) baseModuleView.findViewById(R.id.bcm_notice_content_switcher);
        mAdLayout = (LinearLayout) findViewById(R.id.notice_group);
        //设置加粗
        headerTv.getPaint().setFakeBoldText(true);
        headerTv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        headerTv.setText(noticeTO.notice);
        initTextSwitcher();
        // The ad request waits AccountConstants.timeoutMillis, so the notice lines show first and
        // the ad item is appended later.
        ApplicationInfo.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAdInfo();
            }
        }, AccountConstants.timeoutMillis);
    }

    private void initModuleClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check keeps the modulo on this line from dividing by zero, and it
                // picks the same item the switcher is showing.
                if (!noticeTO.list.isEmpty()) { int i = mCurrentIndex % noticeTO.list.size();
                    // A downloaded item is the appended native ad, so the click goes to the ad SDK
                    // instead of the book dispatcher.
                    if (noticeTO.list.get(i).isDownloaded()) {
                        if (nativeAd != null) {
                            nativeAd.onAdClick(mAdLayout);
                            StatisticsManager.getInstance().recordClick("310000_sdk");
                        }
                    } else {
                        BookCityOnClickDispatcher.dispatch(mActivity, noticeTO.list.get(i));
                    }
                }
            }
        });
    }

    private void initTextSwitcher() {
        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // ViewSwitcher calls this factory for each child view it needs, so every line view
                // gets the same click handler.
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.book_city_module_notice_item, null);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int p = mCurrentIndex % noticeTO.list.size();
                        // The key carries the shown slot, so a click on item 2 records
                        // "310000_own_2".
                        StatisticsManager.getInstance().recordClick("310000_own_" + p);
                        if (noticeTO.list.get(p).isDownloaded()) {
                            // For an ad item the listener is the AdData stored when the ad loaded,
                            // and its ad info is reported as a click.
                            DRAgent.getInstance().uploadShowCLick(mActivity, noticeTO.list.get(p).getListener().getAdInfo());
                            StatisticsManager.getInstance().recordAdClick("3200");
                        } else {
                            StatisticsManager.getInstance().recordNoticeClick(p);
                            BookCityOnClickDispatcher.dispatch(mActivity, noticeTO.list.get(p));
                        }
                    }
                });
                return textView;
            }
        });
        // The first line is shown before the rotation chain starts, so the switcher is never blank
        // for the first 3000 ms.
        showCurrentLine(true);
        startTimer();
    }

    private void showCurrentLine(boolean first) {
        int p = mCurrentIndex % noticeTO.list.size();
        if (first) {
            // setCurrentText swaps the text without the switcher animation, and setText below
            // animates the change.
            mTextSwitcher.setCurrentText(noticeTO.list.get(p).lastChapter);
        } else {
            mTextSwitcher.setText(noticeTO.list.get(p).lastChapter);
        }
    }

    /**
     * Each run schedules the next one, so rotation repeats every 3000 ms until the screen is
     * destroyed.
     */
    private void startTimer() {
        ApplicationInfo.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stopping here ends the self-rescheduling chain; without it the handler would
                // keep updating views of a destroyed activity.
                if (mActivity.isDestroyed()) return;
                mCurrentIndex++;
                showCurrentLine(false);
                startTimer();
            }
        }, 3000);
    }

    private void getAdInfo() {
        // The empty list is replaced by the callback's list once the config arrives.
        mAdList = new ArrayList<>();
        AdManager.getInstance(mActivity).requestAdConfig("3200", "3201", new AdListener() {
            @Override
            public void onConfigLoaded(List<AdResult> list) {
                mAdList = list;
                if (mAdList.size() != 0) {
                    String type = mAdList.get(0).getType();
                    if (type.equals("sdk")) {
                        // The native-ad load is started on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdManager.getInstance(mActivity).loadNativeAd(ADType.MESSAGE_SMALL_IMG, mActivity, new NativeAdCallback() {
                                    @Override
                                    public void onAdLoaded(List<AdData> adData) {
                                        // Only the first returned ad is used.
                                        nativeAd = adData.get(0);
                                        ModuleItem item = new ModuleItem();
                                        item.setListener(nativeAd);
                                        item.setLastChapter(nativeAd.getTitle());
                                        // This flag makes both click handlers treat the item as an
                                        // ad rather than a book link.
                                        item.setDownloaded(true);
                                        // Appending changes the list size, so the same
                                        // mCurrentIndex can map to a different item: index 7 shows
                                        // item 1 over 3 items but item 3 over 4.
                                        noticeTO.list.add(item);
                                        StatisticsManager.getInstance().recordAdShow("3200");
                                        // The current line is redrawn without animation because
                                        // the modulo may now select a different item.
                                        showCurrentLine(true);
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        Log.e("TAG", "Notice Ad Failure");
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onConfigFailed() {

            }
        });
    }

}
