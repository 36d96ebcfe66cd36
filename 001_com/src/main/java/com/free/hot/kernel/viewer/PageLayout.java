/*
 * Describes one laid-out page: the constructor derives the line range and text offsets from the
 * lines given, the locate methods write those bounds into a TextPosition, and lineAt and
 * getSpeakPoints map between view coordinates and lines.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.os.android.vicereading.SpeakPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The current page of a text document: its lines, their place in the document (startLine,
 * endLine) and in the text, and the text area on the view (left, top, right, bottom, px).
 */
public class PageLayout {
    public List<TextLine> lines;
    public int startLine;
    public int endLine;
    public long startOffset;
    public long endOffset;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PageLayout(List<TextLine> lines, int startLine, int left, int top, int right, int bottom) {
        this.lines = lines;
        this.startLine = startLine;
        // The last line is inclusive: 5 lines from startLine 10 give endLine 14, while an empty
        // page gives endLine equal to startLine and both offsets 0.
        this.endLine = startLine + Math.max(0, lines.size() - 1);
        this.startOffset = lines.isEmpty() ? 0 : lines.get(0).start;
        this.endOffset = lines.isEmpty() ? 0 : lines.get(lines.size() - 1).end;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Puts pos at the first line of the page; count is the number of lines on it. */
    public void locate(TextPosition pos, int count, Setting setting) {
        pos.line = startLine;
        // A count of zero or less places pos at endOffset instead of the page start.
        pos.offset = count > 0 ? startOffset : endOffset;
    }

    /** Puts pos at the last line of the page (inclusive), or just after it. */
    public void locateEnd(TextPosition pos, boolean inclusive, Setting setting) {
        if (inclusive) {
            pos.line = endLine;
            pos.offset = lines.isEmpty() ? startOffset : lines.get(lines.size() - 1).start;
        } else {
            // The exclusive form points past the page, at line endLine + 1 and endOffset, where
            // the next page begins.
            pos.line = endLine + 1;
            pos.offset = endOffset;
        }
    }

    /** The line drawn at view height y, or null. */
    public TextLine lineAt(float y, float lineHeight) {
        for (TextLine line : lines) {
            float base = top + line.y;
            // The hit band runs from one line height above the line's base to 0.3 of it below: top
            // 20, y 100 and height 40 give 80 to 132, and the first line that matches wins.
            if (y <= base + lineHeight * 0.3f && y >= base - lineHeight)
                return line;
        }
        return null;
    }

    /** One start point a line, indexed from the start of the page. */
    public List<SpeakPoint> getSpeakPoints() {
        List<SpeakPoint> points = new ArrayList<SpeakPoint>();
        for (TextLine line : lines) {
            // Offsets are made relative to the page start and cast to int, and every point sits at
            // the left edge.
            points.add(new SpeakPoint((int) (line.start - startOffset), left, top + line.y));
        }
        return points;
    }
}
