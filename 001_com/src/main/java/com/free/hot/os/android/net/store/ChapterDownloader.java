/*
 * Three store actions for online books. Two open the download page or the bought-chapters page in
 * OnlineBookStoreActivity. The third starts a single-chapter download through the library class of
 * the same simple name.
 */
package com.free.hot.os.android.net.store;

import android.app.Activity;
import android.content.Context;

import com.free.hot.kernel.document.kot.chapter.Chapter;
import com.free.hot.kernel.document.kot.chapter.ChapterInfo;
import com.free.hot.kernel.file.format.online.OnlineResource;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;

/**
 * Downloads of online books from the store: the whole book (the store's download page), the
 * chapters already bought, and whether reading positions sync to the cloud.
 */
public class ChapterDownloader {
    public static boolean cloudSyncEnabled;

    private final Activity activity;

    public ChapterDownloader(Activity activity) {
        this.activity = activity;
    }

    public ChapterDownloader(Context context) {
        // The context has to be an Activity, or the cast throws ClassCastException.
        this((Activity) context);
    }

    /** Opens the store's download page of the book. */
    public void download(OnlineResource resource, int contentType) {
        // The type goes into the path and getPageUrl then adds tk, giving e.g.
        // Store/Download/12?type=2&tk=abc.
        OnlineBookStoreActivity.open(activity, KJApplicationInfo.nbsApi.getPageUrl(activity,
                "Store/Download/" + resource.bookId + "?type=" + contentType), null, null, 0);
    }

    /** Fetches chapter chapIndex of the online book of info into the reader's storage. */
    public void download(int chapIndex, Chapter chapter, ChapterInfo info) {
        // info.bookId must be numeric, or parseLong throws NumberFormatException; the new
        // downloader object is not kept here.
        new com.zalratec.app.download.ChapterDownloader(Long.parseLong(info.bookId), chapIndex);
    }

    /** Opens the store's page of the user's bought chapters. */
    public static void restoreBoughtChapters(Activity activity) {
        OnlineBookStoreActivity.open(activity,
                KJApplicationInfo.nbsApi.getPurchaseRecordUrl(activity), null, null, 0);
    }
}
