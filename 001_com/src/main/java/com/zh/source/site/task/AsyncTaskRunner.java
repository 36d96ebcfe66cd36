/*
 * Runs a GET on a shared thread pool and hands the body to the callback's parse on that same
 * worker thread. It then posts either the parsed result or a failure to the main thread. Each
 * execute call stands alone, with no cancellation and no ordering between calls.
 */
package com.zh.source.site.task;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a page off the main thread, parses it there too, and delivers the result on the main
 * thread.
 */
public class AsyncTaskRunner {
    /**
     * One client is shared by every call, so connections are pooled across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent calls do not wait
     * behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so deliver and onFailure always run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * parse runs on a worker thread and must not touch views. deliver runs after a successful
     * parse, and onFailure runs after any exception.
     */
    public interface TaskCallback<T> {
        T parse(String html);

        void deliver(T result);

        void onFailure();
    }

    public static <T> void execute(final String url, final TaskCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                    try {
                        if (!response.isSuccessful()) {
                            // A non-2xx status becomes an exception so that it follows the same
                            // onFailure path as network and parse errors.
                            throw new IOException("HTTP " + response.code());
                        }
                        // Exceptions from parse, including runtime ones, are caught below and
                        // reported through onFailure.
                        final T result = callback.parse(response.body().string());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.deliver(result);
                            }
                        });
                    } finally {
                        // Closed in finally so the response is released whether parse succeeded or
                        // threw.
                        response.close();
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }
        });
    }
}
