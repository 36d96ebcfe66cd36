// Stand-in for okhttpfinal's HttpRequest (cn.finalteam:okhttpfinal, which no registry serves).
// The requests run on okhttp3; the callback is called on the main thread, as okhttpfinal did.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET and POST requests whose answer goes to a BaseHttpRequestCallback on the main thread.
 */
public class HttpRequest {
    /** okhttpfinal's code for a request that timed out. */
    private static final int ERROR_TIMEOUT = 1004;
    /** okhttpfinal's code for a request that got no answer. */
    private static final int ERROR_UNKNOWN = 1003;

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GET url.
     */
    public static void get(String url, BaseHttpRequestCallback callback) {
        get(url, new RequestParams(), callback);
    }

    /**
     * GET url with the params' fields added as query parameters.
     */
    public static void get(String url, RequestParams params, BaseHttpRequestCallback callback) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (String[] field : params.fields) {
            builder.addQueryParameter(field[0], field[1]);
        }
        send(new Request.Builder().url(builder.build()).build(), callback);
    }

    /**
     * POST url: the params' body if one was set, otherwise its fields as a form.
     */
    public static void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        Request.Builder request = new Request.Builder().url(url);
        if (params.body != null) {
            request.post(params.body);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] field : params.fields) {
                form.add(field[0], field[1]);
            }
            request.post(form.build());
        }
        send(request.build(), callback);
    }

    private static void send(Request request, final BaseHttpRequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                final boolean ok = response.isSuccessful();
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    fail(callback, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(code, message);
                        }
                    }
                });
            }
        });
    }

    private static void fail(final BaseHttpRequestCallback callback, final IOException e) {
        final int code = e instanceof SocketTimeoutException ? ERROR_TIMEOUT : ERROR_UNKNOWN;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, String.valueOf(e.getMessage()));
            }
        });
    }
}
