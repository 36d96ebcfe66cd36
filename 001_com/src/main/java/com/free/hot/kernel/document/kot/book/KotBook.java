/*
 * Pairs the open chapter's ids with the chapter itself for the reader; both parts are fixed at
 * construction.
 */
package com.free.hot.kernel.document.kot.book;

import com.free.hot.kernel.document.kot.chapter.Chapter;
import com.free.hot.kernel.document.kot.chapter.ChapterInfo;

/**
 * The open chapter of a KOT (online) book.
 */
public class KotBook {
    private final ChapterInfo chapterInfo;
    private final Chapter chapter;

    public KotBook(ChapterInfo chapterInfo, Chapter chapter) {
        this.chapterInfo = chapterInfo;
        this.chapter = chapter;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public int getChapterIndex() {
        return chapter.index;
    }

    /**
     * Returns the Chapter typed as Object, so callers must cast it to read its title.
     */
    public Object getChapter() {
        return chapter;
    }
}
