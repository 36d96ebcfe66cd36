/*
 * Requests and checks SMS verification codes against the account server over OkHttp, and reports
 * each outcome through an AuthCodeCallback. fetchVerifyCode sends a GET whose path ends in the
 * phone number. submitVerifyCode posts phone, code and type as a form and, on success, stores the
 * returned token in preferences under "SMS_TOKEN". Both calls are asynchronous, so the callback
 * runs later on an OkHttp worker thread rather than the caller's thread, and UI work must be
 * posted back. A single shared instance holds only the application context.
 */
package com.free.hot.accountsystem.login;

import android.content.Context;
import android.util.Log;

import com.free.hot.accountsystem.callback.AuthCodeCallback;
import com.free.hot.accountsystem.account.AccountConstants;
import com.free.hot.novel.newversion.net.HttpManager;
import com.zh.base.util.DebugUtils;
import com.zh.base.util.Logger;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyManager {

    private Context context;

    private SmsVerifyManager(Context context) {
        // Keeping the application context instead of the passed one means the static instance
        // never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    private static SmsVerifyManager instance;

    /**
     * Creates the instance on the first call; later calls ignore their context argument and return
     * the same object.
     */
    public static SmsVerifyManager getInstance(Context context) {
        if (instance == null)
            instance = new SmsVerifyManager(context);
        return instance;
    }

    public void fetchVerifyCode(final String phone, String type, final AuthCodeCallback callback) {
        // The phone number is appended straight onto the base URL path, so it must already be in
        // the form the server expects.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountConstants.SMS_URL + phone).newBuilder();
        httpBuilder.addQueryParameter("type", type);

        // Debug builds add channel=test, so a debug fetch with type "x" ends in
        // ?type=x&channel=test.
        if (DebugUtils.isDebug())
            httpBuilder.addQueryParameter("channel", "test");

        HttpUrl url = httpBuilder.build();
        Logger.log("url : " + url);
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and exactly one of the two methods below runs later.
        HttpManager.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures such as no connection or a timeout are sent to statistics
                // and surfaced as an empty message. The same empty message is used for unknown
                // codes and for unparsable bodies.
                StatisticsManager.getInstance().reportError("getVerifyCode : " + e.getLocalizedMessage());
                if (callback != null)
                    callback.onFailure("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is captured into a string before it
                // is logged and parsed.
                String responseBody = response.body().string();
                Log.e("SMSVerifyManager", responseBody);
                try {
                    JSONObject object = new JSONObject(responseBody);
                    // optInt returns 0 when "code" is missing or not numeric, so such replies fall
                    // through to the final else and give an empty message. Each listed code maps
                    // to its own fixed user-facing message.
                    if (object.optInt("code") == 200) {
                        if (callback != null)
                            callback.onSuccess();
                    } else if (object.optInt("code") == 403) {
                        callback.onFailure("该手机号已经注册！");
                    } else if (object.optInt("code") == 404) {
                        callback.onFailure("验证码输入错误！");
                    } else if (object.optInt("code") == 402) {
                        callback.onFailure("该手机号未注册！");
                    } else if (object.optInt("code") == 401) {
                        callback.onFailure("请求次数超过当天限制！");
                    } else {
                        callback.onFailure("");
                    }
                } catch (JSONException e) {
                    if (callback != null)
                        callback.onFailure("");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the entered code as a url-encoded POST form; unlike fetchVerifyCode, the phone number
     * travels in the body, not in the URL.
     */
    public void submitVerifyCode(String phone, String registChannel, String verifyCode, String type, final AuthCodeCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(AccountConstants.SMS_VALIDATE_URL);
        FormBody body = new FormBody.Builder().add("phone", phone).add("code", verifyCode).add("type", type).build();
        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").method("POST", body).url(httpUrl).build();
        HttpManager.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsManager.getInstance().reportError("sendVerifyCode : " + e.getLocalizedMessage());
                if (callback != null)
                    callback.onFailure("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                // The body carries the SMS token, so it is not logged
                Log.e("SMSVerifyManager", "validate response received");
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.optInt("code");
                    if (code == 200) {
                        // optString returns "" for a missing key, so a 200 reply without a token
                        // leaves any earlier SMS_TOKEN untouched.
                        String token = object.optString("token");
                        if (!token.equals(""))
                            PrefsManager.getInstance().putString("SMS_TOKEN", token);
                        if (callback != null)
                            callback.onSuccess();
                    } else if (code == 403) {
                        callback.onFailure("该手机号已经注册！");
                    } else if (code == 402) {
                        callback.onFailure("该手机号未注册！");
                    } else if (code == 404) {
                        callback.onFailure("验证码输入错误！");
                    } else if (code == 401) {
                        callback.onFailure("请求次数超过当天限制！");
                    } else {
                        callback.onFailure("");
                    }
                } catch (JSONException e) {
                    if (callback != null)
                        callback.onFailure("");
                    e.printStackTrace();
                }
            }
        });
    }

}
