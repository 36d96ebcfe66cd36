package com.zalratec.app.download;

import com.zh.base.util.AppUtils;
import com.zh.base.util.ArchiveUtils;
import com.zh.base.util.Logger;
import com.zh.base.util.StringUtils;
import com.zh.base.readermodule.ReaderPaths;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

public class DownloadUrlUtils {

    /**
     * The version code is appended as a vsn parameter. For example, "a?x=1&" becomes
     * "a?x=1&vsn=<code>" and "a?x=1" becomes "a?x=1&vsn=<code>". An empty or null url is returned
     * unchanged.
     */
    public static String appendVsnParam(String url) {
        String downloadUrl = url;
        if (!StringUtils.isEmpty(downloadUrl)) {
            if (downloadUrl.endsWith("&")) {//&结尾
                downloadUrl = String.format("%s%s=%s", downloadUrl, "vsn", AppUtils.getVersionCode());
                Logger.e("testDU", "appendDownloadUrlParams=1=" + downloadUrl);
            } else {
                downloadUrl = String.format("%s%s=%s", downloadUrl, "&vsn", AppUtils.getVersionCode());
                Logger.e("testDU", "appendDownloadUrlParams=2=" + downloadUrl);
            }
        }
        return downloadUrl;
    }

    /**
     * description : move or extract file to the chapter path, return file path
     *
     * @param path : source file
     * @return : file path
     */
    public static String resolveChapterFile(String path, long bookId, int chapter) {
        // Returns null for an empty path.
        if (StringUtils.isEmpty(path))
            return null;

        String newPath = null;

        File sourceFile = new File(path);

        boolean isZip = false;
        ZipFile zipFile = null;
        // If the check throws, the source is handled as if isZip were false.
        try {
            zipFile = new ZipFile(sourceFile);
            zipFile.setFileNameCharset("GBK");

            isZip = zipFile.isValidZipFile();
        } catch (ZipException e) {
            e.printStackTrace();
            isZip = false;
        }
        // When isZip is true, the source is extracted as an archive. Otherwise it is renamed to
        // the chapter path directly.
        if (isZip) {
            //move the first extracted file to the chapter path
            newPath = moveToChapterFile(sourceFile, bookId, chapter);
        } else {
            //rename to chapter path
            String chapterFile = ReaderPaths.getInstance().buildTxtPath(bookId, chapter);
            sourceFile.renameTo(new File(chapterFile));

            newPath = chapterFile;
        }

        return newPath;
    }


    /**
     * Only the first extracted file is moved. The result is null when extraction yields nothing.
     */
    private static String moveToChapterFile(File file, long bookId, int chapter) {
        String newPath = null;

        File[] fileList = ArchiveUtils.extract(file, null);
        if (fileList != null && fileList.length >= 1) {
            //只取第一个
            if (fileList[0] != null) {
                newPath = ReaderPaths.getInstance().buildTxtPath(bookId, chapter);
                fileList[0].renameTo(new File(newPath));
            }
        }

        return newPath;
    }


}
