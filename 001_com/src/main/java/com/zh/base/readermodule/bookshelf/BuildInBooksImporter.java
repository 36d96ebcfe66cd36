/*
 * Builds built-in shelf records from either the server's answer or a raw resource. Both go through
 * parse, which reuses BookShelfSync.fromJson and forces the built-in book type. importBooks only
 * hands the parsed list to the listener. importDefault stores the shipped list directly, without
 * overwriting books already on the shelf.
 */
package com.zh.base.readermodule.bookshelf;

import android.content.Context;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.util.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The books a new user's shelf starts with (book type 1): the server's list (/book/buildin), or
 * the list shipped with the app (res/raw/main_buildin_books.json) when the server has none.
 */
public class BuildInBooksImporter {
    /** Book type of a built-in book. */
    private static final int BOOK_TYPE_BUILD_IN = 1;

    public interface ImportListener {
        void onStart();

        /** The server's built-in books, not stored yet. */
        void onImported(List<BookShelfList> bookShelfLists);

        void onFailed();
    }

    /**
     * Fetches the server's built-in books; the listener is called on the main thread.
     */
    public static void importBooks(final ImportListener listener) {
        // onStart runs synchronously on the caller's thread, before the request is queued.
        listener.onStart();
        new ApiRequest().setUrl(ApiUrls.getBuildInBooksUrl()).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A reply without a dt array gives an empty list, not onFailed.
                listener.onImported(parse(data.optJSONArray("dt")));
            }

            @Override
            public void onFailure() {
                listener.onFailed();
            }
        });
    }

    /**
     * Puts the shipped built-in books on the local shelf (those not on it yet).
     */
    public static void importDefault(Context context) {
        // Runs on the calling thread and reads the whole resource into one string before parsing.
        InputStream in = context.getResources().openRawResource(R.raw.main_buildin_books);
        try {
            // The array is parsed in full before any insert, so malformed JSON stores nothing.
            // insert leaves books already on the shelf untouched, so a repeated import adds no
            // duplicates.
            for (BookShelfList book : parse(new JSONArray(IOUtils.toString(in, "UTF-8")))) {
                BookShelfManager.insert(book);
            }
        } catch (IOException | JSONException e) {
            Logger.e("BuildInBooksImporter", "importDefault: " + e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static List<BookShelfList> parse(JSONArray records) {
        List<BookShelfList> books = new ArrayList<>();
        for (int i = 0; records != null && i < records.length(); i++) {
            BookShelfList book = BookShelfSync.fromJson(records.optJSONObject(i));
            // No read time of its own: the account's record of the book, if any, is newer.
            book.setBookType(BOOK_TYPE_BUILD_IN);
            books.add(book);
        }
        return books;
    }
}
