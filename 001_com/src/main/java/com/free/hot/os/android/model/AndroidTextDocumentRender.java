/*
 * Paints one page on a Canvas from a KJViewer's document, setting and page layout. draw returns
 * early when any of these is missing, then paints in a fixed order so highlights lie under the
 * text and the bookmark mark lies on top. Highlights are drawn only for a TextDocument, through
 * drawMarks and drawSpan. Those two share markPaint with the bookmark mark, and each sets its
 * colour before use.
 */
package com.free.hot.os.android.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.free.hot.kernel.viewer.Annotation;
import com.free.hot.kernel.viewer.BaseTextDocument;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.kernel.viewer.TextLine;
import com.free.hot.kernel.viewer.TextSelection;
import com.free.hot.kernel.viewer.WorkRect;
import com.free.hot.kernel.viewer.setting.Theme;
import com.free.hot.os.android.ui.view.ReaderColors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Draws the current page of a text document: the chapter title above, annotations and the
 * selection behind the lines, the lines, and below them (unless the bottom bar is closed) the
 * percent read, the time and the battery; a corner mark when the page is bookmarked.
 */
public class AndroidTextDocumentRender {
    /** Tells whether the shown page has a bookmark. */
    public interface OnFunListener {
        boolean hasAddedBookmark();
    }

    private OnFunListener funListener;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Locale.US keeps the clock digits in ASCII whatever the device locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public void setOnFunListener(OnFunListener listener) {
        funListener = listener;
    }

    public void draw(Canvas canvas, KJViewer viewer) {
        if (viewer == null || !(viewer.doc instanceof BaseTextDocument) || viewer.setting == null)
            return;
        BaseTextDocument doc = (BaseTextDocument) viewer.doc;
        PageLayout page = doc.getPageLayout();
        WorkRect area = viewer.getWorkRect();
        if (page == null || area == null)
            return;
        Theme theme = viewer.setting.theme;
        String text = doc.getText();
        Paint paint = doc.getPaint();
        Paint info = doc.getInfoPaint();
        // A hint colour of 0 counts as unset, and the theme's text colour is used instead.
        info.setColor(ReaderColors.hintColor != 0 ? ReaderColors.hintColor : theme.style.textColor);
        float infoSize = info.getTextSize();

        String title = viewer.getChapterTitle();
        // The baseline is one info-text size below the top margin, so the title starts at the
        // margin.
        if (title != null)
            canvas.drawText(title, page.left, area.top + theme.margin.top + infoSize, info);

        // Highlights are drawn before the lines so the text stays on top of them.
        if (doc instanceof TextDocument)
            drawMarks(canvas, (TextDocument) doc, page, theme);

        for (TextLine line : page.lines) {
            canvas.drawText(text.substring(line.start, line.end), page.left, page.top + line.y, paint);
        }

        if (!viewer.setting.workArea.bottomBarClosed) {
            // Baseline half an info-text size above the bottom margin; bottom 1000, margin 30 and
            // size 20 give 960.
            float footY = area.bottom - theme.margin.bottom - infoSize * 0.5f;
            canvas.drawText(viewer.getPercentString(), page.left, footY, info);
            String right = timeFormat.format(new Date()) + "  " + viewer.getBatteryLife() + "%";
            // The time and battery text is right-aligned by starting it its own measured width
            // left of page.right.
            canvas.drawText(right, page.right - info.measureText(right), footY, info);
        }

        if (funListener != null && funListener.hasAddedBookmark()) {
            markPaint.setColor(0xFFE53935);
            // With infoSize 20, size is 30, so the mark spans x from right-48 to right-30 and y
            // from top to top+45.
            float size = infoSize * 1.5f;
            canvas.drawRect(area.right - size * 1.6f, area.top, area.right - size, area.top + size * 1.5f, markPaint);
        }
    }

    /**
     * For every line, paints each annotation and then the selection; later spans paint over
     * earlier ones.
     */
    private void drawMarks(Canvas canvas, TextDocument doc, PageLayout page, Theme theme) {
        String text = doc.getText();
        Paint paint = doc.getPaint();
        float height = doc.getLineHeight();
        TextSelection sel = doc.getSelection();
        for (TextLine line : page.lines) {
            for (Annotation a : doc.getAnnotations()) {
                markPaint.setColor(a.color == 0 ? theme.highlight.color : a.color);
                drawSpan(canvas, text, paint, page, line, a.start, a.end, height);
            }
            // The selection comes after the annotations, so it covers them where they overlap.
            if (sel != null) {
                markPaint.setColor(0x553F51B5);
                drawSpan(canvas, text, paint, page, line, sel.start, sel.end, height);
            }
        }
    }

    /**
     * Clamps the span [start, end) to the line and fills the covered part; a span that misses the
     * line gives s >= e and draws nothing.
     */
    private void drawSpan(Canvas canvas, String text, Paint paint, PageLayout page, TextLine line,
            long start, long end, float height) {
        int s = (int) Math.max(start, line.start);
        int e = (int) Math.min(end, line.end);
        if (s >= e)
            return;
        float x0 = page.left + paint.measureText(text, line.start, s);
        float x1 = page.left + paint.measureText(text, line.start, e);
        float base = page.top + line.y;
        // The box runs from 0.85 line heights above the baseline to 0.2 below; height 40 at
        // baseline 100 spans 66 to 108.
        canvas.drawRect(x0, base - height * 0.85f, x1, base + height * 0.2f, markPaint);
    }
}
