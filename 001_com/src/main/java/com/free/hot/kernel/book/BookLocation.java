/*
 * Derives a book id from a document path.
 */
package com.free.hot.kernel.book;

import com.free.hot.kernel.file.FileNames;
import com.free.hot.kernel.file.FilePath;

/**
 * The book a book key (a document path) belongs to: id is the name of the book's file (of the
 * archive for an entry) without its extension.
 */
public class BookLocation {
    public String id;

    public static BookLocation parse(String bookKey) {
        BookLocation loc = new BookLocation();
        FilePath fp = FilePath.parse(bookKey);
        // For example, "/sd/123.kot|5" uses the archive "/sd/123.kot" and gives id "123"; a null
        // key gives id "".
        String name = FileNames.getName(fp == null ? "" : fp.isInArchive() ? fp.archive : fp.entry);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with a dot, such as ".abc", whole.
        loc.id = dot > 0 ? name.substring(0, dot) : name;
        return loc;
    }
}
