/*
 * Shows a top image banner built from ViewPagerTO.list, and it first asks the ad config 3000/3001
 * whether to add an ad page. Each outcome ends in initBanner: an empty config, a non-sdk type, a
 * failed native load and a failed config request all build the banner from the list as it is. A
 * successful sdk load first appends an ad item flagged downloaded. Banner clicks use that flag to
 * send ad pages to the ad SDK and the other pages to BookCityOnClickDispatcher.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.NativeAdListener;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.ViewPagerTO;
import com.luomi.lm.ad.ADType;
import com.luomi.lm.ad.DRAgent;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zh.base.ad.AdData;
import com.zh.base.util.BannerImageLoader;
import com.zh.base.manager.ScreenManager;
import com.zh.base.util.Logger;
import com.zh.base.util.StatisticsManager;
import com.zh.base.module.ModuleItem;
import com.zh.base.module.ModuleTO;

import java.util.List;

public class ViewPagerModule extends BaseModule {

    private ViewPagerTO viewPagerTO;
    private Banner banner;

    public ViewPagerModule(Activity activity, ModuleTO baseModule) {
        super(activity, baseModule);
    }


    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_view_pager;
    }

    @Override
    protected void initData(ModuleTO baseModule) {
        viewPagerTO = (ViewPagerTO) baseModule;
    }

    @Override
    protected void initView(View baseModuleView) {
        // The banner is not built here; it waits for the ad config outcome, so the pager stays
        // empty until a callback runs.
        initAd(baseModuleView);
    }

    private void initBanner(View baseModuleView) {
        int height = ScreenManager.scaleHeight(720, 260, ScreenManager.getScreenWidth(mActivity));
        banner = (Banner) baseModuleView.findViewById(R.id.bcm_vp);
        // The cast requires the banner's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        params.height = height;
        banner.setLayoutParams(params);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());
        // The banner takes the whole list, including an ad item appended before this call.
        banner.setImages(viewPagerTO.list);
        banner.setBannerAnimation(Transformer.Default);
        // Pages advance on their own every 3500 ms.
        banner.isAutoPlay(true);
        banner.setDelayTime(3500);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A downloaded page is the appended ad, so its click is reported to the ad SDK
                // instead of being dispatched.
                if (viewPagerTO.list.get(position).isDownloaded()) {
                    StatisticsManager.getInstance().recordAdClick("3001");

                    DRAgent.getInstance().uploadShowCLick(mActivity, viewPagerTO.list.get(position).getListener().getAdInfo());
                } else {
                    BookCityOnClickDispatcher.dispatch(mActivity, viewPagerTO.list.get(position));
                }
            }
        });
        banner.start();
    }

    private void initAd(final View baseModuleView) {
        AdManager.getInstance(mActivity).requestAdConfig("3000", "3001", new AdListener() {
                    @Override
                    public void onConfigLoaded(final List<AdResult> list) {
                        // Config results are handled on the UI thread because every branch ends up
                        // touching banner views.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (list.size() == 0) {
                                    initBanner(baseModuleView);
                                } else {
                                    // Only the first config entry's type decides whether a banner
                                    // ad is requested.
                                    String type = list.get(0).getType();
                                    if (type.equals("sdk")) {

                                        AdManager.getInstance(mActivity).loadAd(ADType.BANNER, mActivity, new NativeAdListener() {
                                            @Override
                                            public void onAdLoaded(List<AdData> adData) {
                                                AdData nativeAd = adData.get(0);

                                                ModuleItem itemTO = new ModuleItem();
                                                itemTO.setDownloaded(true);
                                                // The ad's image URL is stored in the description
                                                // field.
                                                itemTO.setDescription(nativeAd.getAdInfo().getImgurl());
                                                itemTO.setListener(nativeAd);
                                                // Inserting at the current size appends the ad as
                                                // the last banner page.
                                                viewPagerTO.list.add(viewPagerTO.list.size(), itemTO);

                                                StatisticsManager.getInstance().recordAdShow("3000");
                                                initBanner(baseModuleView);
                                            }

                                            @Override
                                            public void onAdFailed() {
                                                // On failure the banner still starts, using only the
                                                // original items.
                                                initBanner(baseModuleView);
                                                Logger.logWithTag("TAG", "viewpager ad failure");
                                            }
                                        });

                                    } else {
                                        initBanner(baseModuleView);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onConfigFailed() {
                        // A failed config still builds the banner on the UI thread, so the module
                        // never stays empty.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initBanner(baseModuleView);
                            }
                        });
                    }
                });


    }

}
