// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): its UI listener.
package com.tencent.tauth;

/**
 * The answer to a QQ request (a sign-in result, the user info), on the main thread.
 */
public interface IUiListener {
    /** Done; response is a JSONObject. */
    void onComplete(Object response);

    /** Failed. */
    void onError(UiError error);

    /** The user cancelled. */
    void onCancel();
}
