/*
 * Makes sure a file exists on disk, creating any missing parent folders first.
 */
package com.zh.base.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Creates the file and its parent folders; an existing file is kept. Returns the file.
     */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Returns false for an existing file, which is left as it is; on IOException the File
            // is still returned, so callers must check exists().
            file.createNewFile();
        } catch (IOException e) {
            Logger.error(e);
        }
        return file;
    }
}
