/*
 * Fetches a book's chapter list from the catalogue URL, turns the JSON into BookEntry objects,
 * saves it and hands it to every registered listener. If the request fails or the body cannot be
 * parsed, load falls back to the chapters stored for the book. deliver is the one place that
 * updates the in-memory map and notifies, so getCatalogue returns what listeners last heard for
 * that book.
 */
package com.zalratec.app.catalogue;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.zalratec.app.api.UrlBuilder;
import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.catalog.CatalogueStore;
import com.zh.base.readermodule.chapter.BookChapterStore;
import com.zh.base.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A book's chapter list (catalogue): loaded from the server, kept in memory and in the reader's
 * storage (CatalogueStore), and handed to the listeners. Without an answer from the server the
 * stored list is handed on.
 */
public class CatalogueManager {

    public interface CatalogueListener {
        void onCatalogueLoaded(long bookId, List<BookEntry> catalogue);
    }

    private static CatalogueManager instance;

    /**
     * Copy-on-write, so a listener may remove itself inside onCatalogueLoaded without breaking the
     * loop in deliver.
     */
    private final List<CatalogueListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by book id and holding the very list object that was delivered; each delivery replaces
     * the entry.
     */
    private final Map<Long, List<BookEntry>> catalogues = new HashMap<>();

    public static synchronized CatalogueManager getInstance() {
        if (instance == null) {
            instance = new CatalogueManager();
        }
        return instance;
    }

    public void addListener(CatalogueListener listener) {
        // Duplicates are ignored, so a listener hears each delivery once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CatalogueListener listener) {
        listeners.remove(listener);
    }

    /** The list loaded last for bookId (chapter n at position n - 1), or null. */
    public List<BookEntry> getCatalogue(long bookId) {
        return catalogues.get(bookId);
    }

    /** Loads the chapter list of bookId; the listeners hear of it on the main thread. */
    public void load(final long bookId) {
        HttpRequest.get(UrlBuilder.buildCatalogueUrl(bookId), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String body) {
                super.onSuccess(body);
                // null means the body was not a usable answer, so the stored chapters are used
                // instead.
                List<BookEntry> list = parse(bookId, body);
                if (list == null) {
                    loadStored(bookId);
                    return;
                }
                // Saved before delivery, so the stored copy is already current when listeners run.
                CatalogueStore.save(bookId, list);
                deliver(bookId, list);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Logger.e("CatalogueManager", "load " + bookId + ": " + errorCode + " " + msg);
                loadStored(bookId);
            }
        });
    }

    private void loadStored(long bookId) {
        List<BookEntry> stored = BookChapterStore.loadChapters((int) bookId);
        // With nothing stored, listeners hear nothing and the cached list stays as it was.
        if (stored != null) {
            deliver(bookId, stored);
        }
    }

    private void deliver(long bookId, List<BookEntry> list) {
        // Cached before notifying, so a listener that calls getCatalogue from its callback sees
        // this list.
        catalogues.put(bookId, list);
        for (CatalogueListener listener : listeners) {
            listener.onCatalogueLoaded(bookId, list);
        }
    }

    /** {"st":1,"dt":[{"idx":1,"na":"title"},...]} as entries, or null when it is not that. */
    private static List<BookEntry> parse(long bookId, String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.optJSONArray("dt");
            // The body is rejected as a whole unless st is 1 and dt is an array. An empty dt gives
            // an empty list, which is saved and delivered like any other.
            if (json.optInt("st") != 1 || array == null) {
                return null;
            }
            List<BookEntry> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws JSONException, which rejects the whole list rather
                // than skipping that element.
                JSONObject item = array.getJSONObject(i);
                BookEntry entry = new BookEntry();
                // A missing idx falls back to the position: the third element without idx gets 3.
                entry.index = item.optInt("idx", i + 1);
                entry.title = item.optString("na");
                list.add(entry);
            }
            return list;
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }
}
