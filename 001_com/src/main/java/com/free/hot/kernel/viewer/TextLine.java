/*
 * A plain value for one laid-out line: its character range and paragraph-end flag are fixed when
 * it is built, while y stays writable for layout to fill in.
 */
package com.free.hot.kernel.viewer;

/**
 * One laid-out line of a text document: the characters [start, end) of the text and its baseline
 * y on its page (from the top of the page's text area).
 */
public class TextLine {
    public final int start;
    public final int end;
    public final boolean paragraphEnd;
    public float y;

    public TextLine(int start, int end, boolean paragraphEnd) {
        this.start = start;
        this.end = end;
        this.paragraphEnd = paragraphEnd;
    }
}
