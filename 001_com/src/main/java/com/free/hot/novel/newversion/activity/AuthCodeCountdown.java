/*
 * A one-minute countdown tied to a button: building it already greys out the button, each tick
 * shows the seconds left, and onFinish restores the button.
 */
package com.free.hot.novel.newversion.activity;

import android.os.CountDownTimer;
import android.widget.Button;

import com.free.hot.novel.R;

/**
 * The minute after a code was asked for: the "get code" button is greyed out and shows the
 * seconds left, then comes back (onFinish also brings it back early when asking failed).
 */
class AuthCodeCountdown extends CountDownTimer {
    private final Button button;

    AuthCodeCountdown(Button button) {
        // 60 000 ms in total with a tick every 1 000 ms.
        super(60 * 1000, 1000);
        this.button = button;
        // This is done in the constructor, so the button is disabled even before start is called.
        button.setBackgroundResource(R.drawable.nv_unclick_btn);
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down: 45 300 ms left shows "45s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Undoes the constructor's changes; BindPhoneActivity also calls this directly to restore
        // the button early.
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.nv_loading_btn);
        button.setText(R.string.sign_get_auth_word);
    }
}
