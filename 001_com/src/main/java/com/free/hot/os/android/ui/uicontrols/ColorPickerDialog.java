/*
 * Builds an AlertDialog whose view is one row of 40 dp square swatches: the given colour first,
 * then the fixed COLORS. A tap on any swatch dismisses the dialog and then reports that swatch's
 * colour. Picking the first swatch reports the caller's own colour unchanged.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Picks a colour from a row of swatches; the current one is shown first.
 */
public class ColorPickerDialog extends AlertDialog {
    /** Told of the colour picked. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = { 0x66FFEB3B, 0x6633B5E5, 0x6699CC00, 0x66FF4444, 0x66AA66CC };

    public ColorPickerDialog(Context context, int color, int titleRes, final OnColorChangedListener listener) {
        super(context);
        // A titleRes of 0 leaves the dialog untitled.
        if (titleRes != 0)
            setTitle(titleRes);
        LinearLayout row = new LinearLayout(context);
        // At density 2 each swatch is 80 px square.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        // Index 0 holds the given colour and COLORS is copied in after it, so the array has
        // COLORS.length + 1 entries.
        int[] colors = new int[COLORS.length + 1];
        colors[0] = color;
        System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
        for (final int c : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback, so it is already gone when the
                    // listener runs, even if the listener opens another dialog.
                    dismiss();
                    if (listener != null)
                        listener.onColorChanged(c);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        setView(row);
    }
}
