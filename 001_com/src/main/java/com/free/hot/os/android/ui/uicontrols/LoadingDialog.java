/*
 * Wraps a dialog around an inflated spinner layout with one text line, and adds an optional
 * self-close timer on the main looper. show posts the timeout runnable only when timeoutMillis is
 * positive. dismiss always removes it, so every way of closing, including the timer itself, clears
 * any pending callback.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.R;

/**
 * Small busy dialog: a spinner and one line of text. Optionally it closes by itself a given time
 * after it was shown.
 */
public class LoadingDialog extends Dialog {

    private final TextView textView;
    private final int timeoutMillis;
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread whichever thread
     * created the dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        this(context, 0, true);
    }

    /**
     * @param timeoutMillis how long after show() the dialog closes by itself; 0 keeps it open
     * @param cancelable whether back closes it
     */
    public LoadingDialog(Context context, int timeoutMillis, boolean cancelable) {
        super(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_loading, null);
        setContentView(view);
        textView = (TextView) view.findViewById(R.id.loading_text);
        this.timeoutMillis = timeoutMillis;
        setCancelable(cancelable);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    public void setMessage(String text) {
        setLoadingText(text);
    }

    @Override
    public void show() {
        super.show();
        if (timeoutMillis > 0) {
            // Removing first makes a second show restart the countdown instead of queuing a second
            // dismiss; with 3000, a show at 0 ms and another at 2000 ms closes the dialog at 5000
            // ms.
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, timeoutMillis);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeout);
        super.dismiss();
    }

    public boolean isLoading() {
        return isShowing();
    }

    public void close() {
        dismiss();
    }
}
