package com.zalratec.app.download;

import com.zh.base.util.Logger;

/**
 * Description: 广告判断
 */

public class AdChecker {
    public static boolean shouldShowAd(int adHeight) {
        // Ads start above a height of 124 px: 125 shows one and 124 does not.
        boolean shouldShowAd = adHeight > 124;

        if (shouldShowAd) {
            Logger.e("testRAH", "showAd===" + adHeight);
        }

        return shouldShowAd;
    }
}
