// Stand-in for the Tencent QQ SDK (com.tencent.connect, which no registry serves): its user-info
// request (UserInfo) under the obfuscated name the app calls, a_2. It asks QQ's open API,
// GET <host>/user/get_user_info?access_token=&oauth_consumer_key=<app id>&openid=&format=json, where
// <host> is the Java system property app.server when set (the local server answers it), else
// https://graph.qq.com. The reply is JSON with "ret" (0 = done) and "msg".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.b_2;
import com.tencent.tauth.d;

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
public class a_2 {
    private static final String DEFAULT_HOST = "https://graph.qq.com";
    private static final OkHttpClient client = new OkHttpClient();

    private final com.tencent.connect.b.a_2 token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public a_2(Context context, com.tencent.connect.b.a_2 token) {
        this.token = token;
    }

    /** Fetches the profile; listener hears the reply's JSONObject, or the error, on the main thread. */
    public void a(final b_2 listener) {
        HttpUrl url = HttpUrl.parse(System.getProperty("app.server", DEFAULT_HOST) + "/user/get_user_info").newBuilder()
                .addQueryParameter("access_token", token.getAccessToken())
                .addQueryParameter("oauth_consumer_key", token.getAppId())
                .addQueryParameter("openid", token.getOpenId())
                .addQueryParameter("format", "json")
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(listener, null, new d(-2, "network error", e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    int ret = json.optInt("ret", -1);
                    answer(listener, ret == 0 ? json : null, ret == 0 ? null : new d(ret, json.optString("msg"), body));
                } catch (JSONException e) {
                    answer(listener, null, new d(-4, "bad response", body));
                }
            }
        });
    }

    private void answer(final b_2 listener, final JSONObject json, final d error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.a(json);
                } else {
                    listener.a(error);
                }
            }
        });
    }
}
