// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The rankings (/ranking: the tabs of ranking.json, each with its books) and the books recommended
 * at the end of a book (/book/recommend: ranking.json's "recommend" order, "cnt" books after the
 * book "bid", from the start for 0 or a book not in it), over the books of books.json.
 */
public class RankingHandlers {
    private final Map<Long, JsonObject> books = new HashMap<>();
    private JsonArray rankings;
    private JsonArray recommend;

    public void register(LocalServer server) {
        for (JsonElement book : server.data().array("books.json")) {
            books.put(book.getAsJsonObject().get("bkid").getAsLong(), book.getAsJsonObject());
        }
        JsonObject data = server.data().object("ranking.json");
        rankings = new JsonArray();
        for (JsonElement ranking : data.getAsJsonArray("rankings")) {
            JsonObject tab = new JsonObject();
            tab.add("name", ranking.getAsJsonObject().get("name"));
            tab.add("list", briefs(ranking.getAsJsonObject().getAsJsonArray("list")));
            rankings.add(tab);
        }
        recommend = briefs(data.getAsJsonArray("recommend"));
        server.route("/ranking", request -> LocalServer.ok(rankings));
        server.route("/book/recommend", this::recommend);
    }

    private Object recommend(Request request) {
        long after = request.number("bid", 0);
        long count = request.number("cnt", 10);
        int from = 0;
        for (int i = 0; i < recommend.size(); i++) {
            if (recommend.get(i).getAsJsonObject().get("bkid").getAsLong() == after) {
                from = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < recommend.size() && page.size() < count; i++) {
            page.add(recommend.get(i));
        }
        return LocalServer.ok(page);
    }

    /** The books of the ids as lists give them: no chapter texts, "cs" = the number of chapters. */
    private JsonArray briefs(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject book = books.get(id.getAsLong());
            JsonObject brief = new JsonObject();
            for (String field : new String[]{"bkid", "bn", "au", "ic", "ds", "tag"}) {
                brief.add(field, book.get(field));
            }
            brief.addProperty("cs", book.getAsJsonArray("chapters").size());
            list.add(brief);
        }
        return list;
    }
}
