/*
 * Builds one ACTION_SEND intent that always carries the share line as text and, when an image Uri
 * is given, the image as a stream too.
 */
package com.zh.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.base.R;

/**
 * Shares a book through the system's share sheet: a line naming it, and an image when one is
 * given (a screenshot of the page).
 */
public class ShareManager {

    public static void share(Activity activity, String title, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.reader_share_text, title));
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.reader_share_title)));
    }
}
