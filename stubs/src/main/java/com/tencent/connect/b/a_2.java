// Stand-in for the Tencent QQ SDK (com.tencent.connect.b, which no registry serves): its user token
// (QQToken) under the obfuscated name the app calls, a_2.
package com.tencent.connect.b;

/**
 * The app id and the signed-in user's openid and access token.
 */
public class a_2 {
    private final String appId;
    private String openId;
    private String accessToken;

    public a_2(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
