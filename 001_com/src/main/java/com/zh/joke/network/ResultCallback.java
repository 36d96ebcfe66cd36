/*
 * Callback with a typed success result; onFailure forwards to onError, a no-op by default.
 */
package com.zh.joke.network;

public interface ResultCallback<T> {

    void onSuccess(T result);

    default void onFailure(final String errorMessage) { onError(errorMessage); }

    default void onError(String errorMessage) { }

}
