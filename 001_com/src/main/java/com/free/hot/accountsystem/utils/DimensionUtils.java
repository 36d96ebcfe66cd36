/*
 * Converts dp to pixels by handing the value to ScreenManager, so the account screens use the same
 * scale.
 */
package com.free.hot.accountsystem.utils;

import com.zh.base.manager.ScreenManager;

/**
 * Lengths in dp for the account screens' views.
 */
public class DimensionUtils {

    /** Pixels for a length in dp. */
    public static int dp(int dp) {
        return ScreenManager.dp(dp);
    }
}
