package com.free.hot.kernel.file.format.source;

import java.io.IOException;

/**
 * Where a document's content comes from.
 */
public abstract class DataSource {

    /** The path of the content (a file). */
    public abstract String getPath();

    /** Length of the content in characters, known after read(). */
    public abstract long getLength();

    /** Reads the whole content as text. */
    public abstract String read() throws IOException;
}
