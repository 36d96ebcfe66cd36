/*
 * Adapts the banner library's ImageLoader to ChapterImageUtil, so banner pages load the same way
 * chapter images do.
 */
package com.zh.base.util;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;
import com.zh.base.module.ModuleItem;
import com.zh.joke.util.ChapterImageUtil;

/**
 * Loads a book-city banner page: the page's ModuleItem carries its image URL in description.
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path must be a ModuleItem, or the cast throws ClassCastException.
        ChapterImageUtil.loadImage(imageView, ((ModuleItem) path).description);
    }
}
