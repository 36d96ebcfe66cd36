package com.zh.base.readermodule.bookshelf;

/**
 * A book read but not added to the shelf, with its reading position (LitePal table
 * UnAddedBookShelfList, one row per book).
 */
public class UnAddedBookShelfList extends ShelfRecord {
}
