/*
 * Immutable chapter record; KotParser sets the title to the chapter id, and the index to that id's
 * value when it is numeric.
 */
package com.free.hot.kernel.document.kot.chapter;

/**
 * A chapter of a KOT book: its index and title.
 */
public class Chapter {
    public final int index;
    public final String title;

    public Chapter(int index, String title) {
        this.index = index;
        this.title = title;
    }
}
