/*
 * Turns AdManager's two result calls into two default chains. A load goes from onAdLoaded to
 * onConfigLoaded to onAdConfigLoaded. A failure goes from onAdFailed through onConfigFailed and
 * onAdConfigFailed to onNoAd.
 */
package com.free.hot.ads.listener;

import com.free.hot.ads.AdResult;

import java.util.List;

/**
 * The answer to AdManager.requestAdConfig, on the main thread: the entries of the asked places, or
 * a failure. AdManager calls onAdLoaded and onAdFailed; screens implement whichever of the names
 * below they use, each handing on to the next, so any one of them receives the call.
 */
public interface AdListener {

    /** The entries of the places, the first place's first (maybe none). */
    default void onAdLoaded(List<AdResult> ads) {
        onConfigLoaded(ads);
    }

    /** No answer, or an answer that is not a config. */
    default void onAdFailed() {
        onConfigFailed();
    }

    /**
     * Overriding a method early in a chain stops the later ones: a screen that overrides
     * onConfigLoaded never reaches onAdConfigLoaded unless it calls AdListener.super.
     */
    default void onConfigLoaded(List<AdResult> ads) {
        onAdConfigLoaded(ads);
    }

    default void onAdConfigLoaded(List<AdResult> ads) {
    }

    default void onConfigFailed() {
        onAdConfigFailed();
    }

    default void onAdConfigFailed() {
        onNoAd();
    }

    default void onNoAd() {
    }
}
