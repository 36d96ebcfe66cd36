package com.free.hot.os.android.vicereading;

/**
 * A place reading aloud can start from: a line of the page, by its character index within the
 * page and where it is drawn.
 */
public class SpeakPoint {
    private final int index;
    public final float x;
    public final float y;

    public SpeakPoint(int index, float x, float y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getIndex() {
        return index;
    }
}
