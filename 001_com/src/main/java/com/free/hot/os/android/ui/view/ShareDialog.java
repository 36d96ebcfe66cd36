/*
 * Sends plain text through the system chooser, so the user picks the app that shares it; the text
 * is the book URL when one was set, otherwise the book id.
 */
package com.free.hot.os.android.ui.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a book: the system's share sheet with the book's page.
 */
public class ShareDialog {
    private final Activity activity;
    private String bookId;
    private String bookUrl;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The URL wins whenever both values are set; the id is used only while the URL is null.
        send.putExtra(Intent.EXTRA_TEXT, bookUrl != null ? bookUrl : bookId);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
