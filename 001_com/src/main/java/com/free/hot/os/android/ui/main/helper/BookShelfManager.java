/*
 * Classifies a book path by where it lives. Paths outside ReaderPaths.FILES_DIR are local files.
 * Inside it, the parent folder name minus its first character is parsed as a book id and passed to
 * BookTypeChecker. The context passed to getInstance is ignored, and every caller shares one
 * stateless instance.
 */
package com.free.hot.os.android.ui.main.helper;

import android.content.Context;

import com.zh.base.readermodule.ReaderPaths;
import com.zh.source.special.chapter.BookTypeChecker;

import java.io.File;

/**
 * What kind of book the reader is opened on, from its path: 2 a book of the reader's own storage
 * (read chapter by chapter from the server; also when no path is given), 3 such a book scraped
 * from an outside site, 1 a local file.
 */
public class BookShelfManager {
    private static final BookShelfManager instance = new BookShelfManager();

    public static BookShelfManager getInstance(Context context) {
        return instance;
    }

    public int getBookType(String path) {
        if (path == null || path.length() == 0) {
            return 2;
        }
        if (!path.startsWith(ReaderPaths.FILES_DIR)) {
            return 1;
        }
        // FILES_DIR/.{id}/.{id}_{n}.txt
        String dir = new File(path).getParentFile().getName();
        try {
            // A parent name that does not parse as a number after its first character falls back
            // to 2.
            return BookTypeChecker.isSpecialBook(Long.parseLong(dir.substring(1))) ? 3 : 2;
        } catch (NumberFormatException e) {
            return 2;
        }
    }
}
