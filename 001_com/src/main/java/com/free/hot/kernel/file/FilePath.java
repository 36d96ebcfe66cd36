/*
 * Splits and joins "archive|entry" paths; a path without the separator is a plain file, held in
 * entry.
 */
package com.free.hot.kernel.file;

/**
 * A document path that may point inside an archive, written "archive|entry".
 */
public class FilePath {
    public static final char SEPARATOR = '|';

    public String archive;
    public String entry;

    public static FilePath parse(String path) {
        if (path == null)
            return null;
        FilePath fp = new FilePath();
        // Splits at the first '|', so "a|b|c" has archive "a" and entry "b|c".
        int i = path.indexOf(SEPARATOR);
        if (i < 0) {
            fp.entry = path;
        } else {
            fp.archive = path.substring(0, i);
            fp.entry = path.substring(i + 1);
        }
        return fp;
    }

    public static String combine(String archive, String entry) {
        // An empty archive adds no separator, so combine(null, "x") and combine("", "x") both give
        // "x".
        if (archive == null || archive.length() == 0)
            return entry;
        return archive + SEPARATOR + entry;
    }

    public boolean isInArchive() {
        return archive != null;
    }
}
