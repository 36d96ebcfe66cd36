package com.free.hot.os.android.vicereading;

/**
 * A stretch of text being read aloud: its offset in the page and its text.
 */
public class SpeakSegment {
    public final int start;
    public final String text;

    public SpeakSegment(int start, String text) {
        this.start = start;
        this.text = text;
    }
}
