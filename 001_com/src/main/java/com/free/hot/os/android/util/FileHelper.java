/*
 * Deletes a path through FileUtils.deleteQuietly, which removes folders recursively and reports no
 * errors; a null path is ignored.
 */
package com.free.hot.os.android.util;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * File helpers of the reader.
 */
public class FileHelper {

    /** Deletes a file or folder, quietly. */
    public static void delete(String path) {
        if (path != null)
            FileUtils.deleteQuietly(new File(path));
    }
}
