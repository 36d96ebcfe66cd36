/*
 * Builds a centered horizontal row in code: a default ProgressBar followed by a TextView showing
 * reader_loading, each sized to its content.
 */
package com.zalratec.app.download;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.R;

/**
 * The reader's in-page loading line: a spinner and "loading".
 */
public class LoadingView extends LinearLayout {

    /**
     * Only the Context constructor exists, so the view is built in code and not inflated from XML.
     */
    public LoadingView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(R.string.reader_loading);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
