/*
 * Sets only the title and message of a confirm dialog; building, buttons and callbacks all come
 * from AppDialog.
 */
package com.zh.base.dialog;

import com.base.R;

/**
 * Asks before the cache is cleared (dialog type 11).
 */
public class CacheClearDialog extends AppDialog {

    CacheClearDialog() {
        super(R.string.dialog_clear_cache_title, R.string.dialog_clear_cache_message);
    }
}
