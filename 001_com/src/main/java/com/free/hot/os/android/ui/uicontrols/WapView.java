/*
 * Acts only as a holder for the nested WAPProgressBar. That bar is a horizontal progress bar built
 * from layout attributes, with a maximum of 100, and it starts gone. showProgress and hideProgress
 * only toggle its visibility and leave the progress value unchanged.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Pieces of the reader's web pages; here the thin progress bar shown above a page while something
 * loads.
 */
public class WapView {

    /** A horizontal bar from 0 to 100, hidden until {@link #showProgress()}. */
    public static class WAPProgressBar extends ProgressBar {

        public WAPProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs, android.R.attr.progressBarStyleHorizontal);
            setMax(100);
            setVisibility(View.GONE);
        }

        public void showProgress() {
            setVisibility(View.VISIBLE);
        }

        public void hideProgress() {
            setVisibility(View.GONE);
        }
    }
}
