package com.zalratec.app.download;

import com.zh.base.util.Logger;

/**
 * Description: 广告判断
 */

public class AdChecker {
    public static boolean shouldShowAd(int index) {
        // Ads start after index 124: 125 shows one and 124 does not.
        boolean shouldShowAd = index > 124;

        if (shouldShowAd) {
            Logger.e("testRAH", "showAd===" + index);
        }

        return shouldShowAd;
    }
}
