/*
 * Adapts the reader's guide calls to JokeReaderBottomLayout: each method forwards unchanged to its
 * counterpart, and setOnFunListener wraps a JokeReaderGuideListener in a FunListener.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reader's guide bar under the reader's names: {@link JokeReaderBottomLayout} with
 * showManualMode for showFooter, showAutoMode for showStopButton, and a listener whose onClick,
 * onDismiss (long press) and onSwipe are the footer click, long click and canShowGuide.
 */
public class JokeReaderGuideLayout extends JokeReaderBottomLayout {

    public interface JokeReaderGuideListener {
        void onClick();

        void onDismiss();

        /**
         * Its result is what canShowGuide returns to the bottom layout.
         */
        boolean onSwipe();
    }

    public JokeReaderGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * listener must not be null, because the wrapper calls it on every event without a check.
     */
    public void setOnFunListener(final JokeReaderGuideListener listener) {
        setOnFunListener(new FunListener() {
            @Override
            public boolean canShowGuide() {
                return listener.onSwipe();
            }

            @Override
            public void onFooterClick() {
                listener.onClick();
            }

            @Override
            public void onFooterLongClick() {
                listener.onDismiss();
            }
        });
    }

    public void showManualMode(boolean fromUser) {
        showFooter(fromUser);
    }

    public void showAutoMode() {
        showStopButton();
    }
}
