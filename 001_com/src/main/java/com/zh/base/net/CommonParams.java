/*
 * Adds the shared request fields to a JSON body in place; put replaces keys that already exist, so
 * any values the caller put under tk, ak or vsn are overwritten.
 */
package com.zh.base.net;

import com.zh.base.account.TokenManager;
import com.zh.base.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields every JSON request body to the app's server carries: the user's token "tk", the
 * platform "ak" and the app's version code "vsn".
 */
public class CommonParams {

    public static void append(JSONObject json) throws JSONException {
        json.put("tk", TokenManager.getInstance().getToken());
        json.put("ak", "android");
        json.put("vsn", String.valueOf(AppUtils.getVersionCode()));
    }
}
