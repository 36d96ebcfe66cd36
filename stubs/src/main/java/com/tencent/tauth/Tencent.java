// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): Tencent, the entry
// point under its own name (c_2 is the same object under its obfuscated name).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the app's QQ session and reads the result of the QQ sign-in screen: an Intent whose
 * extras hold "key_error_code" (0 = done), "key_error_msg", "key_error_detail" and "key_response"
 * (the sign-in's JSON: openid, access_token, expires_in).
 */
public class Tencent extends c_2 {
    /** The request code of the sign-in screen. */
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private Tencent(String appId, Context context) {
        super(appId, context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Hands the sign-in screen's result to listener: done with the response JSON, failed, or
     * cancelled (not RESULT_OK). Returns false for another request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, b_2 listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.a();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.a(new d(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.a(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            listener.a(new d(-4, "bad response", response));
        }
        return true;
    }
}
