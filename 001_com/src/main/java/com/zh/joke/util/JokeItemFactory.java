/*
 * Builds bare rows with only the type set; every other field keeps its default until the reader
 * fills it.
 */
package com.zh.joke.util;

import com.zh.joke.module.JokeChapterItem;

/**
 * Makes the reader's rows that are not messages: the chapter header and the next-story row.
 */
public class JokeItemFactory {
    /**
     * Both values lie outside 1 to 4, so JokeChapterItem.isMessage is false for these rows.
     */
    public static final int TYPE_NEXT = 106;
    public static final int TYPE_HEADER = 108;

    public static JokeChapterItem createHeaderItem() {
        JokeChapterItem item = new JokeChapterItem();
        item.type = TYPE_HEADER;
        return item;
    }

    /** A next-story row that leads nowhere until a next story is copied into it. */
    public static JokeChapterItem createNextItem() {
        JokeChapterItem item = new JokeChapterItem();
        item.type = TYPE_NEXT;
        return item;
    }
}
