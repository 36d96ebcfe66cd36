package com.free.hot.ads.listener;

import com.zh.base.ad.AdData;

import java.util.List;

/**
 * The answer to loading SDK ads through AdManager, on the main thread.
 */
public interface NativeAdListener {

    /** At least one ad. */
    void onAdLoaded(List<AdData> ads);

    /** No ad. */
    void onAdFailed();
}
