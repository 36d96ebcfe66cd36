/*
 * Static LitePal queries on BookmarkTO rows. The triple bookId, chapterIndex and txtPos serves as
 * a bookmark's identity, both for deleting and for the duplicate check that saveBookmark runs
 * before writing.
 */
package com.zh.base.readermodule.storage;

import com.zh.base.module.BookmarkTO;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BookmarkDao {

    public static List<BookmarkTO> findBookmarks(long bookId) {
        // Newest first, and a null result becomes an empty list so callers can iterate without a
        // check.
        List<BookmarkTO> bookmarks = DataSupport.where("bookId = ?", String.valueOf(bookId)).order("time desc").find(BookmarkTO.class);
        if (bookmarks == null) {
            return new ArrayList<>();
        } else {
            return bookmarks;
        }
    }

    public static void deleteBookmarks(long bookId) {
        DataSupport.deleteAll(BookmarkTO.class, "bookId = ?", String.valueOf(bookId));
    }

    public static void deleteBookmark(BookmarkTO bookmark) {
        // Removes every row matching the triple, so any duplicates go as well.
        DataSupport.deleteAll(BookmarkTO.class, "bookId = ? and chapterIndex = ? and txtPos = ?", String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterIndex), String.valueOf(bookmark.txtPos));
    }

    //保存Bookmark，存在的不再保存
    public static boolean saveBookmark(BookmarkTO bookmark) {
        // A null bookmark counts as success with nothing written.
        if (bookmark == null) {
            return true;
        }

        // A false return therefore means either a duplicate or a failed save.
        if (bookmarkExists(bookmark)) {
            return false;
        }

        return bookmark.save();
    }

    public static boolean bookmarkExists(BookmarkTO bookmark) {
        // A null bookmark falls through to true, which saveBookmark never reaches because it
        // returns earlier for null.
        if (bookmark != null) {
            List<BookmarkTO> list = DataSupport.where("bookId = ? and chapterIndex = ? and txtPos = ?", String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterIndex), String.valueOf(bookmark.txtPos)).find(BookmarkTO.class);
            if (list == null || list.size() == 0) {
                return false;
            }
        }

        return true;
    }

}
