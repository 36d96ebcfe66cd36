/*
 * Keeps a most-recent-first list of read documents in memory, loaded from and saved to one UTF-8
 * JSON file with Gson. Callers load once, change the list with add or clear, and must call save to
 * write it back, since nothing is written automatically.
 */
package com.free.hot.kernel.viewer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zh.base.util.Logger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The documents read, latest first, each with the place it was left at; kept in a JSON file.
 */
public class ReadHistory {
    /**
     * Cap on kept items; add drops the oldest ones beyond it.
     */
    private static final int MAX_COUNT = 500;

    private final File file;
    private final List<ReadHistoryItem> items = new ArrayList<ReadHistoryItem>();

    public ReadHistory(File file) {
        this.file = file;
    }

    /** The history kept in file (empty when there is none). */
    public static ReadHistory load(File file) {
        ReadHistory his = new ReadHistory(file);
        if (file != null && file.exists()) {
            try {
                List<ReadHistoryItem> list = new Gson().fromJson(
                        FileUtils.readFileToString(file, "UTF-8"),
                        new TypeToken<List<ReadHistoryItem>>() {
                        }.getType());
                // An empty file makes Gson return null, which leaves the history empty.
                if (list != null)
                    his.items.addAll(list);
            } catch (Exception e) {
                // A read or parse failure is only logged, so the caller still gets an empty
                // history bound to the same file.
                Logger.error("ReadHistory", "unreadable " + file + ": " + e);
            }
        }
        return his;
    }

    public boolean save() {
        // Without a file there is nowhere to write, so save reports false.
        if (file == null)
            return false;
        try {
            FileUtils.writeStringToFile(file, new Gson().toJson(items), "UTF-8");
            return true;
        } catch (IOException e) {
            Logger.error("ReadHistory", "cannot write " + file + ": " + e);
            return false;
        }
    }

    public int getCount() {
        return items.size();
    }

    public ReadHistoryItem getLatest() {
        return items.isEmpty() ? null : items.get(0);
    }

    public ReadHistoryItem get(int index) {
        // Index 0 is the latest; an index outside 0 to getCount minus 1 throws from the list.
        return items.get(index);
    }

    /** The item with the same path, or null. */
    public ReadHistoryItem find(ReadHistoryItem item) {
        return item == null ? null : find(item.path);
    }

    public ReadHistoryItem find(String path) {
        if (path == null)
            return null;
        for (ReadHistoryItem it : items) {
            if (path.equals(it.path))
                return it;
        }
        return null;
    }

    /** Puts item first, in place of an older one with the same path. */
    public void add(ReadHistoryItem item) {
        // Matching is by exact path, so reading a document again moves it to the front instead of
        // duplicating it; items with a null path never match and can repeat.
        ReadHistoryItem old = find(item.path);
        if (old != null)
            items.remove(old);
        items.add(0, item);
        while (items.size() > MAX_COUNT)
            items.remove(items.size() - 1);
    }

    public void clear() {
        items.clear();
    }
}
