package com.free.hot.os.android.vicereading;

import android.app.Activity;

import com.free.hot.kernel.viewer.KJViewer;

/**
 * Goes back to the place reading aloud was at: the mark is the character offset it had reached.
 */
public class VolumeJumper {
    /** Told whether the place could be reached. */
    public interface OnJumpListener {
        void onJumpSuccess();

        void onJumpFaild();
    }

    private final KJViewer viewer;
    private OnJumpListener listener;

    public VolumeJumper(Activity activity, KJViewer viewer) {
        this.viewer = viewer;
    }

    public void setOnJumpListener(OnJumpListener listener) {
        this.listener = listener;
    }

    public void jump(String mark) {
        boolean ok = false;
        try {
            if (viewer.doc != null) {
                viewer.doc.jumpTo(Long.parseLong(mark));
                viewer.refresh(false, null);
                ok = true;
            }
        } catch (NumberFormatException e) {
        }
        if (listener != null) {
            if (ok)
                listener.onJumpSuccess();
            else
                listener.onJumpFaild();
        }
    }
}
