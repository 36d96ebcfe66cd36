/*
 * Adds a book to the cloud history held in KJApplicationInfo, saves it, and reports the save
 * result through an optional callback. When a NetBookModel is given, its name overwrites book.name
 * before the add, so the stored entry carries the model's name. A null cloud history or a null
 * book skips both steps and reports "0".
 */
package com.free.hot.os.android.net.sync;

import android.app.Application;

import com.free.hot.kernel.book.doc.model.NetBookModel;
import com.free.hot.kernel.viewer.Book;
import com.free.hot.kernel.viewer.ReadHistory;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.common.FinishCallback;

/**
 * Keeps an online (KOT) book's reading place in the user's cloud history
 * (KJApplicationInfo.cloudHistory), which is saved with the user's data.
 */
public class CloudSyncHelper {

    /** Records book in the cloud history; withCover is whether the store wants its cover too. */
    public static void sync(Book book, NetBookModel model, Application app, boolean withCover) {
        syncWithCallback(book, model, app, withCover, null);
    }

    /** As sync; callback (may be null) hears "1" when the history was saved, "0" otherwise. */
    public static void syncWithCallback(Book book, NetBookModel model, Application app, boolean withCover,
                                        FinishCallback callback) {
        ReadHistory cloud = KJApplicationInfo.cloudHistory;
        boolean saved = false;
        if (cloud != null && book != null) {
            if (model != null) {
                book.name = model.name;
            }
            cloud.add(book);
            // saved is the result of save itself, so a failed write also reports "0".
            saved = cloud.save();
        }
        if (callback != null) {
            callback.onFinished(saved ? "1" : "0");
        }
    }
}
