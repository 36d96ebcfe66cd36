/*
 * Gives OptionDialog a title and three option strings; their order in the super call fixes the
 * index each option reports.
 */
package com.zh.base.dialog;

import com.base.R;

/**
 * Lets the user pick an age group (dialog type 6): option 0 is under 18, 1 is 18 to 28, 2 is over
 * 28.
 */
public class AgeDialog extends OptionDialog {

    AgeDialog() {
        super(R.string.dialog_age_title, R.string.dialog_age_under_18, R.string.dialog_age_18_to_28,
                R.string.dialog_age_over_28);
    }
}
