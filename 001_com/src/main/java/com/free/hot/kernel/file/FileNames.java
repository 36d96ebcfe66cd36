/*
 * Path string helpers; getName treats both "/" and "\" as separators.
 */
package com.free.hot.kernel.file;

import java.io.File;

/**
 * Helpers on file names and paths.
 */
public class FileNames {

    /** The file an archive entry is unpacked to (the entry beside its archive's folder). */
    public static String getEntryPath(String archive, String entry) {
        // For example, archive "/sd/b/x.zip" with entry "c/1.txt" gives "/sd/b/c/1.txt"; with no
        // archive, the entry is returned as it is.
        if (archive == null)
            return entry;
        File dir = new File(archive).getParentFile();
        return new File(dir, entry).getAbsolutePath();
    }

    /** Extension without the dot, "" when there is none. */
    public static String getExtension(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        // "a.tar.gz" gives "gz", and "README" gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last part of a path. */
    public static String getName(String path) {
        if (path == null)
            return "";
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // With no separator, slash is -1, so the whole path is returned.
        return path.substring(slash + 1);
    }
}
