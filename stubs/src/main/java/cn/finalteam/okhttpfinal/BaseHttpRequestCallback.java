// Stand-in for okhttpfinal's BaseHttpRequestCallback<String> (cn.finalteam:okhttpfinal, which no
// registry serves). HttpRequest calls it on the main thread.
package cn.finalteam.okhttpfinal;

/**
 * The callback of one request, both methods called on the main thread. Subclasses override
 * what they need; the defaults do nothing.
 */
public class BaseHttpRequestCallback {

    /**
     * Success (a 2xx answer): the response body as text.
     */
    protected void onSuccess(String response) {
    }

    /**
     * Failure: the HTTP status code of a non-2xx answer, or 1004 (timeout) / 1003 (no answer) when
     * the request failed, and a message.
     */
    public void onFailure(int errorCode, String msg) {
    }
}
