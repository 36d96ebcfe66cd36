/*
 * Serializes a book's chapter list with Java object serialization to a file whose path getPath
 * builds from the book id. BookChapterStore reads the file back through the same getPath, so the
 * two stay in step.
 */
package com.zh.base.readermodule.catalog;

import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.util.FileUtils;
import com.zh.base.util.IoUtils;
import com.zh.base.util.Logger;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A book's chapter list, kept as one file under ReaderPaths.CATALOGUE_DIR.
 */
public class CatalogueStore {

    public static String getPath(long bookId) {
        return ReaderPaths.CATALOGUE_DIR + "/" + ReaderPaths.getInstance().getFileName(bookId);
    }

    public static void save(long bookId, List<BookEntry> list) {
        ObjectOutputStream out = null;
        try {
            FileUtils.createFile(getPath(bookId));
            out = new ObjectOutputStream(new FileOutputStream(getPath(bookId)));
            // Copying into an ArrayList fixes the serialized collection type, whatever list the
            // caller passed; failures are only logged.
            out.writeObject(new ArrayList<>(list));
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
