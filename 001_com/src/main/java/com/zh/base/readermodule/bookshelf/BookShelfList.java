/*
 * Extends ShelfRecord with what the shelf displays, and merges a newer record of the same book in
 * takeOver. In that merge, strings and the Boolean count as unset when null, and bookType when 0.
 * Unset fields keep their old value, while isOffline is always copied. describe() adds author,
 * chapterName and isOffline to ShelfRecord's text.
 */
package com.zh.base.readermodule.bookshelf;

/**
 * A book on the user's shelf (LitePal table BookShelfList, one row per book): the reading state of
 * ShelfRecord plus what the shelf shows about the book, its chapter info and the red-dot flag for
 * new chapters.
 */
public class BookShelfList extends ShelfRecord {
    private String author;
    /** Title of the chapter being read. */
    private String chapterName;
    /** Title of the book's latest chapter. */
    private String chapterEndingName;
    private String bookTag;
    /** 1 for a built-in book. */
    private int bookType;
    /** Name of a bundled cover image, for books without a cover URL. */
    private String bookIconRes;
    /** 1: saved while offline, not yet synced to the server. */
    private int isOffline;
    /** New chapters since the last read; null when a record does not say. */
    private Boolean update;

    /**
     * Takes over a newer record of the same book: the reading state as ShelfRecord does, the
     * offline flag always, and the rest only where the record has it.
     */
    void takeOver(BookShelfList book) {
        // Merges ShelfRecord's own fields first; the lines below only touch this class's fields.
        super.takeOver(book);
        // Copied even when 0, so a newer synced record clears the offline flag.
        isOffline = book.isOffline;
        if (book.author != null) {
            author = book.author;
        }
        if (book.chapterName != null) {
            chapterName = book.chapterName;
        }
        if (book.chapterEndingName != null) {
            chapterEndingName = book.chapterEndingName;
        }
        if (book.bookTag != null) {
            bookTag = book.bookTag;
        }
        // 0 stands for unset, so takeOver can never change bookType back to 0; for example, stored
        // 1 with incoming 0 stays 1.
        if (book.bookType != 0) {
            bookType = book.bookType;
        }
        if (book.bookIconRes != null) {
            bookIconRes = book.bookIconRes;
        }
        // A null update means the record does not say, and the old value is kept; for example,
        // stored true with incoming null stays true.
        if (book.update != null) {
            update = book.update;
        }
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterEndingName() {
        return chapterEndingName;
    }

    public void setChapterEndingName(String chapterEndingName) {
        this.chapterEndingName = chapterEndingName;
    }

    public String getBookTag() {
        return bookTag;
    }

    public void setBookTag(String bookTag) {
        this.bookTag = bookTag;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getBookIconRes() {
        return bookIconRes;
    }

    public void setBookIconRes(String bookIconRes) {
        this.bookIconRes = bookIconRes;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isUpdate() {
        // Null reads as false, and the null check avoids unboxing a null Boolean.
        return update != null && update;
    }

    /**
     * Takes a primitive, so once the field is set this setter cannot put it back to null.
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    String describe() {
        return super.describe() + ", author=" + author + ", chapterName=" + chapterName + ", isOffline=" + isOffline;
    }
}
