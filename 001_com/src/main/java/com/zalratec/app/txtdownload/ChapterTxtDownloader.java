/*
 * Fetches chapter files over OkHttp and stores them through ReaderPaths and DownloadUrlUtils, in
 * two modes. The static download is asynchronous: the request is enqueued, the body is saved on
 * OkHttp's callback thread, and the DownloadCallback result is posted to the main looper. The
 * batch mode runs chapters one by one on a single background thread: it first asks the chapter
 * endpoint for the file URL through ChapterUrlParser, then fetches and saves the file
 * synchronously. Both modes share the static client and handler, and every progress report is
 * posted to the main looper in the order it was made.
 */
package com.zalratec.app.txtdownload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalratec.app.api.UrlBuilder;
import com.zalratec.app.download.ChapterFileUtils;
import com.zalratec.app.download.ChapterUrlParser;
import com.zalratec.app.download.DownloadUrlUtils;
import com.zalratec.app.progress.DownloadProgressManager;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads chapter files into the reader's storage: one chapter from its file URL (a text file,
 * or a zip holding it), or a batch of chapters of a book in the background, whose progress goes to
 * DownloadProgressManager (and from there to the shelf's download ring).
 */
public class ChapterTxtDownloader {
    private static final String TAG = "ChapterTxtDownloader";
    /**
     * One client serves single and batch downloads alike, so both share its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback and progress report is posted through this handler, so listeners run on the
     * main thread in posting order.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ChapterTxtDownloader instance;

    /** Batches run one after the other. */
    private final ExecutorService batchExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ChapterTxtDownloader getInstance() {
        if (instance == null) {
            instance = new ChapterTxtDownloader();
        }
        return instance;
    }

    /**
     * Downloads chapter of bookId from url into its text file; callback (may be null) hears the
     * start at once and the end on the main thread.
     */
    public static void download(String url, final int bookId, final int chapter, final DownloadCallback callback) {
        // onStart runs on the caller's thread before the request is queued; the end comes later
        // through finish.
        if (callback != null) {
            callback.onStart();
        }
        // enqueue returns at once, and onFailure and onResponse run on OkHttp's dispatcher
        // threads.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "download " + bookId + "/" + chapter + ": " + e);
                finish(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok;
                try {
                    // A non-2xx status short-circuits the && and counts as failure, so save never
                    // touches the file.
                    ok = response.isSuccessful() && save(response, bookId, chapter);
                } catch (IOException e) {
                    Logger.e(TAG, "download " + bookId + "/" + chapter + ": " + e);
                    ok = false;
                } finally {
                    // Closing in finally releases the connection whether save returned true,
                    // returned false or threw.
                    response.close();
                }
                finish(callback, ok);
            }
        });
    }

    private static void finish(final DownloadCallback callback, final boolean success) {
        // A null callback means nobody waits for the result, so nothing is posted.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Writes the body to the chapter's download file, then moves it (or the first file of the zip
     * it is) to the chapter's text file.
     */
    private static boolean save(Response response, final long bookId, final int chapter) throws IOException {
        String path = ReaderPaths.getInstance().prepareZipPath(bookId, chapter);
        // May be -1 when the server sends no length; it is passed on unchanged to onProgress.
        final long length = response.body().contentLength();
        long written = 0;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(path);
        try {
            // The whole body is written before any report, so progress is sent once at the end,
            // not per buffer.
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                written += n;
            }
        } finally {
            out.close();
            in.close();
        }
        // A final copy so the posted Runnable can capture it. For example, a 20000-byte body gives
        // onProgress(bookId, chapter, 20000, 20000), or 20000 and -1 without a length.
        final long done = written;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadProgressManager.getInstance().onProgress(bookId, chapter, done, length);
            }
        });
        // Success depends on the resolved text file existing, not on the download alone; a null
        // path or a missing file gives false.
        String txtPath = DownloadUrlUtils.resolveChapterFile(path, bookId, chapter);
        return txtPath != null && new File(txtPath).exists();
    }

    /**
     * Downloads count chapters of bookId from startChapter on, in the background; chapters stored
     * already count as done, and the batch ends early after the book's last chapter.
     */
    public void setDownloadCount(final long bookId, final int startChapter, final int count) {
        // Returns at once. The single-thread executor queues this batch behind any batch already
        // running.
        batchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runBatch(bookId, startChapter, count);
            }
        });
    }

    private void runBatch(final long bookId, int startChapter, final int count) {
        final DownloadProgressManager progress = DownloadProgressManager.getInstance();
        // Posted before the first chapter runs, so listeners hear onStart before any onFinish.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.onStart(bookId, count);
            }
        });
        int done = 0;
        int succeeded = 0;
        // total stays count unless the book ends early. done counts handled chapters, failed ones
        // included.
        int total = count;
        for (int i = 0; i < count; i++) {
            final int chapter = startChapter + i;
            int result = downloadChapter(bookId, chapter);
            // A result of -1 means the chapter lies past the book's end, so the batch stops and
            // reports only what it reached. For example, count 10 with a book ending after its
            // sixth chapter gives total 6.
            if (result < 0) {
                total = done;
                break;
            }
            done++;
            if (result > 0) {
                succeeded++;
            }
            final boolean success = result > 0;
            final int doneNow = done;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onFinish(bookId, chapter, success, doneNow, count);
                    // onFinish and onPercent both divide by count, not by the shortened total. For
                    // example, the third of eight chapters gives 3 * 100 / 8 = 37 by integer
                    // division. With a count of 0 the loop never runs, so there is no division.
                    progress.onPercent(bookId, chapter, doneNow * 100 / count);
                }
            });
        }
        final int successCount = succeeded;
        final int totalCount = total;
        // Always posted, even when the first chapter already ended the batch; totalCount is then
        // 0.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.onBatchComplete(bookId, successCount, totalCount);
            }
        });
    }

    /** 1 stored, 0 failed, -1 past the book's last chapter. */
    private int downloadChapter(long bookId, int chapter) {
        // A valid stored file counts as success with no network call, so running a batch again
        // skips what is already there.
        String existing = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapter);
        if (existing != null && ChapterFileUtils.isValidFile(existing)) {
            return 1;
        }
        try {
            // The first request goes to the chapter endpoint, whose body ChapterUrlParser turns
            // into the file URL or a sentinel.
            String body = get(UrlBuilder.buildChapterUrl(1, chapter, bookId));
            String url = new ChapterUrlParser().parseResponse(body, bookId, chapter).url;
            // All sentinel and empty checks come before the file request, so none of them starts a
            // download. The lastPage case alone ends the batch.
            if (TextUtils.equals(url, ChapterUrlParser.lastPage)) {
                return -1;
            }
            if (TextUtils.isEmpty(url)) {
                return 0;
            }
            // spiderPage marks the chapter's text path as uploading and counts as a failure, so
            // the batch moves on.
            if (TextUtils.equals(url, ChapterUrlParser.spiderPage)) {
                ChapterFileUtils.markUploading(ReaderPaths.getInstance().prepareTxtPath(bookId, chapter));
                return 0;
            }
            // Synchronous, because this already runs on the batch thread.
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                return response.isSuccessful() && save(response, bookId, chapter) ? 1 : 0;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            // Any IO failure in either request counts as one failed chapter, and the batch
            // continues.
            Logger.e(TAG, "batch " + bookId + "/" + chapter + ": " + e);
            return 0;
        }
    }

    private static String get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx status becomes an IOException, which downloadChapter's catch maps to 0.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The body is read in full before the finally closes the response.
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
