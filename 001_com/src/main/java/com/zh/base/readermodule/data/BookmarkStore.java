/*
 * Static front for BookmarkDao: add and exists pass their bookmark through unchanged and return
 * BookmarkDao's answer.
 */
package com.zh.base.readermodule.data;

import com.zh.base.module.BookmarkTO;
import com.zh.base.readermodule.storage.BookmarkDao;

/**
 * The reader's name for the bookmark store; the work is BookmarkDao's.
 */
public class BookmarkStore {

    /** Saves the bookmark; false when one with the same bookId, chapterIndex and txtPos exists. */
    public static boolean add(BookmarkTO bookmark) {
        return BookmarkDao.saveBookmark(bookmark);
    }

    /**
     * Forwards to BookmarkDao.bookmarkExists with the bookmark as given.
     */
    public static boolean exists(BookmarkTO bookmark) {
        return BookmarkDao.bookmarkExists(bookmark);
    }
}
