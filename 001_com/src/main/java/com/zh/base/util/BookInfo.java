/*
 * A generic four-field holder: each type parameter is free, and the public fields are final, so a
 * BookInfo never changes which objects it holds.
 */
package com.zh.base.util;

/**
 * The few facts BookOpener carries about a book it reopens: name, cover URL, author and the
 * chapter to open.
 */
public class BookInfo<A, B, C, D> {
    public final A bookName;
    public final B iconUrl;
    public final C author;
    public final D chapterIndex;

    public BookInfo(A bookName, B iconUrl, C author, D chapterIndex) {
        this.bookName = bookName;
        this.iconUrl = iconUrl;
        this.author = author;
        this.chapterIndex = chapterIndex;
    }
}
