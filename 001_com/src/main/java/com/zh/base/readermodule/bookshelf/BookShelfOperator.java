/*
 * Single-book shelf operations for the reader, built on BookShelfManager and BookShelfSync.
 * loadBooks downloads the whole server shelf and keeps only the requested books locally. saveBook
 * writes locally at once and then uploads on a background thread. Both call onStart synchronously
 * on the caller's thread, before any work starts.
 */
package com.zh.base.readermodule.bookshelf;


import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-book shelf work for the reader: refresh some books from the server's shelf, save a book
 * here and on the server. Callbacks are called on the main thread.
 */
public class BookShelfOperator {
    private static BookShelfOperator instance;

    public interface LoadCallback {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public interface SaveCallback {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    /**
     * Lazy singleton; the object holds no state of its own.
     */
    public static synchronized BookShelfOperator getInstance() {
        if (instance == null) {
            instance = new BookShelfOperator();
        }
        return instance;
    }

    /**
     * Stores the server's records of these books on the local shelf.
     */
    public void loadBooks(final long[] bookIds, final LoadCallback callback) {
        callback.onStart();
        new ApiRequest().setUrl(ApiUrls.getShelfUrl()).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The server returns the whole shelf, and each record is kept only if its id is in
                // bookIds. For example, ids {5, 9} against records 5, 7 and 9 saves 5 and 9. Ids
                // the server lacks are skipped without error, and onSuccess still follows.
                JSONArray records = data.optJSONArray("dt");
                for (int i = 0; records != null && i < records.length(); i++) {
                    BookShelfList book = BookShelfSync.fromJson(records.optJSONObject(i));
                    for (long id : bookIds) {
                        if (book.getBookId() == id) {
                            BookShelfManager.save(book);
                        }
                    }
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Saves the book on the local shelf, then on the server's.
     */
    public void saveBook(BookShelfList book, final SaveCallback callback) {
        callback.onStart();
        // The local save is not undone when the upload fails, so onFailure means only the server's
        // copy is behind.
        BookShelfManager.save(book);
        // add is true, so the server puts the book on its shelf if it is missing there.
        BookShelfSync.getInstance().send(book, true, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
