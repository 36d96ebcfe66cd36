// Stand-in for the youth banner library's Transformer (com.youth.banner:banner 1.4.x, which no
// registry serves).
package com.youth.banner;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * How a Banner moves from one page to the next; each constant names a transition class.
 */
public class Transformer {

    /**
     * The default transition: the next page slides in as the old one slides out.
     */
    public static final Class<? extends Transformer> Default = Transformer.class;

    /**
     * In the library, Default names a ViewPager page transformer; here it is two slide animations.
     */
    Animation in(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
    }

    Animation out(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
    }
}
