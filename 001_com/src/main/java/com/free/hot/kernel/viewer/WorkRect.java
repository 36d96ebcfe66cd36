/*
 * A mutable rectangle given as four edges in px. Width and height are derived from the edges, and
 * sameAs compares the edges one by one.
 */
package com.free.hot.kernel.viewer;

/**
 * The rectangle (px) the viewer lays its pages out in: the size of the document view.
 */
public class WorkRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public WorkRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        // Derived from the edges: left 0 and right 1080 give 1080. Nothing keeps right at or above
        // left.
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public boolean sameAs(WorkRect r) {
        // A null rectangle never matches; otherwise all four edges must be equal.
        return r != null && r.left == left && r.top == top && r.right == right && r.bottom == bottom;
    }
}
