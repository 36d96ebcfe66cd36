/*
 * sign adds CommonParams' fields to the given JSON object in place and passes on any
 * JSONException.
 */
package com.zh.base.security;

import com.zh.base.net.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a JSON request body as this user's: CommonParams' fields under the name JokeApi uses.
 */
public class RequestSigner {

    public static void sign(JSONObject json) throws JSONException {
        CommonParams.append(json);
    }
}
