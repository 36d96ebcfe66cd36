// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/**
 * A reply of the local server other than plain JSON: a status, a content type and the body bytes.
 * A route may return one instead of a JsonElement.
 */
public class Reply {
    static final String JSON = "application/json; charset=utf-8";

    final int status;
    final String type;
    final byte[] body;

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply json(JsonElement json) {
        return new Reply(200, JSON, LocalServer.gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply png(byte[] png) {
        return new Reply(200, "image/png", png);
    }
}
