// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.free.hot.server.Users.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The jokes ("chat stories") of jokes.json: the list (/joke/list), a chapter's
 * messages page by page (/joke/chapter/list), the story after a chapter (/joke/chapter/next),
 * the details (/joke/detail), collecting (/joke/collect/add, /remove, per user; an unknown or
 * empty token collects for itself), comments (/joke/comment, counted in the details) and the
 * read reports (/joke/stat/count, /joke/stat/time, /stat/read).
 * Messages are numbered from 1 in their chapter (idx).
 */
public class JokeHandlers {
    private final List<JsonObject> jokes = new ArrayList<>();
    private final Map<String, Set<String>> collections = new HashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>();
    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        for (JsonElement joke : server.data().object("jokes.json").getAsJsonArray("jokes")) {
            jokes.add(joke.getAsJsonObject());
        }
        joke("/joke/list", this::list);
        joke("/joke/chapter/list", this::chapterList);
        joke("/joke/chapter/next", this::next);
        joke("/joke/detail", this::detail);
        joke("/joke/collect/add", request -> collect(request, true));
        joke("/joke/collect/remove", request -> collect(request, false));
        joke("/joke/comment", this::comment);
        joke("/joke/stat/count", this::report);
        joke("/joke/stat/time", this::report);
        joke("/stat/read", this::report);
    }

    /** Routes path to route, one request at a time on the joke store. */
    private void joke(String path, LocalServer.Route route) {
        server.route(path, request -> {
            synchronized (this) {
                return route.handle(request);
            }
        });
    }

    /** The jokes of type mold after the sort index sn (0: from the start), num at most, by sort index. */
    private Object list(Request request) {
        long mold = request.number("mold", 1);
        long after = request.number("sn", 0);
        long num = request.number("num", 10);
        JsonArray page = new JsonArray();
        for (JsonObject joke : jokes) {
            if (joke.get("mold").getAsLong() == mold && joke.get("sn").getAsLong() > after && page.size() < num) {
                page.add(item(joke));
            }
        }
        return LocalServer.ok(page);
    }

    private static JsonObject item(JsonObject joke) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"bid", "na", "au", "ds", "sn"}) {
            item.add(key, joke.get(key));
        }
        return item;
    }

    /**
     * ob "1": the cnt messages after message begin (begin 0: from the first); ob "0": the cnt
     * messages before message begin. In chapter order, with the chapter's facts.
     */
    private Object chapterList(Request request) {
        JsonObject joke = find(request.param("bid", ""));
        JsonObject chapter = joke == null ? null : chapter(joke, request.number("oid", 1));
        if (chapter == null) {
            return LocalServer.error("没有这一话");
        }
        JsonArray messages = chapter.getAsJsonArray("list");
        long begin = request.number("begin", 0);
        long cnt = request.number("cnt", 20);
        boolean forward = !"0".equals(request.param("ob", "1"));
        long from = forward ? begin + 1 : Math.max(1, begin - cnt);
        long to = forward ? begin + cnt : begin - 1;
        JsonArray list = new JsonArray();
        for (long idx = Math.max(1, from); idx <= Math.min(to, messages.size()); idx++) {
            JsonObject message = messages.get((int) idx - 1).getAsJsonObject().deepCopy();
            message.addProperty("idx", idx);
            list.add(message);
        }
        JsonObject dt = new JsonObject();
        dt.add("bid", joke.get("bid"));
        dt.add("oid", chapter.get("oid"));
        dt.add("bn", joke.get("na"));
        dt.add("cd", chapter.get("cd"));
        dt.addProperty("total", messages.size());
        dt.add("btid", joke.get("btid"));
        dt.add("list", list);
        return LocalServer.ok(dt);
    }

    /** The next chapter of the joke, else the first chapter of the next joke of type btid. */
    private Object next(Request request) {
        JsonObject joke = find(request.param("bid", ""));
        if (joke == null) {
            return LocalServer.error("没有这个故事");
        }
        JsonObject chapter = chapter(joke, request.number("oid", 1) + 1);
        if (chapter != null) {
            return LocalServer.ok(nextStory(joke, chapter));
        }
        long type = request.number("btid", joke.get("btid").getAsLong());
        for (int i = jokes.indexOf(joke) + 1; i < jokes.size(); i++) {
            if (jokes.get(i).get("btid").getAsLong() == type) {
                JsonObject nextJoke = jokes.get(i);
                return LocalServer.ok(nextStory(nextJoke, nextJoke.getAsJsonArray("chapters").get(0).getAsJsonObject()));
            }
        }
        return LocalServer.error("没有更多故事了");
    }

    private static JsonObject nextStory(JsonObject joke, JsonObject chapter) {
        JsonObject dt = new JsonObject();
        dt.add("bid", joke.get("bid"));
        dt.add("oid", chapter.get("oid"));
        dt.add("na", joke.get("na"));
        return dt;
    }

    /** Author, counts and the user's collected mark; the chapters too when isnc is 1. */
    private Object detail(Request request) {
        JsonObject joke = find(request.param("bid", ""));
        if (joke == null) {
            return LocalServer.error("没有这个故事");
        }
        String bid = joke.get("bid").getAsString();
        JsonObject dt = new JsonObject();
        dt.add("au", joke.get("au"));
        dt.add("lc", joke.get("lc"));
        dt.addProperty("cc", joke.get("cc").getAsInt() + comments.getOrDefault(bid, new ArrayList<>()).size());
        dt.addProperty("col", collections.getOrDefault(user(request), new HashSet<>()).contains(bid) ? 1 : 0);
        if (request.number("isnc", 0) == 1) {
            JsonArray chapters = new JsonArray();
            for (JsonElement chapter : joke.getAsJsonArray("chapters")) {
                JsonObject entry = new JsonObject();
                entry.add("oid", chapter.getAsJsonObject().get("oid"));
                entry.add("text", chapter.getAsJsonObject().get("cd"));
                chapters.add(entry);
            }
            dt.add("chs", chapters);
        }
        return LocalServer.ok(dt);
    }

    private Object collect(Request request, boolean add) {
        JsonObject joke = find(request.param("bid", ""));
        if (joke == null) {
            return LocalServer.error("没有这个故事");
        }
        Set<String> collected = collections.computeIfAbsent(user(request), key -> new HashSet<>());
        if (add) {
            collected.add(joke.get("bid").getAsString());
        } else {
            collected.remove(joke.get("bid").getAsString());
        }
        return LocalServer.ok(null);
    }

    private Object comment(Request request) {
        JsonObject joke = find(request.param("bkid", ""));
        String content = request.param("content", "");
        if (joke == null || content.trim().isEmpty()) {
            return LocalServer.error(joke == null ? "没有这个故事" : "评论不能为空");
        }
        comments.computeIfAbsent(joke.get("bid").getAsString(), key -> new ArrayList<>()).add(content);
        return LocalServer.ok(null);
    }

    /** A read report (bidList: one entry per story) is taken when it has its list. */
    private Object report(Request request) {
        if (!request.json().has("bidList")) {
            return LocalServer.error("bidList missing");
        }
        return LocalServer.ok(null);
    }

    /** The id of the user of the request's token, or the token itself when no user has it. */
    private String user(Request request) {
        User user = server.users().byToken(request.token());
        return user != null ? String.valueOf(user.id) : request.token();
    }

    private JsonObject find(String bid) {
        for (JsonObject joke : jokes) {
            if (joke.get("bid").getAsString().equals(bid)) {
                return joke;
            }
        }
        return null;
    }

    private static JsonObject chapter(JsonObject joke, long oid) {
        for (JsonElement chapter : joke.getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("oid").getAsLong() == oid) {
                return chapter.getAsJsonObject();
            }
        }
        return null;
    }
}
