package com.free.hot.os.android.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.os.android.net.common.FinishCallback;
import com.zh.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the app's new package into a file, telling the bytes received so far, and hands a
 * downloaded package to the system installer.
 */
public class UpdateDownloader {
    private static final String TAG = "UpdateDownloader";

    /** Told while a package comes in: the bytes so far of total. */
    public interface ProgressListener {
        void onProgress(int progress, int total);
    }

    /**
     * Downloads url into file on OkHttp's thread. done gets null when the file is complete, else
     * the error; listener (may be null) gets the progress after each block.
     */
    public static void download(final String url, final File file, final ProgressListener listener, final FinishCallback done) {
        Logger.d(TAG, url + " -> " + file);
        HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, url + " : " + e);
                done.onFinished(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    int total = (int) response.body().contentLength();
                    int received = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            received += n;
                            if (listener != null) {
                                listener.onProgress(received, total);
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.e(TAG, url + " : " + e);
                    file.delete();
                    done.onFinished(e);
                    return;
                } finally {
                    response.close();
                }
                done.onFinished(null);
            }
        });
    }

    /** Opens the package file in the system installer (through the app's FileProvider). */
    public static void installPackage(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".update", file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
