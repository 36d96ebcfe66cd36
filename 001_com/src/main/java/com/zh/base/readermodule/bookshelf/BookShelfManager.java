/*
 * Stores and reads shelf rows through LitePal's DataSupport, always matching on the bookId column.
 * save and insert look the book up first, so each id keeps a single row. update writes a partial
 * record onto the row with the same id, and the list queries sort by readTimeMillis descending.
 */
package com.zh.base.readermodule.bookshelf;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The local shelf store: the BookShelfList table, one row per book id. Syncing with the server is
 * BookShelfSync's job.
 */
public class BookShelfManager {

    /** The stored book, or null when it is not on the shelf. */
    public static BookShelfList getById(long bookId) {
        // findFirst gives null when nothing matches, and both isOnShelf and save rely on that.
        return DataSupport.where("bookId = ?", String.valueOf(bookId)).findFirst(BookShelfList.class);
    }

    public static BookShelfList getBookShelf(long bookId) {
        return getById(bookId);
    }

    public static boolean isOnShelf(long bookId) {
        return getById(bookId) != null;
    }

    /** All books on the shelf, the last read first. */
    public static List<BookShelfList> getAll() {
        return DataSupport.order("readTimeMillis desc").find(BookShelfList.class);
    }

    /** The books of one type (1 = built-in), the last read first. */
    public static List<BookShelfList> getByType(int bookType) {
        return DataSupport.where("bookType = ?", String.valueOf(bookType)).order("readTimeMillis desc").find(BookShelfList.class);
    }

    /**
     * Saves a book's reading state: a new book is added to the shelf; for a book already there
     * the record's position replaces the stored one and what the record leaves empty is kept.
     */
    public static void save(BookShelfList book) {
        // The lookup is what keeps one row per id: saving the incoming object directly would add a
        // second row for a book that is already stored.
        BookShelfList stored = getById(book.getBookId());
        if (stored == null) {
            book.save();
        } else {
            stored.takeOver(book);
            stored.save();
        }
    }

    /** Adds the book unless it is on the shelf already. */
    public static void insert(BookShelfList book) {
        if (!isOnShelf(book.getBookId())) {
            book.save();
        }
    }

    /**
     * Writes what the record carries (e.g. chapter info, the update flag) onto the stored book
     * with the same id; fields the record leaves at their initial values are not touched.
     */
    public static void update(BookShelfList book) {
        // updateAll matches on bookId rather than the row's own id, so the record need not have
        // been loaded from the table. BookShelfSync.merge uses this with a bare record that holds
        // only the id and the update flag.
        book.updateAll("bookId = ?", String.valueOf(book.getBookId()));
    }

    public static void updateBookShelf(BookShelfList book) {
        update(book);
    }

    /** Takes the book off the shelf. */
    public static void delete(long bookId) {
        DataSupport.deleteAll(BookShelfList.class, "bookId = ?", String.valueOf(bookId));
    }
}
