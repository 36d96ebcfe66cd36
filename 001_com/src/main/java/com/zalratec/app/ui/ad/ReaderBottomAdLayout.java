/*
 * Shows an ad strip at the bottom of the reader, filled through AdManager. An ad is requested when
 * the view is built, and again each time BaseAdLayout.hide runs while the strip is on screen. If
 * the first ad in the returned list has type sdk, the strip becomes visible. An SDK ad then fills
 * the image and title and sets up click reporting. An empty list or a failure hides the strip.
 */
package com.zalratec.app.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.luomi.lm.ad.Advertisement;
import com.luomi.lm.ad.DRAgent;
import com.zh.base.ad.AdConfigCallback;
import com.zh.base.ad.AdInfo;
import com.free.hot.ads.AdManager;
import com.zh.base.ad.AdType;
import com.zh.base.ad.SdkAdCallback;
import com.zh.base.util.Logger;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.listener.ClickListener;
import com.zh.joke.util.ChapterImageUtil;

import java.util.List;

/**
 * Description: 阅读器底部广告
 */

public class ReaderBottomAdLayout extends BaseAdLayout {

    private ImageView adImage;
    private TextView adTitle, adDesc;
    private RelativeLayout rootLayout;
    private int height;

    /**
     * Also cast to Activity for runOnUiThread and for the SDK call, so the view must be built with
     * an Activity context.
     */
    private Context context;

    public ReaderBottomAdLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nv_layout_reader_bottom_ad, this);
        adImage = (ImageView) view.findViewById(R.id.ad_iv);
        adTitle = (TextView) view.findViewById(R.id.ad_tv);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        adDesc = (TextView) view.findViewById(R.id.ad_desc_tv);

        loadAd();

    }

    @Override
    public void show(int height) {
        super.show(height);
        this.height = height;
    }

    @Override
    protected void requestAd() {
        loadAd();
        Logger.e("testRBAL", "=ReaderBottomAdLayout==requestAd==");
    }

    /**
     * Sets the same colour on both the title and the description. The description text itself is
     * never set in this class.
     */
    public void applyTextColor(int color) {
        setTextColor(color);
    }

    private void setTextColor(int color) {
        adTitle.setTextColor(color);
        adDesc.setTextColor(color);
    }


    /**
     * sdk广告
     */
    private void loadAd() {
        // The ids 6000 and 6001 go to requestAds as given. 6000 is also the id that
        // StatisticsManager gets for shows and clicks.
        AdManager.getInstance().requestAds(context, "6000", "6001", new AdConfigCallback() {
            @Override
            public void onSuccess(List<AdInfo> ads) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because it changes view visibility. An empty list
                        // hides the strip. If the first entry has any type but sdk, the visibility
                        // stays as it was.
                        if (ads.size() == 0) {
                            rootLayout.setVisibility(GONE);
                        } else {
                            if (ads.get(0).getType().equals("sdk")) {
                                rootLayout.setVisibility(VISIBLE);
                                AdManager.getInstance().loadSdkAd(AdType.READER_BOTTOM, (Activity) context, new SdkAdCallback() {
                                    @Override
                                    public void onAdLoaded(final Advertisement advertisement) {
                                        // The shown event is counted once the SDK ad has loaded,
                                        // not when the strip was made visible.
                                        ChapterImageUtil.loadImage(adImage, advertisement.getImgurl());
                                        StatisticsManager.getInstance().onAdShown("6000");
                                        adTitle.setText(advertisement.getWenzi());
                                        rootLayout.setOnClickListener(new ClickListener() {
                                            @Override
                                            public void onClicked(View v) {
                                                StatisticsManager.getInstance().onAdClicked("6000");
                                                // Each tap records a click under 6000 and passes the
                                                // same advertisement to DRAgent.
                                                DRAgent.getInstance().uploadShowCLick(context, advertisement);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        rootLayout.setVisibility(GONE);
                                    }
                                });

                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                rootLayout.setVisibility(GONE);
            }
        });
    }

}
