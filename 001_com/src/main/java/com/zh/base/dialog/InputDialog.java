/*
 * Builds a nickname dialog from the base_dialog_input layout and exposes it through an
 * InputDialogEvents handle. attach(Context) inflates the layout, wires both buttons and back to
 * the handle's confirm or cancel, and binds the dialog and its EditText to the handle. show() goes
 * through the handle, so attach must come first.
 */
package com.zh.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.R;

/**
 * Asks for a new nickname (dialog type 5): a title, a text field and confirm/cancel buttons.
 * Either button dismisses it before the listener is told; the caller reads and checks the text
 * (no more than 12 characters, not empty) through {@link InputDialogEvents#getInputView()}.
 */
public class InputDialog {

    private final InputDialogEvents events = new InputDialogEvents();

    InputDialog() {
    }

    /**
     * Builds the dialog for the given context; call it before {@link #show()}.
     */
    public void attach(Context context) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_input, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.dialog_nickname_title);
        EditText input = (EditText) view.findViewById(R.id.input);
        input.setHint(R.string.dialog_nickname_hint);
        view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then reported; the EditText object stays reachable through
                // getInputView, so the listener can still read the typed text after the dialog
                // closes.
                dialog.dismiss();
                events.confirm();
            }
        });
        view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener below, which Android runs only for
                // a cancel such as back, so this button reports onCancel exactly once.
                dialog.dismiss();
                events.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                events.cancel();
            }
        });
        events.bind(dialog);
        events.bindInput(input);
    }

    public InputDialogEvents getEvents() {
        return events;
    }

    public void show() {
        events.show();
    }
}
