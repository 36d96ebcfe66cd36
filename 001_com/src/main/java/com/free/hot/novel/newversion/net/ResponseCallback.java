package com.free.hot.novel.newversion.net;

import org.json.JSONObject;

/**
 * The answer to an ApiRequest, called on the main thread.
 */
public interface ResponseCallback {

    /**
     * The whole JSON reply of a request whose "st" is 1.
     */
    void onSuccess(JSONObject data);

    /**
     * No answer, an HTTP error, a reply that is not JSON, or "st" other than 1.
     */
    void onFailure();
}
