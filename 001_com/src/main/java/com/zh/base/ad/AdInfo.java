package com.zh.base.ad;

/**
 * An ad place's config entry as the reader sees it (com.free.hot.ads.AdResult is one).
 */
public interface AdInfo {

    /** "sdk" or "own". */
    String getType();
}
