// Stand-in for the zip file class of an unserved zip library (obfuscated as b.a.a.a.b_2):
// made on a file, told the charset of the entry names (b), asked whether the file is a valid
// zip (c). The work is done with java.util.zip.
package b.a.a.a;

import b.a.a.c.a_2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

public class b_2 {
    private final File file;
    private Charset charset = StandardCharsets.UTF_8;

    public b_2(File file) throws a_2 {
        if (file == null) {
            throw new a_2("zip file is null");
        }
        this.file = file;
    }

    /**
     * Sets the charset the entry names are read with.
     */
    public void b(String charset) throws a_2 {
        try {
            this.charset = Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            throw new a_2(e);
        }
    }

    /**
     * True when the file exists and opens as a zip archive.
     */
    public boolean c() {
        if (!file.isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file, charset)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
