package com.free.hot.ads.listener;

/**
 * NativeAdListener under the name the book-city modules use.
 */
public interface NativeAdCallback extends NativeAdListener {
}
