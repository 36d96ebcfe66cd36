/*
 * Writes paragraphs to a UTF-8 file at path. Every site alias is removed from each paragraph
 * first, and paragraphs left empty are dropped.
 */
package com.zh.source.site.util;

import com.zh.base.util.FileUtils;
import com.zh.base.util.IoUtils;
import com.zh.base.util.Logger;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a scraped chapter as a text file: one indented paragraph each, a blank line between
 * them, with the site's own names taken out of the text.
 */
public class ChapterWriter {

    public static void write(String path, String[] paragraphs, String[] siteAliases, String referer) {
        FileUtils.createFile(path);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            for (String paragraph : paragraphs) {
                String text = paragraph;
                for (String alias : siteAliases) {
                    // Each alias is removed everywhere it occurs, in the order given. With aliases
                    // {"ab"}, the paragraph "xaby" becomes "xy".
                    text = text.replace(alias, "");
                }
                // Trimmed after the removal, so a paragraph holding only an alias and spaces is
                // skipped.
                text = text.trim();
                if (text.length() > 0) {
                    // Eight spaces indent each paragraph, and CRLF written twice gives the blank
                    // line between paragraphs.
                    writer.write("        " + text + "\r\n\r\n");
                }
            }
        } catch (Exception e) {
            // Failures are logged, not thrown. The file keeps whatever was written before the
            // error.
            Logger.error(e);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
