/*
 * Forwards chapter titles to ChapterFiles, keyed by book id and chapter index: put calls
 * writeChapter and get calls readChapterFirstLine with the same pair.
 */
package com.zh.base.readermodule.data;

import com.zh.base.readermodule.storage.ChapterFiles;

/**
 * The reader's name for the chapter-title cache; the work is ChapterFiles'.
 */
public class ChapterTitleCache {

    public static void put(long bookId, int chapterIndex, String title) {
        ChapterFiles.writeChapter(bookId, chapterIndex, title);
    }

    /** The cached title, or "" when none is cached. */
    public static String get(long bookId, int chapterIndex) {
        return ChapterFiles.readChapterFirstLine(bookId, chapterIndex);
    }
}
