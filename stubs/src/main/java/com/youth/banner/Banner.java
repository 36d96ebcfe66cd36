// Stand-in for the youth banner library's Banner view (com.youth.banner:banner 1.4.x, which no
// registry serves). The pages turn on Android's ViewFlipper.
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

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of images shown one at a time, turning by itself every few seconds, with a dot for each
 * page. Set up with the calls below, then start() builds the pages and starts it.
 */
public class Banner extends FrameLayout {
    private final ViewFlipper flipper;
    private final LinearLayout indicator;
    private int style = BannerConfig.CIRCLE_INDICATOR;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private Class<? extends Transformer> transformer = Transformer.Default;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private int indicatorGravity = Gravity.CENTER_HORIZONTAL;
    private OnBannerListener listener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages here change only on the timer, through a ViewFlipper, and cannot be swiped. The
        // library's Banner pages through a ViewPager that the user can swipe.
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

    public Banner setBannerStyle(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> imageList) {
        images = imageList;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends Transformer> transformerClass) {
        transformer = transformerClass;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    /** The time each page shows, in ms. */
    public Banner setDelayTime(int delay) {
        delayTime = delay;
        return this;
    }

    /** Where the dots sit: BannerConfig.LEFT, RIGHT, or else the centre. */
    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity == BannerConfig.LEFT ? Gravity.LEFT : gravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener bannerListener) {
        listener = bannerListener;
        return this;
    }

    /** Builds one page per image and starts turning them. */
    public Banner start() {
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
                        listener.OnBannerClick(position);
                    }
                }
            });
            flipper.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Only the circle style gets an indicator here. The library's other styles, such as
            // page numbers or titles, show nothing in this stub.
            if (style == BannerConfig.CIRCLE_INDICATOR) {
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
            Transformer transition = transformer.newInstance();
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
