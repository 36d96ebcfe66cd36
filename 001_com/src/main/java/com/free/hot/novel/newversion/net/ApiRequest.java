/*
 * Builds a GET for the set URL, runs it asynchronously on the shared OkHttpClient and parses the
 * body as JSON. The result is posted to the main thread through one static Handler. Any failure,
 * including a reply whose st is not 1, reaches the callback as onFailure.
 */
package com.free.hot.novel.newversion.net;

import android.os.Handler;
import android.os.Looper;

import com.zh.base.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET to the app's server whose JSON reply ({"st":1,"dt":...}) goes to a ResponseCallback on
 * the main thread: new ApiRequest().setUrl(url).execute(callback). send, enqueue and load are
 * the same calls under the names other screens use.
 */
public class ApiRequest {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Must be set before execute. The object keeps it, so the same object can be executed again
     * for the same URL.
     */
    private String url;

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest load(String url) {
        return setUrl(url);
    }

    public void execute(final ResponseCallback callback) {
        Logger.d("ApiRequest", url);
        HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("ApiRequest", url + " : " + e);
                // A network failure delivers null, which deliver turns into onFailure.
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject data = null;
                try {
                    // A non-2xx status leaves data null without reading the body.
                    if (response.isSuccessful()) {
                        data = new JSONObject(response.body().string());
                        if (data.optInt("st") != 1) {
                            // A well-formed reply whose st is not 1 also counts as a failure.
                            data = null;
                        }
                    }
                } catch (IOException | JSONException e) {
                    Logger.e("ApiRequest", url + " : " + e);
                } finally {
                    // Closed in finally so the connection is released even when reading or parsing
                    // throws.
                    response.close();
                }
                deliver(callback, data);
            }
        });
    }

    public void send(ResponseCallback callback) {
        execute(callback);
    }

    public void enqueue(ResponseCallback callback) {
        execute(callback);
    }

    /**
     * Every outcome passes through here, so the callback is called exactly once, and always on the
     * main looper.
     */
    private void deliver(final ResponseCallback callback, final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
