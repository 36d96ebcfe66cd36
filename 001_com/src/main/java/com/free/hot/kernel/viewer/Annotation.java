/*
 * Holds one saved highlight over a half-open character range; it is serializable so lists of
 * annotations can be written as Java objects.
 */
package com.free.hot.kernel.viewer;

import java.io.Serializable;

/**
 * A highlighted stretch of text [start, end) with its text and colour (0 is the theme's
 * highlight colour).
 */
public class Annotation implements Serializable {
    private static final long serialVersionUID = 1L;

    public long start;
    public long end;
    public String text;
    public int color;

    public Annotation(long start, long end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    /**
     * An offset equal to end lies outside the range, so two annotations that touch never both
     * contain the same offset.
     */
    public boolean contains(long offset) {
        return offset >= start && offset < end;
    }
}
