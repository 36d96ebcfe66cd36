/*
 * Draws one line across the full width of the view at lineY while showLine is set, and draws
 * nothing otherwise.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.base.R;

/**
 * Lies over the page while reading aloud; a drag draws a line at the text line the reading is to
 * start from.
 */
public class SpeakSelectView extends View {
    private final Paint paint = new Paint();
    private boolean showLine;
    private float lineY;

    public SpeakSelectView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.reader_speak_line));
        paint.setStrokeWidth(3);
    }

    /**
     * Neither this setter nor setDrawLineY invalidates the view, so a change appears only the next
     * time the view is drawn.
     */
    public void setShowLineState(boolean show) {
        showLine = show;
    }

    public boolean getShowLineState() {
        return showLine;
    }

    public void setDrawLineY(float y) {
        lineY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLine) {
            canvas.drawLine(0, lineY, getWidth(), lineY, paint);
        }
    }
}
