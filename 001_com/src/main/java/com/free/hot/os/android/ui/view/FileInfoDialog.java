/*
 * Each showInfo call builds and shows a new alert dialog with the given title and text; its OK
 * button has no listener, so it only closes the dialog.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a book's name and information.
 */
public class FileInfoDialog {
    private final Context context;

    public FileInfoDialog(Context context) {
        this.context = context;
    }

    public void showInfo(String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
