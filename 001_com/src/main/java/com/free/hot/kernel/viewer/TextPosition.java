/*
 * A mutable holder that pairs an int line index with a long character offset.
 */
package com.free.hot.kernel.viewer;

/**
 * A place in a text document: the index of its line and its character offset.
 */
public class TextPosition {
    public int line;
    public long offset;
}
