// Stand-in for the youth banner library's OnBannerListener (com.youth.banner:banner 1.4.x, which
// no registry serves), under the obfuscated names the app calls.
package com.youth.banner.a;

/**
 * Told which page of a Banner was tapped.
 */
public interface b_2 {

    /**
     * The tapped page's position in the banner's image list.
     */
    void a(int position);
}
