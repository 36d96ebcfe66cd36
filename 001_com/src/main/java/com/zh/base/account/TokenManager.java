/*
 * Reads and writes the login token and the user name through PrefsManager under fixed keys. Each
 * call goes straight to the preferences, and nothing is cached in this object.
 */
package com.zh.base.account;

import com.zh.base.util.PrefsManager;

/**
 * The login token and the user it belongs to, as AccountClient stores them after a login: the
 * token under "TOKEN" and the server's user name ("un") under "USER_NAME" in PrefsManager. The
 * user name is the account's id on the server, so getUserId and getUserName give the same value.
 */
public class TokenManager {
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_USER_NAME = "USER_NAME";

    private static TokenManager instance;

    /**
     * Private, so getInstance is the only way to get one.
     */
    private TokenManager() {
    }

    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public void saveToken(String token) {
        PrefsManager.getInstance().putString(KEY_TOKEN, token);
    }

    /** The stored token, or "" before any login. */
    public String getToken() {
        return PrefsManager.getInstance().getString(KEY_TOKEN, "");
    }

    /** Clears the token (the user is logged out). */
    public void clearToken() {
        // Only the token key is removed. USER_NAME stays, so getUserName and getUserId still
        // answer after a logout.
        PrefsManager.getInstance().remove(KEY_TOKEN);
    }

    /** The logged-in user's name, or "" before any login. */
    public String getUserName() {
        return PrefsManager.getInstance().getString(KEY_USER_NAME, "");
    }

    /**
     * Always the same value as getUserName, including its default before any login.
     */
    public String getUserId() {
        return getUserName();
    }
}
