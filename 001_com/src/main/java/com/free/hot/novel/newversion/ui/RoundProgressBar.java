/*
 * Keeps a clamped progress and redraws on each change. onDraw strokes a full background ring, then
 * an arc from the top whose sweep is the progress share of 360 degrees.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.free.hot.novel.R;

/**
 * A download ring over a book cover: a circle filled clockwise by the progress (0-100).
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Three dp, scaled by screen density.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0-100, e.g. 120 stores 100 and -5 stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Inset by the stroke width so the ring is not clipped at the view's edges.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(getResources().getColor(R.color.main_progress_ring_bg));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.main_progress_ring));
        // Starts at -90 degrees, which is twelve o'clock. Progress 25 sweeps 90 degrees, a quarter
        // of the ring.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
