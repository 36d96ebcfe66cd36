/*
 * Turns a KOT path into the open chapter and the book model the reader needs, both computed once
 * in the constructor.
 */
package com.free.hot.kernel.book.doc.kot;

import com.free.hot.kernel.book.BookLocation;
import com.free.hot.kernel.book.doc.model.NetBookModel;
import com.free.hot.kernel.document.kot.book.KotBook;
import com.free.hot.kernel.document.kot.chapter.Chapter;
import com.free.hot.kernel.document.kot.chapter.ChapterInfo;
import com.free.hot.kernel.file.FileNames;
import com.free.hot.kernel.file.FilePath;

/**
 * Reads what a KOT path says: "book.kot|chapterId" is chapter chapterId (its index when numeric)
 * of the book named by the archive.
 */
public class KotParser {
    private final KotBook book;
    private final NetBookModel model;

    public KotParser(String path) {
        FilePath fp = FilePath.parse(path);
        String bookId = BookLocation.parse(path).id;
        // A path without "|" opens chapter "0".
        String chapterId = fp.isInArchive() ? fp.entry : "0";
        int index = 0;
        try {
            // A non-numeric chapter id keeps index 0: "123.kot|abc" gives chapter "abc" at index
            // 0, while "123.kot|17" gives index 17.
            index = Integer.parseInt(chapterId);
        } catch (NumberFormatException e) {
        }
        // The chapter id also serves as the chapter's title.
        book = new KotBook(new ChapterInfo(bookId, chapterId), new Chapter(index, chapterId));
        // The model's name is the archive's file name, for example "123.kot".
        model = new NetBookModel(bookId, FileNames.getName(fp.isInArchive() ? fp.archive : path));
    }

    public KotBook getBook() {
        return book;
    }

    public NetBookModel getBookModel() {
        return model;
    }
}
