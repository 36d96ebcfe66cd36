// Stand-in for the youth banner library's OnBannerListener (com.youth.banner:banner 1.4.x, which
// no registry serves).
package com.youth.banner.listener;

/**
 * Told which page of a Banner was tapped.
 */
public interface OnBannerListener {

    /**
     * The tapped page's position in the banner's image list.
     */
    void OnBannerClick(int position);
}
