/*
 * Adapts AdListener to two methods: implementers write onSuccess and onFailure, and the default
 * methods route the SDK's loaded and failed calls to them.
 */
package com.zh.base.ad;

import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * AdListener under the reader's names.
 */
public interface AdConfigCallback extends AdListener {

    void onSuccess(List<AdInfo> ads);

    void onFailure();

    @Override
    default void onAdLoaded(List<AdResult> ads) {
        // A new list is built for onSuccess, so the SDK's own list is not handed on.
        onSuccess(new ArrayList<AdInfo>(ads));
    }

    @Override
    default void onAdFailed() {
        onFailure();
    }
}
