// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader's chapters over the books of books.json: where a chapter's file is (/chapter/url),
 * the file itself (/chapter/file: its title line and text, as text or as a zip for the books
 * reader.json names under "zip"), the chapter list (/book/catalogue), and the chapter count for a
 * whole-book download (/book/download) and after a source switch (/chapter/check). A book id that
 * reader.json lists under "moved" answers /chapter/url with the book it moved to.
 */
public class ReaderHandlers {
    private final Map<Long, JsonObject> books = new HashMap<>();
    private final Map<Long, Long> moved = new HashMap<>();
    private final Set<Long> zipBooks = new HashSet<>();
    private String serverUrl;

    public void register(LocalServer server) {
        serverUrl = server.url();
        for (JsonElement book : server.data().array("books.json")) {
            books.put(book.getAsJsonObject().get("bkid").getAsLong(), book.getAsJsonObject());
        }
        JsonObject data = server.data().object("reader.json");
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("moved").entrySet()) {
            moved.put(Long.parseLong(entry.getKey()), entry.getValue().getAsLong());
        }
        for (JsonElement id : data.getAsJsonArray("zip")) {
            zipBooks.add(id.getAsLong());
        }
        server.route("/chapter/url", this::chapterUrl);
        server.route("/chapter/file", this::chapterFile);
        server.route("/book/catalogue", this::catalogue);
        server.route("/book/download", this::chapterCount);
        server.route("/chapter/check", this::chapterCount);
    }

    private JsonArray chapters(long bookId) {
        JsonObject book = books.get(bookId);
        return book == null ? null : book.getAsJsonArray("chapters");
    }

    /**
     * dt: [{"fn": file URL, "na": title}] for a chapter (fn "" while its text is missing); [] past
     * the last chapter; st -2 with {"bid", "fm"} for a moved book.
     */
    private Object chapterUrl(Request request) {
        long bookId = request.number("bid", -1);
        long index = request.number("idx", 0);
        Long newId = moved.get(bookId);
        if (newId != null) {
            JsonObject dt = new JsonObject();
            dt.addProperty("bid", newId);
            dt.add("fm", books.get(newId).get("ic"));
            JsonObject reply = new JsonObject();
            reply.addProperty("st", -2);
            reply.add("dt", dt);
            return reply;
        }
        JsonArray chapters = chapters(bookId);
        if (chapters == null) {
            return LocalServer.error("该书不存在！");
        }
        JsonArray dt = new JsonArray();
        if (index >= 1 && index <= chapters.size()) {
            JsonObject chapter = chapters.get((int) index - 1).getAsJsonObject();
            JsonObject item = new JsonObject();
            boolean hasText = chapter.has("text") && !chapter.get("text").getAsString().isEmpty();
            item.addProperty("fn", hasText ? serverUrl + "/chapter/file?bid=" + bookId + "&idx=" + index
                    + (zipBooks.contains(bookId) ? "&fmt=zip" : "") : "");
            item.add("na", chapter.get("na"));
            dt.add(item);
        }
        return LocalServer.ok(dt);
    }

    /** The chapter as UTF-8 text (title, then the text), or a zip of that text with fmt=zip. */
    private Object chapterFile(Request request) throws IOException {
        long bookId = request.number("bid", -1);
        long index = request.number("idx", 0);
        JsonArray chapters = chapters(bookId);
        if (chapters == null || index < 1 || index > chapters.size()) {
            return new Reply(404, Reply.JSON, LocalServer.gson().toJson(LocalServer.error("没有这一章！"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject chapter = chapters.get((int) index - 1).getAsJsonObject();
        byte[] text = (chapter.get("na").getAsString() + "\n" + chapter.get("text").getAsString() + "\n")
                .getBytes(StandardCharsets.UTF_8);
        if (!"zip".equals(request.param("fmt", ""))) {
            return new Reply(200, "text/plain; charset=utf-8", text);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(bookId + "_" + index + ".txt"));
            zip.write(text);
            zip.closeEntry();
        }
        return new Reply(200, "application/zip", out.toByteArray());
    }

    /** dt: [{"idx": chapter index (first = 1), "na": title}]. */
    private Object catalogue(Request request) {
        JsonArray chapters = chapters(request.number("bid", -1));
        if (chapters == null) {
            return LocalServer.error("该书不存在！");
        }
        JsonArray dt = new JsonArray();
        for (int i = 0; i < chapters.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("idx", i + 1);
            item.add("na", chapters.get(i).getAsJsonObject().get("na"));
            dt.add(item);
        }
        return LocalServer.ok(dt);
    }

    /** dt: the book's chapter count. */
    private Object chapterCount(Request request) {
        JsonArray chapters = chapters(request.number("bid", -1));
        return chapters == null ? LocalServer.error("该书不存在！") : LocalServer.ok(chapters.size());
    }
}
