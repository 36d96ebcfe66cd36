/*
 * Talks to the server's shelf endpoints over OkHttp and reconciles the answers with
 * BookShelfManager. sync fetches the list asynchronously; merge then runs on OkHttp's callback
 * thread and does its blocking upload before onSuccess is posted. Single-book uploads run syncBook
 * on a fresh thread, and every result reaches callers through mainHandler. toJson and fromJson
 * define the record keys used in both directions.
 */
package com.zh.base.readermodule.bookshelf;

import android.os.Handler;
import android.os.Looper;

import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.net.CommonParams;
import com.zh.base.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the local shelf (BookShelfManager) and the user's shelf on the server (/shelf/list,
 * /shelf/save, /shelf/delete) in step. Callbacks are called on the main thread.
 */
public class BookShelfSync {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static BookShelfSync instance;

    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread, whatever
     * thread the network answer arrived on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SyncCallback {
        void onStart();

        /** The shelf after the sync. */
        void onSuccess(List<BookShelfList> bookShelfLists);

        /** The server could not be reached or refused; the local shelf is unchanged. */
        void onFailed();
    }

    public interface DeleteCallback {
        void onDeleteStart();

        void onDeleteSuccess();

        void onDeleteFailed();
    }

    public interface SyncSuccessListener {
        void onSyncSuccess();
    }

    public interface SyncFailListener {
        void onSyncFail();
    }

    public static synchronized BookShelfSync getInstance() {
        if (instance == null) {
            instance = new BookShelfSync();
        }
        return instance;
    }

    public boolean isOnShelf(long bookId) {
        return BookShelfManager.isOnShelf(bookId);
    }

    /**
     * Two-way sync: the server's books that are new here, or were read later there, are stored
     * locally (a grown chapter count sets the book's update dot); local books the server lacks, or
     * read later here, are sent to it.
     */
    public void sync(final SyncCallback callback) {
        // onStart runs on the caller's thread before the request is queued.
        callback.onStart();
        HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(ApiUrls.getShelfUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("BookShelfSync", "sync: " + e);
                postFailed(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is parsed before the status is checked, so a non-JSON error page
                    // ends in the catch block and still reports onFailed.
                    JSONObject reply = new JSONObject(response.body().string());
                    // An HTTP success code and st == 1 are both required; any other st, or a
                    // missing one (optInt gives 0), counts as failure.
                    if (!response.isSuccessful() || reply.optInt("st") != 1) {
                        postFailed(callback);
                        return;
                    }
                    // merge runs here on OkHttp's worker thread, including its blocking upload, so
                    // onSuccess waits until that upload returns.
                    merge(reply.optJSONArray("dt"));
                    // Read after merge, so the list handed to onSuccess includes the server's
                    // books, ordered newest read first.
                    final List<BookShelfList> books = BookShelfManager.getAll();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(books);
                        }
                    });
                } catch (IOException | JSONException e) {
                    Logger.e("BookShelfSync", "sync: " + e);
                    postFailed(callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Works in two passes. First, each server record is stored locally when the local row is
     * missing or has an older readTimeMillis. Second, every local row the server did not list, or
     * read later than the server's copy, is uploaded in one batch. Example: server rt 200 against
     * local rt 100 saves locally; rt 200 is carried over, so the second pass finds the two equal
     * and sends nothing. Local rt 300 against server rt 200 is kept and uploaded. Equal times do
     * neither.
     */
    private void merge(JSONArray remote) throws IOException, JSONException {
        Map<Long, BookShelfList> remoteBooks = new HashMap<>();
        for (int i = 0; remote != null && i < remote.length(); i++) {
            BookShelfList book = fromJson(remote.getJSONObject(i));
            remoteBooks.put(book.getBookId(), book);
            BookShelfList local = BookShelfManager.getById(book.getBookId());
            // local is fetched before this save, so the chapter comparison below still sees the
            // old count.
            if (local == null || book.getReadTimeMillis() > local.getReadTimeMillis()) {
                BookShelfManager.save(book);
            }
            // Example: 50 chapters stored and 52 on the server sets the dot. A stored count of 0
            // means unknown and never sets it. An equal or smaller server count leaves the flag as
            // it is.
            if (local != null && local.getChapterSum() > 0 && book.getChapterSum() > local.getChapterSum()) {
                // A bare record with only the id and the flag, so update changes nothing else on
                // the row.
                BookShelfList update = new BookShelfList();
                update.setBookId(book.getBookId());
                update.setUpdate(true);
                BookShelfManager.update(update);
            }
        }
        List<BookShelfList> toSend = new ArrayList<>();
        // The table is read again after the first pass, so rows just saved from the server match
        // their own record and are skipped.
        for (BookShelfList local : BookShelfManager.getAll()) {
            BookShelfList known = remoteBooks.get(local.getBookId());
            if (known == null || local.getReadTimeMillis() > known.getReadTimeMillis()) {
                toSend.add(local);
            }
        }
        if (!toSend.isEmpty()) {
            // add is true, so books known only locally are added to the server's shelf.
            save(toSend, true);
        }
    }

    /**
     * Sends one book to the server, waiting for the answer (not on the main thread).
     *
     * @param add true to add it to the server's shelf when it is not there; false only updates it
     * @return whether the server stored it
     */
    public boolean syncBook(BookShelfList book, boolean add) {
        List<BookShelfList> books = new ArrayList<>();
        books.add(book);
        try {
            // Network and parse errors become false instead of escaping, so callers only branch on
            // the result.
            return save(books, add);
        } catch (IOException | JSONException e) {
            Logger.e("BookShelfSync", "syncBook: " + e);
            return false;
        }
    }

    /**
     * Sends one book's reading state to the server in the background; the listener (may be null)
     * hears of success.
     */
    public void update(BookShelfList book, final SyncSuccessListener listener, boolean add) {
        send(book, add, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSyncSuccess();
                }
            }
        }, null);
    }

    /**
     * As above; the listener (may be null) hears of failure.
     */
    public void update(BookShelfList book, final SyncFailListener listener, boolean add) {
        send(book, add, null, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSyncFail();
                }
            }
        });
    }

    /**
     * Each call starts its own thread because syncBook blocks on the network. Exactly one of the
     * two Runnables is chosen and posted to the main thread, and a null one means that outcome is
     * dropped. The update overloads rely on this by passing null for the outcome they do not
     * report.
     */
    void send(final BookShelfList book, final boolean add, final Runnable onSuccess, final Runnable onFail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result = syncBook(book, add) ? onSuccess : onFail;
                if (result != null) {
                    mainHandler.post(result);
                }
            }
        }).start();
    }

    /**
     * Takes the books off the server's shelf, then off the local one.
     */
    public void deleteBooks(final long[] bookIds, final DeleteCallback callback) {
        // onDeleteStart runs on the caller's thread. Building the body can fail only with
        // JSONException, which is reported the same way as a network error.
        callback.onDeleteStart();
        try {
            JSONObject body = new JSONObject();
            CommonParams.append(body);
            JSONArray ids = new JSONArray();
            for (long id : bookIds) {
                ids.put(id);
            }
            body.put("bids", ids);
            Request request = new Request.Builder().url(ApiUrls.getShelfDeleteUrl()).post(RequestBody.create(JSON, body.toString())).build();
            HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postDeleteFailed(callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Local rows are deleted only after an HTTP success and st == 1; on any
                        // other answer the books stay on the shelf here.
                        if (response.isSuccessful() && new JSONObject(response.body().string()).optInt("st") == 1) {
                            for (long id : bookIds) {
                                BookShelfManager.delete(id);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDeleteSuccess();
                                }
                            });
                            // finally still closes the response before this return, and skipping
                            // postDeleteFailed below depends on this return.
                            return;
                        }
                    } catch (IOException | JSONException e) {
                        Logger.e("BookShelfSync", "deleteBooks: " + e);
                    } finally {
                        response.close();
                    }
                    postDeleteFailed(callback);
                }
            });
        } catch (JSONException e) {
            postDeleteFailed(callback);
        }
    }

    /** POST /shelf/save, waiting for the answer. */
    private boolean save(List<BookShelfList> books, boolean add) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        CommonParams.append(body);
        JSONArray records = new JSONArray();
        for (BookShelfList book : books) {
            records.put(toJson(book));
        }
        body.put("books", records);
        body.put("add", add ? 1 : 0);
        Request request = new Request.Builder().url(ApiUrls.getShelfSaveUrl()).post(RequestBody.create(JSON, body.toString())).build();
        // execute blocks until the reply arrives, so this runs off the main thread, as it does on
        // sync's callback thread and on send's thread.
        Response response = HttpManager.getInstance().getOkHttpClient().newCall(request).execute();
        try {
            // Returns true only for an HTTP success code and st == 1. A JSONException from
            // parsing, or an IOException from reading the body, propagates to the caller.
            return response.isSuccessful() && new JSONObject(response.body().string()).optInt("st") == 1;
        } finally {
            response.close();
        }
    }

    private void postFailed(final SyncCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }

    private void postDeleteFailed(final DeleteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeleteFailed();
            }
        });
    }

    /** A shelf record as the server has it. */
    static JSONObject toJson(BookShelfList book) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("bkid", book.getBookId());
        record.put("bn", book.getBookname());
        record.put("au", book.getAuthor());
        record.put("ic", book.getBookIconUrl());
        record.put("ci", book.getChapterIndex());
        record.put("cn", book.getChapterName());
        record.put("cs", book.getChapterSum());
        record.put("tp", book.getTxtpos());
        record.put("rt", book.getReadTimeMillis());
        return record;
    }

    /** A shelf record from the server (or the shipped built-in list, which may name a bundled cover "ir" and a type "bt"). */
    static BookShelfList fromJson(JSONObject record) {
        // Missing numeric keys come back as 0 and missing text keys as null, so a record that
        // leaves a field out carries no value for it into BookShelfManager.save.
        BookShelfList book = new BookShelfList();
        book.setBookId(record.optLong("bkid"));
        book.setBookname(record.optString("bn", null));
        book.setAuthor(record.optString("au", null));
        book.setBookIconUrl(record.optString("ic", null));
        book.setBookIconRes(record.optString("ir", null));
        // A missing bt gives 0; BuildInBooksImporter overwrites it with 1 after parsing.
        book.setBookType(record.optInt("bt"));
        book.setChapterIndex(record.optInt("ci"));
        book.setChapterName(record.optString("cn", null));
        book.setChapterSum(record.optInt("cs"));
        // Unknown until the chapter info fills it (BookShelfPage asks for books whose ending is "").
        book.setChapterEndingName("");
        book.setTxtpos(record.optLong("tp"));
        book.setReadTimeMillis(record.optLong("rt"));
        return book;
    }
}
