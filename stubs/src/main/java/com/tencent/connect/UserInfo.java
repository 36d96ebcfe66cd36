// Stand-in for the Tencent QQ SDK (com.tencent.connect, which no registry serves): its user-info
// request. It asks QQ's open API,
// GET <host>/user/get_user_info?access_token=&oauth_consumer_key=<app id>&openid=&format=json, where
// <host> is the Java system property app.server when set (the local server answers it), else
// https://graph.qq.com. The reply is JSON with "ret" (0 = done) and "msg".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the signed-in QQ user's profile (nickname, gender, avatar URLs) for the token it is given.
 */
public class UserInfo {
    private static final String DEFAULT_HOST = "https://graph.qq.com";
    private static final OkHttpClient client = new OkHttpClient();

    private final QQToken token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Fetches the profile; listener hears the reply's JSONObject, or the error, on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        HttpUrl url = HttpUrl.parse(System.getProperty("app.server", DEFAULT_HOST) + "/user/get_user_info").newBuilder()
                .addQueryParameter("access_token", token.getAccessToken())
                .addQueryParameter("oauth_consumer_key", token.getAppId())
                .addQueryParameter("openid", token.getOpenId())
                .addQueryParameter("format", "json")
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(listener, null, new UiError(-2, "network error", e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    int ret = json.optInt("ret", -1);
                    answer(listener, ret == 0 ? json : null, ret == 0 ? null : new UiError(ret, json.optString("msg"), body));
                } catch (JSONException e) {
                    answer(listener, null, new UiError(-4, "bad response", body));
                }
            }
        });
    }

    private void answer(final IUiListener listener, final JSONObject json, final UiError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onComplete(json);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
