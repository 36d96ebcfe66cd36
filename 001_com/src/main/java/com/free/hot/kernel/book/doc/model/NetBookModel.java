/*
 * Immutable pair of a book id and a file name, built by KotParser from a KOT path.
 */
package com.free.hot.kernel.book.doc.model;

/**
 * The online book a KOT document belongs to, as the cloud sync needs it.
 */
public class NetBookModel {
    public final String bookId;
    public final String name;

    public NetBookModel(String bookId, String name) {
        this.bookId = bookId;
        this.name = name;
    }
}
