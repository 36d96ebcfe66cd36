/*
 * Callback for account requests whose caller reads the raw OkHttp response itself; a failure
 * carries no detail.
 */
package com.free.hot.accountsystem.callback;

import okhttp3.Response;

/**
 * The answer to AccountClient requests that hand back the server's response (finding the
 * password, the head portrait). It may come on the network thread.
 */
public interface PasswordResetCallback {
    void onSuccess(Response response);

    void onError();
}
