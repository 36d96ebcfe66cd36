/*
 * Reads a stored chapter file like any other text file, while also carrying its store book and
 * content type.
 */
package com.free.hot.kernel.file.format.source;

import com.free.hot.kernel.file.format.online.OnlineResource;

/**
 * A chapter text of an online book, kept in the reader's storage: a text file together with the
 * book it belongs to.
 */
public class OnlineDataSource extends TxtDataSource {
    /** Content type of chapter texts. */
    public static final int CONTENT_TEXT = 1;

    private final OnlineResource resource;
    private final int contentType;

    public OnlineDataSource(String path, OnlineResource resource, int contentType) {
        // No charset is given, so the first read detects UTF-8 or GBK from the bytes.
        super(path, null);
        this.resource = resource;
        this.contentType = contentType;
    }

    public OnlineResource getResource() {
        return resource;
    }

    public int getContentType() {
        return contentType;
    }
}
