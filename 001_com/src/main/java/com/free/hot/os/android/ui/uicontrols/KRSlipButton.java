/*
 * Draws a two-state switch itself: onMeasure asks for 52 by 28 dp, and onDraw paints a rounded
 * track and a white knob at the end given by checked. The view is its own click listener, so a tap
 * flips checked, redraws and then calls the OnToggleListener. setCheck changes the state and
 * redraws without any callback.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a track with a knob; a tap turns it over and tells the
 * OnToggleListener. setCheck and setFrom put it in a state without telling anyone.
 */
public class KRSlipButton extends View implements View.OnClickListener {
    /** Told of the new state after a tap. */
    public interface OnToggleListener {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnToggleListener listener;

    public KRSlipButton(Context context) {
        this(context, null);
    }

    public KRSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself here means a caller's later setOnClickListener would replace the
        // toggling.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The state flips before the callback, so the listener receives the new value.
        checked = !checked;
        invalidate();
        if (listener != null)
            listener.onToggle(checked);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    /** The state the switch starts from. */
    public void setFrom(boolean on) {
        setCheck(on);
    }

    public void setCheck(boolean on) {
        checked = on;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 52 by 28 dp wish unless the parent's spec forces another size; at
        // density 2 that is 104 by 56 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF4CAF50 : Color.LTGRAY);
        // Corner radii of h/2 round the track's ends into half circles.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob's radius is 3 px less than half the height, leaving a thin rim of track colour
        // around it.
        float r = h / 2 - 3;
        // The knob's centre sits h/2 from the left end when off and h/2 from the right end when
        // on; for a 104 by 56 view that is x 28 or x 76.
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
