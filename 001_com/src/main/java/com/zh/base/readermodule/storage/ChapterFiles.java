/*
 * Writes, reads and deletes chapter text in the per-book chapter cache folder that ReaderPaths
 * names. I/O errors are printed and swallowed, so callers get no sign of failure beyond an empty
 * result or a missing file.
 */
package com.zh.base.readermodule.storage;

import com.zh.base.util.IoUtils;
import com.zh.base.util.StringUtils;
import com.zh.base.readermodule.ReaderPaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

@SuppressWarnings("resource")
public class ChapterFiles {


    public static void deleteBookFiles(long bookId) {
        String chapterDir = ReaderPaths.getInstance().getChapterDir(bookId);
        // Removes the whole chapter-cache folder of the book through the rename-then-delete
        // helper.
        TextFiles.deleteFile(new File(chapterDir));
    }

    /**
     * 将章节文本写入章节缓存文件
     */
    public static void writeChapter(long bookId, int chapterIndex, String chapter) {
        // prepareChapterPath creates the folder first, so FileWriter does not fail on a missing
        // parent.
        String chapterTxtPath = ReaderPaths.getInstance().prepareChapterPath(bookId, chapterIndex);
        File file = new File(chapterTxtPath);
        BufferedWriter writer = null;
        try {
            // FileWriter truncates any earlier file and writes in the platform default charset.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(chapter);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    public static String readChapterFirstLine(long bookId, int chapterIndex) {
        // Even a read creates the folder, as a side effect of asking for the path.
        String chapterTxtPath = ReaderPaths.getInstance().prepareChapterPath(bookId, chapterIndex);
        File file = new File(chapterTxtPath);
        BufferedReader bufferedReader = null;
        // Stays "" when the file is missing, cannot be read, or starts with an empty line.
        String firstLine = "";
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String chapterTitle = bufferedReader.readLine();
            if (!StringUtils.isEmpty(chapterTitle)) {
                firstLine = chapterTitle;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
        return firstLine;

    }

}
