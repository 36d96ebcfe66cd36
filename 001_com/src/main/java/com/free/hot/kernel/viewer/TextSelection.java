/*
 * An immutable value holding a selected range as longs, together with the text cut from the
 * document for that range.
 */
package com.free.hot.kernel.viewer;

/**
 * Selected text [start, end) of a text document.
 */
public class TextSelection {
    public final long start;
    public final long end;
    public final String text;

    public TextSelection(long start, long end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
