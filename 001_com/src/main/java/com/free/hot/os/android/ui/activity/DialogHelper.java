/*
 * Static helpers that build the reader's dialogs, almost all AlertDialogs, and pass the user's
 * choice on: to a KJViewer command or charset, to a listener, to SharedPreferences, to a WebView's
 * zoom, or to a new activity. The helpers keep no state between calls; the only shared data is the
 * constant CHARSETS table. Most helpers show their dialog at once, but createRechargeDialog
 * returns its dialog unshown for the caller to show.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.base.R;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.ViewerOwner;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog;
import com.free.hot.os.android.ui.uicontrols.FloatingTextToolbar;

import java.io.File;

/**
 * The reader's dialogs: confirmations, the annotation toolbar, the colour picker, the option
 * menu, charset, Chinese conversion and zoom choices, the recharge offer.
 */
public class DialogHelper {
    /** Told how the user answered. */
    public interface ConfirmListener {
        /**
         * Called when OK is pressed in showAddToShelf.
         */
        void onConfirm();

        /**
         * Called when Cancel is pressed; a dialog closed without either button calls neither
         * method.
         */
        void onCancel();
    }

    /**
     * The list index the user picks in showCharset indexes this array directly, so the order here
     * is both the order shown and the mapping from row to charset.
     */
    private static final String[] CHARSETS = { "UTF-8", "GBK", "Big5", "UTF-16" };

    /** A toolbar of buttons (labels, with the commands as ids) floating at position. */
    public static void showToolbar(Activity activity, int[] labels, int[] cmds, Point position, int rows,
            Object param, FloatingTextToolbar.OnToolbarClickListener listener) {
        FloatingTextToolbar bar = new FloatingTextToolbar(activity, labels, cmds, param, listener);
        View anchor = activity.getWindow().getDecorView();
        // The toolbar is anchored to the window's decor view, and a null position puts it at 0,0.
        bar.showAt(anchor, position == null ? 0 : position.x, position == null ? 0 : position.y);
    }

    public static void showColorPicker(Context context, int color, int titleRes, boolean withAlpha,
            ColorPickerDialog.OnColorChangedListener listener) {
        new ColorPickerDialog(context, color, titleRes, listener).show();
    }

    /** The commands cmds as a list; the chosen one goes to the viewer. */
    public static void showOptionsMenu(Activity activity, final KJViewer viewer, final int[] cmds) {
        // A null command array shows no menu at all.
        if (cmds == null)
            return;
        String[] labels = new String[cmds.length];
        for (int i = 0; i < cmds.length; i++)
            labels[i] = activity.getString(R.string.engine_command, cmds[i]);
        new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, and it indexes cmds in the same order as labels.
                viewer.onViewerCmd(cmds[which]);
            }
        }).show();
    }

    public static void showViewDialog(Activity activity, View view, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity).setView(view).setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel).show();
    }

    /** Offers the store's recharge page. */
    public static Dialog createRechargeDialog(final Activity activity) {
        // The OK button opens the recharge URL from nbsApi with no POST data, no source and title
        // 0, so the store keeps the app's title.
        return new AlertDialog.Builder(activity).setMessage(R.string.engine_recharge)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnlineBookStoreActivity.open(activity,
                                KJApplicationInfo.nbsApi.getRechargeUrl(activity), null, null, 0);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    /** titleRes 0 shows no title; a null cancel only closes. */
    public static void showConfirm(Context context, int titleRes, int msgRes, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, cancel);
        if (titleRes != 0)
            b.setTitle(titleRes);
        b.show();
    }

    public static void showAddToShelf(Activity activity, String msg, final ConfirmListener listener) {
        // listener is called only on a button press and must not be null by then.
        new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }

    /** Reopens the open text document in the charset chosen. */
    public static void showCharset(Activity activity, final KJViewer viewer) {
        new AlertDialog.Builder(activity).setItems(CHARSETS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewer.setCharset(CHARSETS[which]);
            }
        }).show();
    }

    /** Chinese conversion of the text (none, to traditional, to simplified), kept for the reader. */
    public static void showChineseConvert(final Activity activity, KJViewer viewer) {
        // The choice is kept in the private preferences file "reader" under "chinese_convert"; the
        // stored value is preselected, 0 the first time, and picking a row saves it and closes the
        // dialog.
        final SharedPreferences prefs = activity.getSharedPreferences("reader", Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity).setSingleChoiceItems(R.array.engine_chinese_convert,
                prefs.getInt("chinese_convert", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("chinese_convert", which).apply();
                        dialog.dismiss();
                    }
                }).show();
    }

    /** Zooms the HTML view in or out. */
    public static void showZoom(Activity activity, KJViewer viewer) {
        ViewerOwner owner = viewer.getOwner();
        // Zoom works only when the viewer's owner is a WebView, as AndroidKJFileHtmlView is; for
        // any other owner no dialog appears.
        if (!(owner instanceof WebView))
            return;
        final WebView web = (WebView) owner;
        new AlertDialog.Builder(activity).setItems(new String[] { "+", "-" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 is "+" and zooms in, and row 1 is "-" and zooms out.
                if (which == 0)
                    web.zoomIn();
                else
                    web.zoomOut();
            }
        }).show();
    }

    /** Image documents are not rendered, so there is nothing to zoom. */
    public static void showImageZoom(Activity activity, KJViewer viewer) {
    }

    /** Opens path in a new reader screen. */
    public static void openInNewReader(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target class is set by its name as a string, so it is resolved when the intent is
        // sent.
        intent.setClassName(activity, "com.free.hot.os.android.ui.main.KingReaderApp");
        // The path travels as a file Uri string under the extra key named by ACTION_VIEW.
        intent.putExtra(Intent.ACTION_VIEW, Uri.fromFile(new File(path)).toString());
        activity.startActivity(intent);
    }

    /** Notes that the book was closed: its place stays in the read history. */
    public static void recordClosed(Activity activity, String bookKey) {
        // The whole read history is saved; when it does not exist, nothing happens.
        if (KJApplicationInfo.history != null)
            KJApplicationInfo.history.save();
    }
}
