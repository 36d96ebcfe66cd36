/*
 * Reads and writes chapter text files to tell a real chapter from a placeholder. markUploading
 * overwrites a file with one fixed notice line, and resetFile overwrites it with blank lines.
 * isValidFile rejects a file whose first line is that notice or whose later lines are all blank.
 * So either placeholder makes ChapterDownloader request the chapter again. Read and write errors
 * are printed and swallowed, not thrown.
 */
package com.zalratec.app.download;

import android.text.TextUtils;

import com.zh.base.util.FileUtils;
import com.zh.base.util.IoUtils;
import com.zh.base.util.Logger;
import com.zh.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Description: 用于判断文件是否被编辑的反馈而被覆盖
 */

public class ChapterFileUtils {

    //判断是否是默认的文件
    public static boolean isValidFile(String filePath) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            String content = readFirstLine(f);
            Logger.log("==isValid=>" + content + "<");
            // Example: a file holding only the notice line fails the first test. A file holding a
            // title line followed by text passes both tests.
            if (!TextUtils.equals(content, "编辑小妹，正在上传中。。。") && !isEmptyFile(filePath)) {
                isValid = true;
            }
        }
        return isValid;
    }

    public static void markUploading(String filePath) {
        File f = new File(filePath);
        FileUtils.createFile(filePath);
        writeText(f, "编辑小妹，正在上传中。。。");
    }

    public static void resetFile(String filePath) {
        File f = new File(filePath);
        FileUtils.createFile(filePath);
        // Every line written here is blank or spaces, so isEmptyFile reports the file empty and
        // isValidFile rejects it.
        writeText(f, "  \r\n\r\n  \r\n\r\n  \r\n\r\n  ");
    }

    /**
     * Returns null for an empty file, because readLine gives null. Returns an empty string when
     * the file can't be opened.
     */
    private static String readFirstLine(File file) {
        String content = "";
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            content = line;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fr);
        }
        return content;
    }

    /**
     * The first line is read but never checked. The file counts as non-empty only once a later
     * line has non-whitespace text. A missing or unreadable file stays empty.
     */
    public static boolean isEmptyFile(String filePath) {
        if (StringUtils.isEmpty(filePath))
            return true;

        boolean empty = true;
        File file = new File(filePath);
        if (file != null) {
            FileReader fr = null;
            try {
                fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                while (line != null) {
                    line = br.readLine();
                    if (line != null && !StringUtils.isEmpty(line.trim())) {
                        empty = false;
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fr);
            }
        }
        return empty;
    }

    private static void writeText(File file, String content) {
        BufferedWriter writer = null;
        try {
            FileWriter fileWriter = new FileWriter(file, false);
            writer = new BufferedWriter(fileWriter);
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
