/*
 * Lets a callback implement onSuccess instead of onResult; the default onResult passes each result
 * there unchanged.
 */
package com.zh.base.manager;

/**
 * A ResultListener under the name the chapter loader uses: the result arrives in onSuccess.
 */
public interface RequestCallback extends ResultListener {
    void onSuccess(Object result);

    @Override
    default void onResult(Object result) {
        onSuccess(result);
    }
}
