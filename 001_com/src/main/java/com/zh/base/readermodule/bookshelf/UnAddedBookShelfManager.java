/*
 * Keeps one row per book id in the UnAddedBookShelfList table through LitePal. save finds the row
 * by bookId and either inserts the incoming record or merges it into the stored row with
 * ShelfRecord.takeOver.
 */
package com.zh.base.readermodule.bookshelf;

import org.litepal.crud.DataSupport;

/**
 * The store of books read but not on the shelf: the UnAddedBookShelfList table, one row per book
 * id.
 */
public class UnAddedBookShelfManager {

    /** The stored record, or null when the book has none. */
    public static UnAddedBookShelfList getById(long bookId) {
        return DataSupport.where("bookId = ?", String.valueOf(bookId)).findFirst(UnAddedBookShelfList.class);
    }

    /**
     * Saves a book's reading state: a new book gets a row; for a stored book the record's position
     * replaces the stored one and what the record leaves empty is kept.
     */
    public static void save(UnAddedBookShelfList book) {
        // Without this lookup, a second save of the same book would add a second row.
        UnAddedBookShelfList stored = getById(book.getBookId());
        if (stored == null) {
            book.save();
        } else {
            stored.takeOver(book);
            stored.save();
        }
    }
}
