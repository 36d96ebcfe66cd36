/*
 * Only picks the title and message resources; AppDialog builds, shows and reports the buttons.
 */
package com.zh.base.dialog;

import com.base.R;

/**
 * Asks before one reading-history record is deleted (dialog type 10).
 */
public class DeleteDialog extends AppDialog {

    DeleteDialog() {
        super(R.string.dialog_delete_history_title, R.string.dialog_delete_history_message);
    }
}
