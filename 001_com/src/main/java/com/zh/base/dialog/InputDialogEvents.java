/*
 * Adds the dialog's EditText to the DialogEvents handle; InputDialog.attach sets it with
 * bindInput, so getInputView returns null until attach has run.
 */
package com.zh.base.dialog;

import android.widget.EditText;

/**
 * Handle of an {@link InputDialog}: besides the button events it gives the text field, so the
 * confirm callback can read what was typed.
 */
public class InputDialogEvents extends DialogEvents {

    /** Another name for {@link DialogEvents.Listener}. */
    public interface DialogCallback extends Listener {
    }

    private EditText inputView;

    void bindInput(EditText inputView) {
        this.inputView = inputView;
    }

    public EditText getInputView() {
        return inputView;
    }
}
