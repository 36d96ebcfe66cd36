// Stand-in for the youth banner library's Banner view (com.youth.banner:banner 1.4.x, which no
// registry serves), under the obfuscated method names the app calls. The pages turn on Android's
// ViewFlipper.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of images shown one at a time, turning by itself every few seconds, with a dot for each
 * page. Set up with the calls below, then a() builds the pages and starts it.
 */
public class Banner extends FrameLayout {
    /** BannerConfig.CIRCLE_INDICATOR: the style that shows the dots. */
    private static final int CIRCLE_INDICATOR = 1;
    /** BannerConfig's indicator gravities. */
    private static final int LEFT = 5;
    private static final int RIGHT = 7;

    private final ViewFlipper flipper;
    private final LinearLayout indicator;
    private int style = CIRCLE_INDICATOR;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private Class<? extends b_2> transformer = b_2.a;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private int indicatorGravity = Gravity.CENTER_HORIZONTAL;
    private com.youth.banner.a.b_2 listener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipper = new ViewFlipper(context) {
            @Override
            public void showNext() {
                super.showNext();
                selectDot(getDisplayedChild());
            }
        };
        addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        int pad = dp(8);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, params);
    }

    /** setBannerStyle */
    public Banner c(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    /** setImageLoader */
    public Banner a(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    /** setImages */
    public Banner a(List<?> imageList) {
        images = imageList;
        return this;
    }

    /** setBannerAnimation */
    public Banner a(Class<? extends b_2> transformerClass) {
        transformer = transformerClass;
        return this;
    }

    /** isAutoPlay */
    public Banner a(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    /** setDelayTime, in ms */
    public Banner a(int delay) {
        delayTime = delay;
        return this;
    }

    /** setIndicatorGravity: 5 left, 6 centre, 7 right */
    public Banner b(int gravity) {
        indicatorGravity = gravity == LEFT ? Gravity.LEFT : gravity == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        return this;
    }

    /** setOnBannerListener */
    public Banner a(com.youth.banner.a.b_2 bannerListener) {
        listener = bannerListener;
        return this;
    }

    /** start: builds one page per image and starts turning them. */
    public Banner a() {
        flipper.stopFlipping();
        flipper.removeAllViews();
        indicator.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(i), imageView);
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(position);
                    }
                }
            });
            flipper.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (style == CIRCLE_INDICATOR) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
                dotParams.leftMargin = dp(3);
                dotParams.rightMargin = dp(3);
                indicator.addView(dot, dotParams);
            }
        }
        indicator.setGravity(indicatorGravity);
        indicator.setVisibility(images.size() > 1 ? VISIBLE : GONE);
        selectDot(0);
        try {
            b_2 transition = transformer.newInstance();
            flipper.setInAnimation(transition.in(getContext()));
            flipper.setOutAnimation(transition.out(getContext()));
        } catch (InstantiationException | IllegalAccessException e) {
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
        }
        flipper.setFlipInterval(delayTime);
        if (autoPlay && images.size() > 1) {
            flipper.startFlipping();
        }
        return this;
    }

    private void selectDot(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
