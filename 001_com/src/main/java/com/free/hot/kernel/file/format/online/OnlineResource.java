/*
 * Serializable description of a store book: its id, its store page URL and a download flag, all
 * public and set by the constructor.
 */
package com.free.hot.kernel.file.format.online;

import java.io.Serializable;

/**
 * A book of the online store that a document comes from: its id, its page on the store and
 * whether the whole book may be downloaded.
 */
public class OnlineResource implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bookId;
    public String url;
    public boolean downloadable;

    public OnlineResource(String bookId, String url, boolean downloadable) {
        this.bookId = bookId;
        this.url = url;
        this.downloadable = downloadable;
    }
}
