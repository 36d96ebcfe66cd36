// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, which no registry serves): the app's
// registration with Weibo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's key, its redirect URL and the permissions (scope) it asks the user for.
 */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
