/*
 * Fills itself with one ImageView stretched to its bounds. load first resets that view to the
 * fallback or to blank, then hands the URL to ChapterImageUtil.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zh.joke.util.ChapterImageUtil;

/**
 * A book cover: the image at a URL, or a bundled image while there is none.
 */
public class BookView extends FrameLayout {
    private final ImageView coverView;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        // FIT_XY stretches the cover to the view, ignoring its aspect ratio.
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(String url) {
        load(url, 0);
    }

    /**
     * Shows defaultRes until the image at url has loaded (an empty url keeps defaultRes).
     */
    public void load(String url, int defaultRes) {
        if (defaultRes != 0) {
            coverView.setImageResource(defaultRes);
        } else {
            // Clearing the image keeps a reused view from showing the previous book's cover while
            // the new one loads.
            coverView.setImageDrawable(null);
        }
        ChapterImageUtil.loadImage(coverView, url);
    }
}
