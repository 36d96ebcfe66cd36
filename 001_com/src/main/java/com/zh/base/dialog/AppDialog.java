/*
 * Wraps a CustomAlertDialog behind a DialogEvents handle. The constructor stores only resource
 * ids, attach(Context) builds the dialog and binds it to the handle, and show() goes through the
 * handle. Button and back presses become confirm() or cancel() calls on that handle, which passes
 * them to whatever listener is set at that moment.
 */
package com.zh.base.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.base.R;
import com.free.hot.novel.newversion.ui.CustomAlertDialog;

/**
 * Two-button confirm dialog made by {@link DialogFactory}: a title, a question, a confirm button on
 * the left and a cancel button on the right. Either button dismisses it before the listener set
 * through {@link #getEvents()} is told; back cancels.
 */
public class AppDialog {

    private final int titleRes;
    private final int messageRes;
    /**
     * Created with the object and kept across attach calls, so a listener set before attach still
     * applies.
     */
    private final DialogEvents events = new DialogEvents();

    AppDialog(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * Builds the dialog for the given context; call it before {@link #show()}.
     */
    public void attach(Context context) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(titleRes);
        dialog.setContent(messageRes);
        dialog.setLeftBtnText(R.string.dialog_confirm);
        dialog.setRightBtnlText(R.string.dialog_cancel);
        dialog.setOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onLeftBtnClick() {
                events.confirm();
            }

            @Override
            public void onRightBtnClick() {
                events.cancel();
            }
        });
        // Back and the right button both end in events.cancel(), so a listener cannot tell them
        // apart.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                events.cancel();
            }
        });
        events.bind(dialog);
    }

    /**
     * Same as attach.
     */
    public void setContext(Context context) {
        attach(context);
    }

    public DialogEvents getEvents() {
        return events;
    }

    public void show() {
        events.show();
    }
}
