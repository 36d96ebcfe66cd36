/*
 * Success or failure of auto-registration, with no detail on failure.
 */
package com.free.hot.accountsystem.callback;

/**
 * The answer to AccountClient.sign (auto-registration). It may come on the network thread.
 */
public interface SignCallback {
    void onSuccess();

    void onError();
}
