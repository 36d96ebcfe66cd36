// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book city (/bookcity, /bookcity/new: the modules of bookcity.json), the book lists
 * (/book/list: booklists.json, paged), a book's details (/book/detail) and its comments (POST
 * /book/comment, listed by /book/comment/list and shown on the web page
 * /BookDetail/comment/&lt;bookId&gt;), over the books of
 * books.json. A module item naming a book ("bkid") takes the book's name, author, cover and
 * summary unless it gives its own.
 */
public class BookCityHandlers {
    private final Map<Long, JsonObject> books = new HashMap<>();
    private final Map<Long, List<String>> comments = new HashMap<>();
    private JsonArray modules;
    private JsonObject lists;

    public void register(LocalServer server) {
        for (JsonElement book : server.data().array("books.json")) {
            books.put(book.getAsJsonObject().get("bkid").getAsLong(), book.getAsJsonObject());
        }
        modules = server.data().array("bookcity.json");
        for (JsonElement module : modules) {
            JsonObject moduleObject = module.getAsJsonObject();
            if (moduleObject.has("more")) {
                fill(moduleObject.getAsJsonObject("more"));
            }
            for (JsonElement item : moduleObject.getAsJsonArray("list")) {
                fill(item.getAsJsonObject());
            }
        }
        lists = server.data().object("booklists.json");
        server.route("/bookcity", request -> LocalServer.ok(modules));
        server.route("/bookcity/new", request -> LocalServer.ok(modules));
        server.route("/book/list", this::bookList);
        server.route("/book/detail", this::detail);
        server.route("/book/comment", this::comment);
        server.route("/BookDetail/comment/*", this::commentPage);
        server.route("/book/comment/list", this::commentList);
    }

    /** Gives a module item that names a book the book's fields it does not have. */
    private void fill(JsonObject item) {
        JsonObject book = item.has("bkid") ? books.get(item.get("bkid").getAsLong()) : null;
        if (book == null) {
            return;
        }
        for (String field : new String[]{"bn", "au", "ic", "ds"}) {
            if (!item.has(field)) {
                item.add(field, book.get(field));
            }
        }
    }

    /** A book as lists and details give it: no chapter texts, "cs" = the number of chapters. */
    private static JsonObject brief(JsonObject book) {
        JsonObject brief = new JsonObject();
        for (String field : new String[]{"bkid", "bn", "au", "ic", "ds", "tag"}) {
            brief.add(field, book.get(field));
        }
        brief.addProperty("cs", book.getAsJsonArray("chapters").size());
        return brief;
    }

    /**
     * Page "page" (from 1) of "size" books of the list named "title" (every book for a name
     * booklists.json does not have). "sort" is taken and not used: each list has one order.
     */
    private Object bookList(Request request) {
        List<JsonObject> list = new ArrayList<>();
        if (lists.has(request.param("title", ""))) {
            for (JsonElement id : lists.getAsJsonArray(request.param("title"))) {
                list.add(books.get(id.getAsLong()));
            }
        } else {
            list.addAll(books.values());
        }
        long size = request.number("size", 10);
        long from = (request.number("page", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (long i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
            page.add(brief(list.get((int) i)));
        }
        return LocalServer.ok(page);
    }

    private Object detail(Request request) {
        JsonObject book = books.get(request.number("bid", -1));
        return book == null ? LocalServer.error("该书不存在！") : LocalServer.ok(brief(book));
    }

    /** Keeps a comment {bkid, content} on its book. */
    private Object comment(Request request) {
        long bookId = request.number("bkid", -1);
        String content = request.param("content", "").trim();
        if (!books.containsKey(bookId)) {
            return LocalServer.error("该书不存在！");
        }
        if (content.isEmpty()) {
            return LocalServer.error("评论不能为空！");
        }
        synchronized (comments) {
            comments.computeIfAbsent(bookId, id -> new ArrayList<>()).add(content);
        }
        return LocalServer.ok(null);
    }

    /** dt: the comments of the book "bid" as [{"content": text}], newest first. */
    private Object commentList(Request request) {
        JsonArray list = new JsonArray();
        synchronized (comments) {
            List<String> kept = comments.getOrDefault(request.number("bid", -1), new ArrayList<>());
            for (int i = kept.size() - 1; i >= 0; i--) {
                JsonObject item = new JsonObject();
                item.addProperty("content", kept.get(i));
                list.add(item);
            }
        }
        return LocalServer.ok(list);
    }

    /** The web page of a book's comments, newest first. */
    private Object commentPage(Request request) {
        JsonObject book = books.get(Long.parseLong(request.rest()));
        if (book == null) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>该书不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>《")
                .append(escape(book.get("bn").getAsString())).append("》书友评论</h3>");
        List<String> list;
        synchronized (comments) {
            list = new ArrayList<>(comments.getOrDefault(book.get("bkid").getAsLong(), new ArrayList<>()));
        }
        if (list.isEmpty()) {
            html.append("<p>还没有评论</p>");
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            html.append("<p>").append(escape(list.get(i))).append("</p>");
        }
        html.append("</body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
