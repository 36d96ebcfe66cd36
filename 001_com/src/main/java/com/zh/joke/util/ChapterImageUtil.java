/*
 * Shows images in ImageViews, fetching URLs with the shared OkHttp client. The view's tag holds
 * the URL it should show, and a result is applied on the main thread only if the tag still
 * matches.
 */
package com.zh.joke.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.free.hot.novel.newversion.net.HttpManager;
import com.zh.base.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets images on ImageViews: a resource at once, an URL fetched in the background and shown when
 * it arrives (unless the view was given another URL meanwhile).
 */
public class ChapterImageUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void setImage(ImageView imageView, int resId) {
        // The tag is left unchanged, so a URL load still pending for this view can replace this
        // image when it arrives.
        imageView.setImageResource(resId);
    }

    public static void loadIcon(ImageView imageView, String url) {
        loadImage(imageView, url);
    }

    public static void loadImage(final ImageView imageView, final String url) {
        // The tag is set before the empty check, so even an empty URL makes a pending earlier load
        // for this view be dropped.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request;
        try {
            // OkHttp rejects a malformed URL with IllegalArgumentException; it is logged and the
            // view keeps its image.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Logger.e("ChapterImageUtil", "bad image url " + url);
            return;
        }
        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("ChapterImageUtil", "image failed " + url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Decoding happens on the network thread; decodeStream returns null for data it
                // cannot decode, which run then ignores.
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a recycled view is given URL A, then URL B; if A arrives last,
                        // the tag is B and A's bitmap is dropped.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
