package com.free.hot.os.android.ui.main;

import android.content.Context;

/**
 * The view of EPUB books: the HTML view, showing the book's sections one at a time.
 */
public class AndroidEpubView extends AndroidKJFileHtmlView {

    public AndroidEpubView(Context context) {
        super(context);
    }
}
