/*
 * Holds one static colour value that is shared by every reader view that reads it.
 */
package com.free.hot.os.android.ui.view;

/**
 * Colours of the reading page shared by the views: hintColor draws the page's header and footer
 * (0 uses the text colour).
 */
public class ReaderColors {
    public static int hintColor;
}
