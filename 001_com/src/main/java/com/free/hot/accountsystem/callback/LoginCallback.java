/*
 * Three outcomes of an account request: success, a failure with the server's message, or an
 * expired token that requires a fresh login.
 */
package com.free.hot.accountsystem.callback;

/**
 * The answer to an AccountClient request (login, user info, phone binding, profile and password
 * changes). It may come on the network thread.
 */
public interface LoginCallback {
    void onSuccess();

    /** The request failed; msg is the server's message, or "" when there is none. */
    void onError(String msg);

    /** The server no longer knows the token: the user has to log in again. */
    void onRelogin();
}
