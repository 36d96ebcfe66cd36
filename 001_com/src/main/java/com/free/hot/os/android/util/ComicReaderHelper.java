/*
 * Recognises comic archives by their lower-cased extension, so cbz and CBR both match. isDisabled
 * always returns true, openComic does nothing, and open always returns 0, which tells the caller
 * to open the file in the reader.
 */
package com.free.hot.os.android.util;

import android.app.Activity;

import com.free.hot.kernel.file.FileNames;

/**
 * Comic files (cbz, cbr): the app has no comic reader, so it is reported disabled and comic files
 * are opened in the reader itself.
 */
public class ComicReaderHelper {

    public static boolean isDisabled(Activity activity) {
        return true;
    }

    public static void openComic(Activity activity, String format, String archive, String entry, int requestCode) {
    }

    public static boolean isComicFile(String path) {
        String ext = FileNames.getExtension(path).toLowerCase();
        return ext.equals("cbz") || ext.equals("cbr");
    }

    /** 0: open it here. */
    public static int open(Activity activity, String path, int requestCode) {
        return 0;
    }
}
