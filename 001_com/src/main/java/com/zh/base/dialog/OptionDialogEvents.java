/*
 * Passes a row index from OptionDialog on to the caller's listener. select does nothing while no
 * listener is set, and the listener is read at tap time, so it can be set any time before the tap.
 */
package com.zh.base.dialog;

/**
 * Passes the choice made in a {@link SexDialog} or {@link AgeDialog} on to the caller's listener.
 */
public class OptionDialogEvents {

    /**
     * Told the index of the chosen option, counted from 0 in the order the dialog lists them.
     */
    public interface OptionSelectListener {
        void onOptionSelected(int option);
    }

    private OptionSelectListener listener;

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    void select(int option) {
        if (listener != null) {
            listener.onOptionSelected(option);
        }
    }
}
