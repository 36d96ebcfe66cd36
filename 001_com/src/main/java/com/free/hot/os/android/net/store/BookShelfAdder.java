/*
 * Adds a history item to the cloud history and saves it only when the item and resource exist, the
 * network is allowed and a cloud history is loaded. The callback runs synchronously on the calling
 * thread.
 */
package com.free.hot.os.android.net.store;

import android.app.Activity;

import com.free.hot.kernel.file.format.online.OnlineResource;
import com.free.hot.kernel.viewer.ReadHistoryItem;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.common.FinishCallback;

/**
 * Puts an online book on the user's cloud shelf: the book's history item joins the cloud
 * history, and the callback gets "1" (added) or "0".
 */
public class BookShelfAdder {

    public static void add(ReadHistoryItem item, OnlineResource resource, Activity activity,
            boolean netAllowed, FinishCallback callback) {
        boolean added = item != null && resource != null && netAllowed
                && KJApplicationInfo.cloudHistory != null;
        if (added) {
            KJApplicationInfo.cloudHistory.add(item);
            KJApplicationInfo.cloudHistory.save();
        }
        // A null callback is allowed; the result is then dropped.
        if (callback != null)
            callback.onFinished(added ? "1" : "0");
    }
}
