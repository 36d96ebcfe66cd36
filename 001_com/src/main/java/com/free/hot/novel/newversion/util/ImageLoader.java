/*
 * Thin wrappers over ChapterImageUtil.loadImage. The two display overloads do the same thing with
 * their arguments swapped. load first sets the placeholder resource, which shows until the fetched
 * image replaces it.
 */
package com.free.hot.novel.newversion.util;

import android.widget.ImageView;

import com.zh.joke.util.ChapterImageUtil;

/**
 * Shows an image from an URL in an ImageView (fetched in the background by ChapterImageUtil),
 * optionally over a placeholder resource shown until it arrives.
 */
public class ImageLoader {

    public static void display(ImageView imageView, String url) {
        ChapterImageUtil.loadImage(imageView, url);
    }

    public static void display(String url, ImageView imageView) {
        display(imageView, url);
    }

    public static void load(ImageView imageView, int placeholderRes, String url) {
        imageView.setImageResource(placeholderRes);
        display(imageView, url);
    }
}
