/*
 * One helper that reports a chapter file's size, treating a null path the same as a missing file.
 */
package com.zh.base.readermodule.data;

import java.io.File;

/**
 * Facts about the reader's chapter files.
 */
public class ReaderFileUtils {

    /** Length of the file in bytes; 0 when path is null or there is no such file. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
