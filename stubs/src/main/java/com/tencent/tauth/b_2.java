// Stand-in for the Tencent QQ SDK (com.tencent.tauth, which no registry serves): its UI listener
// (IUiListener) under the obfuscated name the app calls, b_2.
package com.tencent.tauth;

/**
 * The answer to a QQ request (a sign-in result, the user info), on the main thread.
 */
public interface b_2 {
    /** Done; response is a JSONObject. */
    void a(Object response);

    /** Failed. */
    void a(d error);

    /** The user cancelled. */
    void a();
}
