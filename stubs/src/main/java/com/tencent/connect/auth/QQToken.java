// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth, which no registry serves): its user
// token.
package com.tencent.connect.auth;

/**
 * The app id and the signed-in user's openid and access token.
 */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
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
