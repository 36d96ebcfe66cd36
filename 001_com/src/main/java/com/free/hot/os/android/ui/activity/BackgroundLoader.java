package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Loads page backgrounds: a picture file, scaled to the screen, or a drawable resource.
 */
public class BackgroundLoader {

    /** The picture at path, or null when it cannot be read. */
    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** bmp scaled to the screen's size (the same bitmap when it already has it). */
    public static Bitmap scaleToScreen(Activity activity, Bitmap bmp) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (bmp.getWidth() == dm.widthPixels && bmp.getHeight() == dm.heightPixels)
            return bmp;
        return Bitmap.createScaledBitmap(bmp, dm.widthPixels, dm.heightPixels, true);
    }

    public static Drawable loadDrawable(Activity activity, int resId) {
        return activity.getResources().getDrawable(resId);
    }
}
