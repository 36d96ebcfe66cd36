/*
 * A subclass that adds nothing: it passes the four edges straight to WorkRect, so the two types
 * behave the same.
 */
package com.free.hot.kernel.viewer;

/**
 * The work rectangle under the name ReaderViewFrame uses: the same as WorkRect.
 */
public class WorkArea extends WorkRect {

    public WorkArea(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
