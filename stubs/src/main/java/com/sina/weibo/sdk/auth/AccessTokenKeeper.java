// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, which no registry serves): keeps the user's
// token between sign-ins.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the last Weibo token in the app's SharedPreferences file "com_weibo_sdk_android".
 */
public class AccessTokenKeeper {
    private static final String PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * No refresh token is stored, unlike the Weibo SDK's keeper, which also keeps refresh_token.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /** The kept token; an empty (not valid) one when none was kept. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        return new Oauth2AccessToken(prefs.getString(KEY_UID, ""), prefs.getString(KEY_ACCESS_TOKEN, ""),
                prefs.getLong(KEY_EXPIRES_TIME, 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
