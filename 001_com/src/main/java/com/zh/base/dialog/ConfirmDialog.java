/*
 * Supplies the title and message for an AppDialog; everything else, including the confirm and
 * cancel callbacks, is inherited.
 */
package com.zh.base.dialog;

import com.base.R;

/**
 * Asks before the whole reading history is cleared (dialog type 9).
 */
public class ConfirmDialog extends AppDialog {

    ConfirmDialog() {
        super(R.string.dialog_clear_history_title, R.string.dialog_clear_history_message);
    }
}
