/*
 * Wraps a FileObserver on the Screenshots folder under the public Pictures directory. create()
 * picks the folder, setListener sets the callback, start() begins watching and stop() ends it.
 * Events arrive on the observer's own thread and are posted again to the main looper through
 * handler before the listener is called.
 */
package com.zh.base.manager;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Watches the screenshot folder while the reader is shown and tells of each new file (a
 * screenshot taken while reading), on the main thread.
 */
public class FileWatcher {

    public interface OnFileListener {
        void onFileCreated(String path);
    }

    private final File dir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFileListener listener;
    /**
     * Kept while watching for two reasons: it serves as the started flag, and a FileObserver that
     * is garbage collected stops sending events.
     */
    private FileObserver observer;

    private FileWatcher(File dir) {
        this.dir = dir;
    }

    public static FileWatcher create(Context context) {
        return new FileWatcher(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"));
    }

    public void setListener(OnFileListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (observer != null) {
            return;
        }
        // CLOSE_WRITE fires when a writer closes the file, so the path reported points to a
        // finished file rather than one still being written.
        observer = new FileObserver(dir.getAbsolutePath(), FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, final String name) {
                if (name == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFileCreated(new File(dir, name).getAbsolutePath());
                        }
                    }
                });
            }
        };
        observer.startWatching();
    }

    public void stop() {
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }
}
