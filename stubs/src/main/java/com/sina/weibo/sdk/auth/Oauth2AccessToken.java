// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, which no registry serves): the token a
// sign-in gives.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * A Weibo user's access token: the user's id (uid), the token and when it expires (ms since the
 * epoch). An empty token (as read when none was kept) is not valid.
 */
public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /** Whether there is a token and it has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
