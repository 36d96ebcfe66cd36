/*
 * Records one history entry; update refreshes its name, key and time from the path.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.file.FileNames;

/**
 * One read document in the history: its path, key, type and the place it was left at.
 */
public class ReadHistoryItem {
    public String path;
    public String name;
    public String bookKey;
    public int docType;
    public Bookmark bookmark;
    public long time;

    public ReadHistoryItem(String path) {
        this.path = path;
    }

    /** Fills the derived fields from the path and stamps the time. */
    public void update() {
        name = FileNames.getName(path);
        // The key is the path itself, so two items share a key only when their paths match.
        bookKey = path;
        time = System.currentTimeMillis();
    }

    public void init() {
        update();
    }
}
