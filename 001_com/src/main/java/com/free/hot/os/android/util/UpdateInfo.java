package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.free.hot.kernel.file.FileNames;

import java.io.File;

/**
 * Small system jobs of the reader: share or copy text, a home-screen shortcut to a book, the
 * status bar.
 */
public class UpdateInfo {

    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Asks the launcher for a shortcut opening path in the reader. */
    public static void createShortcut(Context context, String path) {
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setClassName(context, "com.free.hot.os.android.ui.main.KingReaderApp");
        open.putExtra(Intent.ACTION_VIEW, Uri.fromFile(new File(path)).toString());
        Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, FileNames.getName(path));
        context.sendBroadcast(add);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shows or hides the status bar of activity. */
    public static void setStatusBar(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void applyStatusBar(Activity activity, boolean show) {
        setStatusBar(activity, show);
    }
}
