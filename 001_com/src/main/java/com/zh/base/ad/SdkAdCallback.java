/*
 * Lets implementers handle a single Advertisement. The default method passes on only the first ad,
 * so the SDK's list must not be empty.
 */
package com.zh.base.ad;

import com.free.hot.ads.listener.NativeAdListener;
import com.luomi.lm.ad.Advertisement;

import java.util.List;

/**
 * NativeAdListener for one ad: the first ad's Advertisement is handed on.
 */
public interface SdkAdCallback extends NativeAdListener {

    void onAdLoaded(Advertisement advertisement);

    @Override
    default void onAdLoaded(List<AdData> ads) {
        onAdLoaded(ads.get(0).getAdvertisement());
    }
}
