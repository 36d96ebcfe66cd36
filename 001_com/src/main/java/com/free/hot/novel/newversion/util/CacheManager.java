/*
 * Deletes the chapter text folder and everything inside the app's cache folder on a new background
 * thread, so the caller returns at once. Calling with false does nothing. Nothing reports
 * completion besides a debug log line.
 */
package com.free.hot.novel.newversion.util;

import com.zh.base.BaseApplication;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.readermodule.storage.TextFiles;
import com.zh.base.util.Logger;

import java.io.File;

/**
 * The app's cache: the chapter texts kept for reading (ReaderPaths.CHAPTER_DIR) and the app's
 * cache folder. Downloaded books (FILES_DIR) are not cache and stay.
 */
public class CacheManager {

    /**
     * true clears the cache, in the background (the caller has told the user that it started).
     */
    public static void setCacheCleared(boolean cleared) {
        if (!cleared) {
            return;
        }
        // The cache folder is looked up on the calling thread and captured by the worker thread.
        final File cacheDir = BaseApplication.get().getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TextFiles.deleteFile(new File(ReaderPaths.CHAPTER_DIR));
                // listFiles returns null when the folder is missing or unreadable, so that case
                // skips the loop.
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        TextFiles.deleteFile(file);
                    }
                }
                Logger.d("CacheManager", "cache cleared");
            }
        }).start();
    }
}
