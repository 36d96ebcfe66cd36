/*
 * Callback pair for SMS code requests, reporting either success or a failure with a message that
 * can be displayed.
 */
package com.free.hot.accountsystem.callback;

/**
 * The answer to SmsVerifyManager's requests (sending and checking an SMS code). It may come on the
 * network thread.
 */
public interface AuthCodeCallback {
    void onSuccess();

    /** msg is the text to show, or "" when there is none. */
    void onFailure(String msg);
}
