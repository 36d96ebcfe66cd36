/*
 * Turns a title resource and a list of option string resources into a dialog of tappable rows,
 * each reporting its position through OptionDialogEvents. Subclasses only pass the resources.
 * attach(Context) builds the dialog and its rows, and getEvents() is where the caller sets the
 * listener. show() needs attach to have run, since dialog stays null until then.
 */
package com.zh.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;

/**
 * A titled list of options, one row each; tapping a row dismisses the dialog and then reports the
 * row's index. Base of {@link SexDialog} and {@link AgeDialog}.
 */
abstract class OptionDialog {

    private final int titleRes;
    private final int[] optionRes;
    /**
     * Made with the object and kept across attach calls, so a listener set early survives a
     * rebuild.
     */
    private final OptionDialogEvents events = new OptionDialogEvents();
    private Dialog dialog;

    OptionDialog(int titleRes, int... optionRes) {
        this.titleRes = titleRes;
        this.optionRes = optionRes;
    }

    /**
     * Builds the dialog for the given context; call it before {@link #show()}.
     */
    public void attach(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_option, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.title)).setText(titleRes);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.option_list);
        for (int i = 0; i < optionRes.length; i++) {
            // Copied into a final local so each row's click handler reports its own index; with
            // two options, the rows report 0 and 1.
            final int option = i;
            TextView row = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.base_dialog_option_item, list, false);
            row.setText(optionRes[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    events.select(option);
                }
            });
            list.addView(row);
        }
    }

    public OptionDialogEvents getEvents() {
        return events;
    }

    public void show() {
        dialog.show();
    }
}
