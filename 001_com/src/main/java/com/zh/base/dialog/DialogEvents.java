/*
 * Holds the Dialog built by AppDialog, InputDialog or ExitDialogBuilder, bound through the
 * package-private bind(), plus two separate listeners: one for confirm/cancel and one for exit.
 * Those builders call confirm, cancel, leave or addToShelf from their click handlers. Each call
 * does nothing while the matching listener is null. The listener is read at click time, so it may
 * be set or replaced after show().
 */
package com.zh.base.dialog;

import android.app.Dialog;

/**
 * Handle of a dialog made by {@link DialogFactory}: shows and dismisses it and passes its button
 * clicks on to the listener the caller set.
 */
public class DialogEvents {

    /**
     * Told which of the two buttons of a confirm dialog was pressed. Back also counts as cancel.
     */
    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    /** Another name for {@link Listener}. */
    public interface Callback extends Listener {
    }

    /** Another name for {@link Listener}. */
    public interface ConfirmListener extends Listener {
    }

    /**
     * Told which button of the reader's exit dialog was pressed.
     */
    public interface ExitListener {
        void onLeave();

        void onAddToShelf();
    }

    private Dialog dialog;
    private Listener listener;
    private ExitListener exitListener;

    void bind(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * May be null or left unset; the buttons then only dismiss.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConfirmListener(Listener listener) {
        setListener(listener);
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Needs bind to have run first: before attach or build, dialog is null and this throws a
     * NullPointerException; dismiss behaves the same way.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Unlike show and dismiss, returns false instead of throwing when no dialog is bound yet.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    void confirm() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    void leave() {
        if (exitListener != null) {
            exitListener.onLeave();
        }
    }

    void addToShelf() {
        if (exitListener != null) {
            exitListener.onAddToShelf();
        }
    }
}
