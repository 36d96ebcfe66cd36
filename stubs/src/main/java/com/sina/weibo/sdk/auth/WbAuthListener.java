// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, which no registry serves): the answer to a
// sign-in.
package com.sina.weibo.sdk.auth;

/**
 * The answer to SsoHandler.authorize, on the main thread.
 */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
