/*
 * Reads the system navigation bar height from the application's resources.
 */
package com.zh.joke.widget;

import android.content.res.Resources;

import com.zh.base.BaseApplication;

/**
 * The height of the system navigation bar, which views at the bottom of a full-screen page keep
 * clear of.
 */
public class NavigationBarUtils {

    /** The system's navigation_bar_height in pixels, or 0 when the system has none. */
    public static int getNavigationBarHeight() {
        Resources resources = BaseApplication.get().getResources();
        // getIdentifier returns 0 when no such resource exists, and the next line turns that into
        // a height of 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
