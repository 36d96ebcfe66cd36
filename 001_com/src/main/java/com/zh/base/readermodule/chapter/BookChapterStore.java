/*
 * Deserializes the chapter list CatalogueStore wrote, finding the file through
 * CatalogueStore.getPath so both sides share one path rule.
 */
package com.zh.base.readermodule.chapter;

import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.catalog.CatalogueStore;
import com.zh.base.util.IoUtils;
import com.zh.base.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Reads back the chapter list of a scraped book that CatalogueStore saved.
 */
public class BookChapterStore {

    /** The saved chapter list, or null when none was saved or it cannot be read. */
    @SuppressWarnings("unchecked")
    public static List<BookEntry> loadChapters(int bookId) {
        // The int id widens to long for getPath, which gives the same path that save used for that
        // id.
        File file = new File(CatalogueStore.getPath(bookId));
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The cast is unchecked: only the outer object is read here, and element types are not
            // verified until the list is used.
            return (List<BookEntry>) in.readObject();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
