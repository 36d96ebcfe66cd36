/*
 * Builds a vertical, centred column with a fixed failure message above a reload button. The button
 * has no click action of its own: setOnReloadClickListener attaches the caller's listener, and
 * calling it again replaces the previous one.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;

/**
 * Shown over the page when a chapter could not be loaded: a line saying so and a reload button.
 */
public class ReloadView extends LinearLayout {
    private final Button reloadButton;

    public ReloadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(R.string.reader_load_failed);
        message.setGravity(Gravity.CENTER);
        addView(message);
        reloadButton = new Button(context);
        reloadButton.setText(R.string.reader_reload);
        addView(reloadButton);
    }

    public void setOnReloadClickListener(OnClickListener listener) {
        reloadButton.setOnClickListener(listener);
    }
}
