// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The user's shelf (/shelf/list, POST /shelf/save, POST /shelf/delete; kept in memory per user,
 * an unknown or empty token sharing one anonymous shelf), the chapter info of shelf books
 * (/book/chapterinfo), the hot searches (/search/hot) and the built-in books of a new shelf
 * (/book/buildin), over the books of books.json and the lists of shelf.json.
 */
public class ShelfHandlers {
    private final Map<Long, JsonObject> books = new HashMap<>();
    private final Map<String, Map<Long, JsonObject>> shelves = new HashMap<>();
    private final Set<Long> finished = new HashSet<>();
    private LocalServer server;
    private JsonObject lists;

    public void register(LocalServer server) {
        this.server = server;
        for (JsonElement book : server.data().array("books.json")) {
            books.put(book.getAsJsonObject().get("bkid").getAsLong(), book.getAsJsonObject());
        }
        lists = server.data().object("shelf.json");
        for (JsonElement id : lists.getAsJsonArray("finished")) {
            finished.add(id.getAsLong());
        }
        server.route("/shelf/list", this::list);
        server.route("/shelf/save", this::save);
        server.route("/shelf/delete", this::delete);
        server.route("/book/chapterinfo", this::chapterInfo);
        server.route("/search/hot", this::hotSearch);
        server.route("/book/buildin", this::buildIn);
    }

    /** The shelf of the token's user (records by book id, in the order they were added). */
    private Map<Long, JsonObject> shelf(Request request) {
        Users.User user = server.users().byToken(request.token());
        String key = user == null ? "" : String.valueOf(user.id);
        synchronized (shelves) {
            Map<Long, JsonObject> shelf = shelves.get(key);
            if (shelf == null) {
                shelf = new LinkedHashMap<>();
                shelves.put(key, shelf);
            }
            return shelf;
        }
    }

    private Object list(Request request) {
        Map<Long, JsonObject> shelf = shelf(request);
        synchronized (shelf) {
            JsonArray records = new JsonArray();
            for (JsonObject record : shelf.values()) {
                records.add(record);
            }
            return LocalServer.ok(records);
        }
    }

    /**
     * Stores the records of "books"; with "add" 0 only those of books already on the shelf. A
     * record read ("rt") earlier than the stored one is not stored.
     */
    private Object save(Request request) {
        JsonElement records = request.json().get("books");
        if (records == null || !records.isJsonArray()) {
            return LocalServer.error("no books");
        }
        boolean add = request.number("add", 1) == 1;
        Map<Long, JsonObject> shelf = shelf(request);
        synchronized (shelf) {
            for (JsonElement record : records.getAsJsonArray()) {
                long id = record.getAsJsonObject().get("bkid").getAsLong();
                JsonObject stored = shelf.get(id);
                if (stored == null ? add : readTime(stored) <= readTime(record.getAsJsonObject())) {
                    shelf.put(id, record.getAsJsonObject());
                }
            }
        }
        return LocalServer.ok(null);
    }

    private static long readTime(JsonObject record) {
        return record.has("rt") ? record.get("rt").getAsLong() : 0;
    }

    private Object delete(Request request) {
        JsonElement ids = request.json().get("bids");
        if (ids == null || !ids.isJsonArray()) {
            return LocalServer.error("no bids");
        }
        Map<Long, JsonObject> shelf = shelf(request);
        synchronized (shelf) {
            for (JsonElement id : ids.getAsJsonArray()) {
                shelf.remove(id.getAsLong());
            }
        }
        return LocalServer.ok(null);
    }

    /**
     * For each known id of "ids" (";"-separated): "vlun" the latest chapter's name, "lrbon" its
     * number, "tag" 完结 (finished) or 连载 (still being written), "vct" the chapter count.
     */
    private Object chapterInfo(Request request) {
        JsonArray infos = new JsonArray();
        for (String id : request.param("ids", "").split(";")) {
            JsonObject book = id.trim().isEmpty() ? null : books.get(Long.parseLong(id.trim()));
            if (book == null) {
                continue;
            }
            JsonArray chapters = book.getAsJsonArray("chapters");
            JsonObject info = new JsonObject();
            info.add("bkid", book.get("bkid"));
            info.add("vlun", chapters.get(chapters.size() - 1).getAsJsonObject().get("na"));
            info.addProperty("lrbon", String.valueOf(chapters.size()));
            info.addProperty("tag", finished.contains(book.get("bkid").getAsLong()) ? "完结" : "连载");
            info.addProperty("vct", chapters.size());
            infos.add(info);
        }
        return LocalServer.ok(infos);
    }

    private Object hotSearch(Request request) {
        JsonArray hot = new JsonArray();
        for (JsonElement name : lists.getAsJsonArray("hot")) {
            JsonObject item = new JsonObject();
            item.add("bn", name);
            hot.add(item);
        }
        return LocalServer.ok(hot);
    }

    /** The built-in books as shelf records, at their first chapter. */
    private Object buildIn(Request request) {
        JsonArray records = new JsonArray();
        for (JsonElement id : lists.getAsJsonArray("buildin")) {
            JsonObject book = books.get(id.getAsLong());
            JsonArray chapters = book.getAsJsonArray("chapters");
            JsonObject record = new JsonObject();
            for (String field : new String[]{"bkid", "bn", "au", "ic"}) {
                record.add(field, book.get(field));
            }
            record.addProperty("ci", 1);
            record.add("cn", chapters.get(0).getAsJsonObject().get("na"));
            record.addProperty("cs", chapters.size());
            records.add(record);
        }
        return LocalServer.ok(records);
    }
}
