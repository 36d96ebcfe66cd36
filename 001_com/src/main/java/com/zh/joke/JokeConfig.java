/*
 * Supplies the joke module's user key, read from TokenManager's current user name on each call.
 */
package com.zh.joke;

import com.zh.base.account.TokenManager;

/**
 * The joke module's view of the current user: reading records are kept per user name.
 */
public class JokeConfig {

    /** The current user's name, the key of their reading records. */
    public static String getCurrentId() {
        return TokenManager.getInstance().getUserName();
    }
}
