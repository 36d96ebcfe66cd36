/*
 * Loads a text file into one string, choosing the charset once and then keeping both the charset
 * and the text's length on the instance.
 */
package com.free.hot.kernel.file.format.source;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A plain-text file, read with its line ends made "\n". The charset is the given one, or UTF-8
 * unless the bytes are not valid UTF-8, then GBK (the usual charset of Chinese text files).
 */
public class TxtDataSource extends DataSource {
    protected final String path;
    protected String charset;
    /**
     * Stays 0 until read() succeeds.
     */
    private long length;

    public TxtDataSource(String path, String charset) {
        this.path = path;
        this.charset = charset;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getLength() {
        return length;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    @Override
    public String read() throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(new File(path));
        // Detection happens only on the first read without a charset. The result is kept, so later
        // reads skip it; an empty file counts as UTF-8.
        if (charset == null)
            charset = isUtf8(bytes) ? "UTF-8" : "GBK";
        int start = 0;
        // A UTF-8 byte-order mark is not text.
        if ("UTF-8".equalsIgnoreCase(charset) && bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF
                && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
            start = 3;
        // "\r\n" is replaced before a lone "\r", or Windows line ends would become two newlines;
        // for example, "a\r\nb\rc" becomes "a\nb\nc", with length 5.
        String text = new String(bytes, start, bytes.length - start, Charset.forName(charset))
                .replace("\r\n", "\n").replace('\r', '\n');
        length = text.length();
        return text;
    }

    /**
     * Checks the UTF-8 byte pattern: each lead byte of the form 0xxxxxxx, 110xxxxx, 1110xxxx or
     * 11110xxx must be followed by 0 to 3 bytes of the form 10xxxxxx.
     */
    private static boolean isUtf8(byte[] b) {
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            int n;
            if (c < 0x80)
                n = 0;
            else if ((c >> 5) == 0x6)
                n = 1;
            else if ((c >> 4) == 0xE)
                n = 2;
            else if ((c >> 3) == 0x1E)
                n = 3;
            else
                return false;
            // A sequence cut off by the end of the data fails the check.
            if (i + n >= b.length)
                return false;
            for (int k = 1; k <= n; k++) {
                if ((b[i + k] & 0xC0) != 0x80)
                    return false;
            }
            i += n + 1;
        }
        return true;
    }
}
