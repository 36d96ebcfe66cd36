/*
 * Keeps the reader's scratch files in one cache subfolder, which is recreated on every access so
 * that create still works after clear.
 */
package com.free.hot.kernel.file;

import com.zh.base.BaseApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files of the reader, kept in the app's cache folder until clear().
 */
public class TempFiles {

    private static File dir() {
        File dir = new File(BaseApplication.get().getCacheDir(), "reader_tmp");
        dir.mkdirs();
        return dir;
    }

    public static File create(String prefix, String suffix) throws IOException {
        // File.createTempFile puts random digits between the prefix and the suffix, and rejects
        // prefixes shorter than three characters.
        return File.createTempFile(prefix, suffix, dir());
    }

    public static void copy(String src, String dst, boolean overwrite) throws IOException {
        File to = new File(dst);
        // An existing target that is empty is copied over even when overwrite is false.
        if (to.exists() && to.length() > 0 && !overwrite)
            return;
        FileUtils.copyFile(new File(src), to);
    }

    public static void clear() {
        FileUtils.deleteQuietly(dir());
    }
}
