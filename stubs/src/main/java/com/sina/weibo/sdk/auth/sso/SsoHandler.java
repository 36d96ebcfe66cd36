// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, which no registry serves): the sign-in. The
// real one hands over to the Weibo app (or its web page) where the user agrees; this one stands for
// a user who agrees at once: it answers the token kept from the last sign-in while it is valid, else
// a new token of a new Weibo user of this device.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.Random;
import java.util.UUID;

/**
 * Signs the user in for the Activity that shows the sign-in.
 */
public class SsoHandler {
    /** How long a new token lasts. */
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /** Signs in; listener hears the token on the main thread. */
    public void authorize(final WbAuthListener listener) {
        Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(activity);
        // Unlike the Weibo SDK, this never calls cancel or onFailure, and a new token's uid is a
        // random number from 1000000000 to 1899999999 and its token a random 32-hex-digit string.
        final Oauth2AccessToken token = kept.isSessionValid() ? kept
                : new Oauth2AccessToken(String.valueOf(1000000000L + new Random().nextInt(900000000)),
                        UUID.randomUUID().toString().replace("-", ""), System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /**
     * Takes the result of the Weibo app's sign-in screen. This stand-in starts no screen, so there is
     * no result of its own to take.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
