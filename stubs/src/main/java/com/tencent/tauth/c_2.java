// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): its main object
// (Tencent) under the obfuscated name the app calls, c_2; Tencent is the same object under its own name.
package com.tencent.tauth;

import android.content.Context;

/**
 * The app's QQ session: its app id and the signed-in user's token (QQToken, com.tencent.connect.b.a_2).
 */
public class c_2 {
    private final com.tencent.connect.b.a_2 token;

    protected c_2(String appId, Context context) {
        this.token = new com.tencent.connect.b.a_2(appId);
    }

    /** Sets the signed-in user's openid. */
    public void a(String openId) {
        token.setOpenId(openId);
    }

    /** Sets the access token (expiresIn, its lifetime in seconds, is not kept by this stand-in). */
    public void a(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    /** The session's token, for the requests made for the user (e.g. com.tencent.connect.a_2). */
    public com.tencent.connect.b.a_2 a() {
        return token;
    }
}
