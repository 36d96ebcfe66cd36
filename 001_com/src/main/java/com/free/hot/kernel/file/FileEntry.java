/*
 * Mutable, serializable record of one listing entry; all four fields are public and are set by the
 * constructor.
 */
package com.free.hot.kernel.file;

import java.io.Serializable;

/**
 * One entry of an archive or chapter list: its title, its name (path inside the archive or
 * chapter id), its kind and whether it is a file.
 */
public class FileEntry implements Serializable {
    /**
     * Fixed so that saved or passed entries still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String name;
    public short type;
    public boolean isFile;

    public FileEntry(String title, String name, short type, boolean isFile) {
        this.title = title;
        this.name = name;
        this.type = type;
        this.isFile = isFile;
    }
}
