// Stand-in for the youth banner library's ImageLoader (com.youth.banner:banner 1.4.x, which no
// registry serves). The app only extends it, so it keeps the library's own name.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner image into the ImageView a Banner made for that page.
 */
public abstract class ImageLoader {

    /**
     * path is the page's entry in the list given to the Banner.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
