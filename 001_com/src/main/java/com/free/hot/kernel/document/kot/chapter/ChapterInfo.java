/*
 * Immutable book and chapter ids of a KOT document, both kept as strings exactly as taken from its
 * path.
 */
package com.free.hot.kernel.document.kot.chapter;

/**
 * Which chapter of which online book a KOT document holds.
 */
public class ChapterInfo {
    public final String bookId;
    public final String chapterId;

    public ChapterInfo(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
