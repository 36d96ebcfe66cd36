// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the local server: its query and form parameters, and its body (a JSON body's
 * top-level fields count as parameters too).
 */
public class Request {
    private final HttpExchange exchange;
    private final String rest;
    private final Map<String, String> params = new HashMap<>();
    private final String body;
    private JsonObject json = new JsonObject();

    Request(HttpExchange exchange, String rest) throws IOException {
        this.exchange = exchange;
        this.rest = rest;
        body = read(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.contains("json")) {
            JsonElement parsed = JsonParser.parseString(body);
            if (parsed.isJsonObject()) {
                json = parsed.getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : json.entrySet()) {
                    JsonElement value = field.getValue();
                    params.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else if (type != null && type.contains("x-www-form-urlencoded")) {
            parse(body);
        }
        parse(exchange.getRequestURI().getRawQuery());
    }

    private void parse(String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** For a route registered as "/a/b/*": the part of the path after "/a/b/". */
    public String rest() {
        return rest;
    }

    /** The parameter's value ("" when given without one), or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter's value, or def when absent or empty. */
    public String param(String name, String def) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? def : value;
    }

    /** The parameter as a number, or def when absent or not a number. */
    public long number(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The user's token "tk" ("" when absent). */
    public String token() {
        return param("tk", "");
    }

    public String body() {
        return body;
    }

    /** The JSON body (an empty object when the body is not a JSON object). */
    public JsonObject json() {
        return json;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }
}
