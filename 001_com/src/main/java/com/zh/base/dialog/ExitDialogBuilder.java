/*
 * Builds the reader's two-button exit dialog on the activity given to attach and returns a
 * DialogEvents handle whose exit listener receives the choice. attach must run before build,
 * because the activity is read when the dialog is created. Each call to build creates a new dialog
 * and a new handle.
 */
package com.zh.base.dialog;

import android.app.Activity;

import com.base.R;
import com.free.hot.novel.newversion.ui.CustomAlertDialog;

/**
 * Builds the dialog the reader shows when a book that is not on the shelf is closed (dialog type
 * 1): add it to the shelf (left) or just leave (right). Back only closes the dialog.
 */
public class ExitDialogBuilder {

    private Activity activity;

    ExitDialogBuilder() {
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the handle of the new dialog, not shown yet; its exit listener is looked up at click
     * time, so it may be set after this call.
     */
    public DialogEvents build() {
        final DialogEvents events = new DialogEvents();
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(R.string.dialog_exit_title);
        dialog.setContent(R.string.dialog_exit_message);
        dialog.setLeftBtnText(R.string.dialog_exit_add_to_shelf);
        dialog.setRightBtnlText(R.string.dialog_exit_leave);
        // Only the exit listener is driven here: left calls addToShelf and right calls leave, and
        // a confirm/cancel listener set on the same handle is never called.
        dialog.setOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onLeftBtnClick() {
                events.addToShelf();
            }

            @Override
            public void onRightBtnClick() {
                events.leave();
            }
        });
        events.bind(dialog);
        return events;
    }
}
