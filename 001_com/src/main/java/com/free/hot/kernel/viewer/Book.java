/*
 * Adds nothing to ReadHistoryItem and only passes its constructor through.
 */
package com.free.hot.kernel.viewer;

/**
 * A history item under the name KingReaderApp uses: the same as ReadHistoryItem.
 */
public class Book extends ReadHistoryItem {

    public Book(String path) {
        super(path);
    }
}
