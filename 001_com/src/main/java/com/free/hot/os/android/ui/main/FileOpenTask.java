/*
 * Opens a file in the viewer behind a loading dialog. start installs the task as the viewer's
 * callback, marks the viewer as loading and shows the dialog, then posts the open to the main
 * looper. The finally block always clears the loading flag, closes the dialog and detaches the
 * callback, even when openFile throws, so the viewer never stays stuck in loading.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.free.hot.kernel.viewer.FileType;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.KJViewerCallback;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

/**
 * Opens a file for the viewer after the loading dialog is up: the open runs on the next turn of
 * the main loop, with the viewer marked as loading and this task as its callback until it ends.
 */
public class FileOpenTask implements KJViewerCallback {
    private final LoadingDialog dialog;

    /**
     * With no activity there is no dialog, and every use of the dialog checks for null.
     */
    private FileOpenTask(Activity activity) {
        dialog = activity == null ? null : new LoadingDialog(activity);
    }

    @Override
    public LoadingDialog getLoadingDialog() {
        return dialog;
    }

    public static void start(Activity activity, final KJViewer viewer, final String path,
            final FileType type, final int param) {
        final FileOpenTask task = new FileOpenTask(activity);
        // Hooked in before the post so that the viewer can reach this task's dialog while openFile
        // runs.
        viewer.kjViewerCallback = task;
        viewer.setInDataLoading(true);
        if (task.dialog != null)
            task.dialog.show();
        // A new Handler on the main looper runs the open after the current turn, even when start
        // itself is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    viewer.openFile(path, type, param);
                } finally {
                    viewer.setInDataLoading(false);
                    if (task.dialog != null)
                        task.dialog.close();
                    // Only removes itself: if a later start replaced the callback in the meantime,
                    // that newer one is left in place.
                    if (viewer.kjViewerCallback == task)
                        viewer.kjViewerCallback = null;
                }
            }
        });
    }
}
