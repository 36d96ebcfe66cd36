/*
 * A one-method callback; the callers shown here pass the string "1" or "0" as the result.
 */
package com.free.hot.os.android.net.common;

/**
 * Told when a background job ends, with its result.
 */
public interface FinishCallback {
    void onFinished(Object result);
}
