/*
 * Removes a book's chapter files from both reader folders, each named as a dot plus the id (".123"
 * for id "123"); deleteQuietly skips missing ones.
 */
package com.free.hot.kernel.book;

import com.zh.base.readermodule.ReaderPaths;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * The chapter files kept for a book in the reader's storage.
 */
public class BookCache {

    /** Deletes the stored chapters of book id. */
    public static void delete(String id) {
        FileUtils.deleteQuietly(new File(ReaderPaths.FILES_DIR, "." + id));
        FileUtils.deleteQuietly(new File(ReaderPaths.CHAPTER_DIR, "." + id));
    }
}
