/*
 * Builds a PopupWindow with one Button per command on a dark row, reading labels and cmds in
 * parallel by index. A press dismisses the popup, then hands the pressed view, whose id is its
 * command, and the param given at construction to the listener. showAt places the popup's top-left
 * corner at x, y in the anchor's window.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A row of text buttons floating over the page at a point; each button's id is its command.
 */
public class FloatingTextToolbar extends PopupWindow {
    /** Told which button was pressed, with the toolbar's parameter. */
    public interface OnToolbarClickListener {
        void onClick(View view, Object param);
    }

    public FloatingTextToolbar(Context context, int[] labels, int[] cmds, final Object param,
            final OnToolbarClickListener listener) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(Color.DKGRAY);
        // The loop runs over cmds, so labels must have at least cmds.length entries or it throws;
        // each label is a string resource id.
        for (int i = 0; i < cmds.length; i++) {
            Button b = new Button(context);
            // The command is stored as the view id so the listener can tell the buttons apart from
            // the view alone.
            b.setId(cmds[i]);
            b.setText(labels[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null)
                        listener.onClick(v, param);
                }
            });
            row.addView(b);
        }
        setContentView(row);
        // Wrap-content sizes make the popup exactly as wide and tall as its row of buttons.
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void showAt(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }
}
