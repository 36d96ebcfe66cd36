/*
 * An eagerly created singleton with no state; contains answers from BookShelfManager.isOnShelf,
 * that is, whether the shelf table has a row with this bookId.
 */
package com.zh.base.readermodule.shelf;

import com.zh.base.readermodule.bookshelf.BookShelfManager;

/**
 * The reader's name for the shelf store; the work is BookShelfManager's. (It lives apart from
 * BookShelfManager's package because the two names differ only in case.)
 */
public class BookshelfManager {
    private static final BookshelfManager instance = new BookshelfManager();

    public static BookshelfManager getInstance() {
        return instance;
    }

    public boolean contains(long bookId) {
        return BookShelfManager.isOnShelf(bookId);
    }
}
