// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): its entry point.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's QQ session: its app id and the signed-in user's token. It also reads the result of
 * the QQ sign-in screen: an Intent whose extras hold "key_error_code" (0 = done),
 * "key_error_msg", "key_error_detail" and "key_response" (the sign-in's JSON: openid,
 * access_token, expires_in).
 */
public class Tencent {
    /** The request code of the sign-in screen. */
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.token = new QQToken(appId);
    }

    /**
     * Each call here makes a new Tencent with its own empty token. The QQ SDK keeps one shared
     * instance per app id, so a token set through an earlier instance is not seen through a later
     * one here.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Hands the sign-in screen's result to listener: done with the response JSON, failed, or
     * cancelled (not RESULT_OK). Returns false for another request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    /** Sets the signed-in user's openid. */
    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** Sets the access token (expiresIn, its lifetime in seconds, is not kept by this stand-in). */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    /** The session's token, for the requests made for the user (e.g. UserInfo). */
    public QQToken getQQToken() {
        return token;
    }
}
