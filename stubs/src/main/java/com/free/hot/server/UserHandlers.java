// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.free.hot.server.Users.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The user's pages: feedback (/feedback, kept in memory) and a new avatar (/account/head/upload),
 * which from then on is the image at the user's "ic" URL (the URL /account/info gives).
 */
public class UserHandlers {
    public static final String EMPTY_FEEDBACK = "反馈内容不能为空！";
    public static final String BAD_IMAGE = "头像上传失败！";

    private static final Map<LocalServer, UserHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** One feedback as received. user is the user name of tk, "" for an unknown or empty tk. */
    public static class Feedback {
        public String user;
        public String from;
        public long bookId;
        public long chapterIndex;
        public String content;
    }

    private final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<>());
    private LocalServer server;

    public void register(LocalServer server) {
        this.server = server;
        BY_SERVER.put(server, this);
        server.route("/feedback", this::feedback);
        server.route("/account/head/upload", this::uploadHead);
    }

    /** The handlers of server (what tests read the received feedback from). */
    public static UserHandlers of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** The feedback received so far, oldest first. */
    public List<Feedback> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** content (not empty), from (the screen it was written on), bid and idx (the book and chapter read, 0 when none). */
    private Object feedback(Request request) {
        String content = request.param("content", "").trim();
        if (content.isEmpty()) {
            return LocalServer.error(EMPTY_FEEDBACK);
        }
        User user = server.users().byToken(request.token());
        Feedback entry = new Feedback();
        entry.user = user == null ? "" : user.name;
        entry.from = request.param("from", "");
        entry.bookId = request.number("bid", 0);
        entry.chapterIndex = request.number("idx", 0);
        entry.content = content;
        feedback.add(entry);
        LocalServer.log("feedback from " + (entry.user.isEmpty() ? "a guest" : entry.user) + ": " + content);
        return LocalServer.ok(new JsonObject());
    }

    /** img: the image, Base64. The user's "ic" URL shows it from then on; dt.ic is that URL. */
    private Object uploadHead(Request request) {
        User user = server.users().byToken(request.token());
        if (user == null) {
            return LocalServer.error(AccountHandlers.RELOGIN);
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(request.param("img", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return LocalServer.error(BAD_IMAGE);
        }
        final byte[] head = image;
        String path = AccountHandlers.avatarPath(user);
        // An exact path wins over the /img/* images.
        server.route(path, r -> Reply.png(head));
        JsonObject dt = new JsonObject();
        dt.addProperty("ic", server.url(path));
        return LocalServer.ok(dt);
    }
}
