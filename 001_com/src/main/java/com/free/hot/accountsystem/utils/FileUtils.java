/*
 * Reads a whole file into a String and returns null instead of throwing when the path is empty,
 * the file is missing or not a regular file, or reading fails. readFileByPath checks the path and
 * passes it to readFileContent. That method validates the file, opens it with openInputStream,
 * reads it with IoUtils and always closes the stream.
 */
package com.free.hot.accountsystem.utils;

import android.text.TextUtils;

import com.zh.base.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileUtils {

    /**
     * Returns null, after printing the stack trace, when the file cannot be opened.
     */
    private static FileInputStream openInputStream(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public static boolean isValidFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    public static String readFileByPath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : readFileContent(new File(filePath));
    }

    public static String readFileContent(File file) {
        if (!isValidFile(file)) {
            return null;
        }
        String result = null;
        FileInputStream inputStream = openInputStream(file);
        // A null stream means the open failed, so the result stays null.
        if (inputStream != null) {
            try {
                result = IoUtils.readString(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when the read throws.
                IoUtils.close(inputStream);
            }
        }
        return result;
    }

}
