/*
 * Unpacks a zip file to disk with java.util.zip and returns the written files, so a caller gets
 * either every extracted file or null. ZipFile lists the entries, and each regular entry is
 * streamed out with commons-io IOUtils.copy. IoUtils.closeQuietly closes every stream, and the
 * archive, on every path.
 */
package com.zh.base.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives. Entry names not marked as UTF-8 are read as GBK, the charset the chapter
 * downloads are checked with.
 */
public class ArchiveUtils {

    /**
     * Extracts every entry of the zip into destDir (null: the archive's own folder) and returns the
     * extracted files in archive order, or null when the archive cannot be read.
     */
    public static File[] extract(File archive, File destDir) {
        // With destDir null the files land next to the archive, e.g. /a/b.zip unpacks into /a.
        File dir = destDir != null ? destDir : archive.getParentFile();
        List<File> files = new ArrayList<>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(archive, Charset.forName("GBK"));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry can name a nested path whose folder entry comes later or not at all, so
                // parents are made for each file.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    IOUtils.copy(in, os);
                } finally {
                    // Both streams are closed even when the copy throws; the exception still
                    // reaches the catch below.
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(os);
                }
                files.add(out);
            }
        } catch (IOException e) {
            Logger.error(e);
            // Files already written stay on disk; only the null tells the caller that extraction
            // failed.
            return null;
        } finally {
            IoUtils.closeQuietly(zip);
        }
        return files.toArray(new File[0]);
    }
}
