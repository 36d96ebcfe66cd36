// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, which no registry serves): the entry that the
// app calls once with its AuthInfo before signing in.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Keeps the app's AuthInfo (app key, redirect URL, scope) for the sign-in (SsoHandler).
 */
public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The AuthInfo given to install, or null before it. */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
