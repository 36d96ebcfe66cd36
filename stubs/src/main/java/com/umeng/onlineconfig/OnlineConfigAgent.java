// Stand-in for the Umeng online-config SDK's OnlineConfigAgent (com.umeng.onlineconfig, which no
// registry serves). Its values come from the app's own config endpoint on the app's server,
// GET <server>/config answering {"st":1,"dt":{key:value,...}}, where <server> is the Java system
// property app.server when set, else the app's production host.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online config: key/value pairs fetched from the server and kept in the SharedPreferences
 * file "online_config", so the last values stay known across starts. A value that is a JSON
 * object or array is kept as its JSON text.
 */
public class OnlineConfigAgent {
    private static final String DEFAULT_SERVER = "http://api.example:8020";
    private static final String PREFS_NAME = "online_config";

    private static OnlineConfigAgent instance;

    private boolean updating;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /**
     * Fetches the config and replaces the stored values with it. A call while a fetch is under
     * way does nothing; a failed fetch keeps the stored values.
     */
    public void updateOnlineConfig(Context context) {
        if (updating) {
            return;
        }
        updating = true;
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        HttpRequest.get(System.getProperty("app.server", DEFAULT_SERVER) + "/config", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                updating = false;
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject values = root.optJSONObject("dt");
                    if (root.optInt("st") != 1 || values == null) {
                        return;
                    }
                    SharedPreferences.Editor editor = prefs.edit().clear();
                    Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        editor.putString(key, String.valueOf(values.get(key)));
                    }
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                updating = false;
            }
        });
    }

    /**
     * The value stored under key, or "" when there is none.
     */
    public String getConfigParams(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
