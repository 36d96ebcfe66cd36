/*
 * Forwards to UnAddedBookShelfManager.save, so adding an existing book merges rather than
 * duplicates.
 */
package com.zh.base.readermodule.bookshelf;

/**
 * The reader's name for the not-added shelf store; the work is UnAddedBookShelfManager's.
 */
public class UnAddedShelfManager {

    public static void add(UnAddedBookShelfList book) {
        UnAddedBookShelfManager.save(book);
    }
}
