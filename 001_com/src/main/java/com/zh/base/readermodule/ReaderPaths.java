/*
 * Builds the file paths used for a book's downloads under three hidden roots on external storage,
 * files, catalogue and chapter cache. Each book gets a dot-prefixed folder, and each chapter file
 * is named ".<bookId>_<index>" with a .txt or .zip extension. The prepare methods also create the
 * book folder, the build and get methods only compute strings, and getExistingTxtPath checks
 * whether the file exists. For bookId 42 and chapter 3 the text path is FILES_DIR +
 * "/.42/.42_3.txt".
 */
package com.zh.base.readermodule;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ReaderPaths {
    /**
     * Created eagerly; the class has no instance fields, so every caller shares the same stateless
     * object.
     */
    private static final ReaderPaths instance = new ReaderPaths();

    public static ReaderPaths getInstance() {
        return instance;
    }

    /**
     * These roots are computed once, when the class is first loaded.
     */
    public static final String FILES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeHotNovel/.nvfiles";
    public static final String CATALOGUE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeHotNovel/.nvcatalogue";
    public static final String CHAPTER_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FreeHotNovel/.chapter";


    /**
     * For bookId 42 this gives ".42", and the leading dot hides the folder.
     */
    public String getFileName(long bookId) {
        return "." + bookId;
    }

    public String getBookDir(long bookId) {
        return String.format("%s/%s", FILES_DIR, getFileName(bookId));
    }

    public String getChapterDir(long bookId) {
        return String.format("%s/%s", CHAPTER_DIR, getFileName(bookId));
    }


    /**
     * 返回章节zip路径，并确保书籍目录存在
     */
    public String prepareZipPath(long bookId, int chapterIndex) {
        // The path is returned even if mkdirs fails, because that outcome is only logged.
        String zipPath = buildZipPath(bookId, chapterIndex);

        String bookDir = getBookDir(bookId);
        File bookDirFile = new File(bookDir);
        Log.i("download", "getDownloadChapterSpiderPath==bookPath==" + bookDir);
        if (!bookDirFile.exists()) {
            boolean ok = bookDirFile.mkdirs();
            Log.i("download", "getDownloadChapterSpiderPath==mkdirs==" + ok);
        }
        return zipPath;
    }

    /**
     * 返回章节txt路径，并确保书籍目录存在
     */
    public String prepareTxtPath(long bookId, int chapterIndex) {
        // Same as prepareZipPath but with a .txt name in the same book folder.
        String txtPath = buildTxtPath(bookId, chapterIndex);

        String bookDir = getBookDir(bookId);
        File bookDirFile = new File(bookDir);
        Log.i("download", "getDownloadChapterSpiderPath==bookPath==" + bookDir);
        if (!bookDirFile.exists()) {
            boolean ok = bookDirFile.mkdirs();
            Log.i("download", "getDownloadChapterSpiderPath==mkdirs==" + ok);
        }
        return txtPath;
    }


    /**
     * 返回章节缓存目录下的txt路径，并确保该目录存在
     */
    public String prepareChapterPath(long bookId, int chapterIndex) {
        // Uses the chapter-cache root rather than the files root, so these texts live apart from
        // the downloaded ones.
        String txtPath = buildChapterTxtPath(bookId, chapterIndex);

        String bookDir = getChapterDir(bookId);
        File bookDirFile = new File(bookDir);
        Log.i("download", "getDownloadChapterSpiderPath==bookPath==" + bookDir);
        if (!bookDirFile.exists()) {
            boolean ok = bookDirFile.mkdirs();
            Log.i("download", "getDownloadChapterSpiderPath==mkdirs==" + ok);
        }
        return txtPath;
    }


    /**
     * Gives the same string as buildTxtPath and does not touch the disk.
     */
    public String getTxtPath(long bookId, int chapterIndex) {
        return formatTxtPath(bookId, chapterIndex);
    }

    /**
     * 文件存在时返回章节txt路径，否则返回null
     */
    public String getExistingTxtPath(long bookId, int chapterIndex) {
        // Returns null when the file is missing, so callers can use null to mean "not downloaded".
        String txtPath = buildTxtPath(bookId, chapterIndex);

        File txtFile = new File(txtPath);
        if (!txtFile.exists()) {
            return null;
        } else {
            return txtPath;
        }
    }

    private String buildZipPath(long bookId, int chapterIndex) {
        // %s prints the long and the int in decimal, so bookId 42 and chapter 3 give ".42_3.zip".
        String fileName = String.format(".%s_%s%s", bookId, chapterIndex, ".zip");
        return String.format("%s/%s", getBookDir(bookId), fileName);
    }


    public String buildTxtPath(long bookId, int chapterIndex) {
        String fileName = String.format(".%s_%s%s", bookId, chapterIndex, ".txt");
        return String.format("%s/%s", getBookDir(bookId), fileName);
    }

    /**
     * Builds the same string as buildTxtPath.
     */
    public String formatTxtPath(long bookId, int chapterIndex) {
        String fileName = String.format(".%s_%s%s", bookId, chapterIndex, ".txt");
        return String.format("%s/%s", getBookDir(bookId), fileName);
    }

    private String buildChapterTxtPath(long bookId, int chapterIndex) {
        String fileName = String.format(".%s_%s%s", bookId, chapterIndex, ".txt");
        return String.format("%s/%s", getChapterDir(bookId), fileName);
    }
}
