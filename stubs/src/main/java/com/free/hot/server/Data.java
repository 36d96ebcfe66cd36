// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The server's data folder: JSON files among the resources under server/ (books, config, ad
 * places, ...). The text "{server}" in a file stands for the server's URL, so the image and file
 * URLs in it point back at the server.
 */
public class Data {
    private final String serverUrl;

    Data(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The file server/name, parsed (a fresh copy on each call). */
    public JsonElement json(String name) {
        try (InputStream in = Data.class.getResourceAsStream("/server/" + name)) {
            if (in == null) {
                throw new IllegalStateException("no data file server/" + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{server}", serverUrl);
            return JsonParser.parseString(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject object(String name) {
        return json(name).getAsJsonObject();
    }

    public JsonArray array(String name) {
        return json(name).getAsJsonArray();
    }
}
