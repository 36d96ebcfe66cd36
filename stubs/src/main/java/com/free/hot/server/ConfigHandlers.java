// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The remote config (/config, from config.json) and the ad places (/ad/config, from ads.json:
 * place id -> its entries) of the data folder, both read at start.
 */
public class ConfigHandlers {
    private JsonObject config;
    private JsonObject adPlaces;

    public void register(LocalServer server) {
        config = server.data().object("config.json");
        adPlaces = server.data().object("ads.json");
        server.route("/config", request -> LocalServer.ok(config));
        server.route("/ad/config", this::adConfig);
    }

    /** The entries of the places in "ids" (comma-separated), place by place in that order. */
    private Object adConfig(Request request) {
        JsonArray entries = new JsonArray();
        for (String place : request.param("ids", "").split(",")) {
            JsonArray found = adPlaces.getAsJsonArray(place.trim());
            if (found != null) {
                entries.addAll(found);
            }
        }
        return LocalServer.ok(entries);
    }
}
