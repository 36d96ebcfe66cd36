/*
 * A mutable holder with one flag, which is false by default.
 */
package com.free.hot.kernel.viewer.config;

/**
 * How HTML (EPUB) documents are shown: textMode shows them as plain text in the text view.
 */
public class HtmlOptions {
    public boolean textMode;
}
