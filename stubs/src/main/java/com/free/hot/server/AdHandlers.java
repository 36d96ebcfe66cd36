// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The ads of the ad SDK stand-in (DRAgent): /ad/sdk?type=&lt;ADType name&gt; answers the ads of that
 * kind from ads_sdk.json (read at start; [] for a kind it does not have), and /ad/report?ev=&amp;id=
 * takes a show or click report, which is logged.
 */
public class AdHandlers {
    private JsonObject sdkAds;

    public void register(LocalServer server) {
        sdkAds = server.data().object("ads_sdk.json");
        server.route("/ad/sdk", this::sdk);
        server.route("/ad/report", this::report);
    }

    private Object sdk(Request request) {
        JsonArray ads = sdkAds.getAsJsonArray(request.param("type", ""));
        return LocalServer.ok(ads == null ? new JsonArray() : ads);
    }

    private Object report(Request request) {
        LocalServer.log("ad " + request.param("ev", "") + ": " + request.param("id", ""));
        return LocalServer.ok(null);
    }
}
