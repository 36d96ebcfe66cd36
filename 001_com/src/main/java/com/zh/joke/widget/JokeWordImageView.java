/*
 * Draws the view's content description as centred white text on top of whatever image the
 * ImageView draws.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A button of the joke reader whose image is a plain placeholder shape: its word (the content
 * description) is written in white across the middle of the shape.
 */
public class JokeWordImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JokeWordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 10sp is converted with the display metrics, so the text follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the word lands on top of it.
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (!TextUtils.isEmpty(word)) {
            // ascent is negative and descent is positive, so subtracting their average from the
            // centre puts the text's vertical middle on the view's middle. With ascent -9 and
            // descent 3 on a 40 px view, the baseline is 20 - (-3) = 23.
            float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(word.toString(), getWidth() / 2f, baseline, paint);
        }
    }
}
