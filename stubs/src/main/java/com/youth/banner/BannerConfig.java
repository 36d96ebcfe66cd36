// Stand-in for the youth banner library's BannerConfig (com.youth.banner:banner 1.4.x, which no
// registry serves): the values a Banner is set up with.
package com.youth.banner;

/**
 * The library also defines other indicator styles and a CENTER gravity.
 */
public class BannerConfig {
    /** The indicator style that shows a dot for each page. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravities; any other value centres the dots. */
    public static final int LEFT = 5;
    public static final int RIGHT = 7;
}
