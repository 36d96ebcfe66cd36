package com.free.hot.ads.listener;

/**
 * NativeAdListener under the name the shelf banner uses.
 */
public interface SdkAdListener extends NativeAdListener {
}
