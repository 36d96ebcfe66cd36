/*
 * Passes OptionDialog its title and two option strings; their order here decides which index each
 * reports.
 */
package com.zh.base.dialog;

import com.base.R;

/**
 * Lets the user pick a sex (dialog type 7): option 0 is male, 1 is female.
 */
public class SexDialog extends OptionDialog {

    SexDialog() {
        super(R.string.dialog_sex_title, R.string.dialog_sex_male, R.string.dialog_sex_female);
    }
}
