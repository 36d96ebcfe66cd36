/*
 * Reads sizes from the application's display metrics unless a context is given. dp2px and dp
 * convert lengths, and scaleHeight is plain integer arithmetic.
 */
package com.zh.base.manager;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zh.base.BaseApplication;

/**
 * Screen size in pixels and dp-to-pixel conversion, from the display metrics of the app (or of a
 * given context).
 */
public class ScreenManager {

    private static DisplayMetrics metrics() {
        return BaseApplication.get().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Pixels for a length in dp, rounded.
     */
    public static int dp2px(int dp) {
        // Adding 0.5 before the cast rounds half up: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp(int dp) {
        return dp2px(dp);
    }

    /**
     * The height that keeps the width:height ratio of a width x height design when it is shown
     * screenWidth pixels wide.
     */
    public static int scaleHeight(int width, int height, int screenWidth) {
        // Multiplies before dividing so integer truncation happens only once: a 750x300 design at
        // 1080 pixels gives 300*1080/750 = 432. A width of 0 throws ArithmeticException.
        return height * screenWidth / width;
    }
}
