package com.free.hot.os.android.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.setting.AnimationFx;
import com.free.hot.kernel.viewer.setting.Background;

/**
 * Animates a screen change from one picture of the view to the next, by the effect's type: 0 none,
 * 1 fade, 14 slide, 3/4 page turn (a slide with a shadow along the turning edge). Forward the old
 * page leaves to the left; back the new page comes in from the left. Time runs from the first
 * frame drawn.
 */
public class BitmapAnimator {
    private static Paint shadowPaint;

    private final Bitmap from;
    private final Bitmap to;
    private final AnimationFx fx;
    private final Background background;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long startTime = -1;
    private boolean ended;

    public BitmapAnimator(KJViewer viewer, Context context, Bitmap from, Bitmap to, AnimationFx fx,
            Background background) {
        this.from = from;
        this.to = to;
        this.fx = fx;
        this.background = background;
    }

    /** A picture of view as it is drawn now, or null while it has no size. */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        if (view.getBackground() == null)
            canvas.drawColor(0xFFFFFFFF);
        view.draw(canvas);
        return bmp;
    }

    /** Frees the shared drawing objects. */
    public static void releaseCache() {
        shadowPaint = null;
    }

    private float progress() {
        if (fx == null || fx.type == 0 || fx.duration <= 0)
            return 1f;
        if (startTime < 0)
            startTime = SystemClock.uptimeMillis();
        return Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) fx.duration);
    }

    public boolean isFinished() {
        return ended || progress() >= 1f;
    }

    public boolean isEnded() {
        return ended;
    }

    public void draw(Canvas canvas) {
        if (ended)
            return;
        float t = progress();
        int type = fx == null ? 0 : fx.type;
        if (t >= 1f || type == 0) {
            canvas.drawBitmap(to, 0, 0, paint);
            return;
        }
        int w = to.getWidth();
        if (type == 1) {
            canvas.drawBitmap(from, 0, 0, paint);
            paint.setAlpha((int) (255 * t));
            canvas.drawBitmap(to, 0, 0, paint);
            paint.setAlpha(255);
            return;
        }
        boolean back = fx.isBackward();
        float edge;
        if (!back) {
            canvas.drawBitmap(to, 0, 0, paint);
            edge = w * (1 - t);
            canvas.drawBitmap(from, edge - w, 0, paint);
        } else {
            canvas.drawBitmap(from, 0, 0, paint);
            edge = w * t;
            canvas.drawBitmap(to, edge - w, 0, paint);
        }
        if (type == 3 || type == 4)
            drawShadow(canvas, edge, to.getHeight());
    }

    private void drawShadow(Canvas canvas, float edge, int height) {
        if (shadowPaint == null)
            shadowPaint = new Paint();
        float width = 24;
        shadowPaint.setShader(new LinearGradient(edge, 0, edge + width, 0, 0x66000000, 0x00000000,
                Shader.TileMode.CLAMP));
        canvas.drawRect(edge, 0, edge + width, height, shadowPaint);
    }

    /** Stops the animation and frees both pictures. */
    public void end() {
        if (ended)
            return;
        ended = true;
        if (!from.isRecycled())
            from.recycle();
        if (!to.isRecycled())
            to.recycle();
    }

    public Background getBackground() {
        return background;
    }
}
