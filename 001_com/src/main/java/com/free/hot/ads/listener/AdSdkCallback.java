package com.free.hot.ads.listener;

/**
 * The events of a splash ad shown by AdManager.showSplashAd, on the main thread.
 */
public interface AdSdkCallback {

    /** The ad is on screen. */
    void onAdShown();

    /** No ad could be shown. */
    void onAdFailed(String msg);

    /** The user tapped the ad (its page opens). */
    void onAdClicked();

    /** The ad's time is up without a tap. */
    void onAdDismissed();
}
