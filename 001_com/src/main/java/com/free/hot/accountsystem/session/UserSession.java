/*
 * Reads the current user's identity and stored profile, and logs out by clearing both. The user id
 * comes from TokenManager, and every other field comes from a PrefsManager key with "" as the
 * default. logout removes the token and every key listed in USER_KEYS, so after it all getters
 * return their empty defaults.
 */
package com.free.hot.accountsystem.session;

import com.zh.base.account.TokenManager;
import com.zh.base.util.PrefsManager;

/**
 * The logged-in user: the token from TokenManager and the profile fields AccountClient stores in
 * PrefsManager after a login or a user-info request.
 */
public class UserSession {
    /**
     * Must name every profile key that the getters read, or logout would leave that field behind
     * for the next user.
     */
    private static final String[] USER_KEYS = {
            "USER_NAME", "NICK_NAME", "PHONE_NUMBER", "USER_IMG_URL", "USER_SEX", "USER_AGE"
    };

    private static UserSession instance;

    /**
     * Protected so that Session can extend the class; getInstance still creates a plain
     * UserSession.
     */
    protected UserSession() {
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /** The account's id on the server (its user name), or "" before any login. */
    public String getUserId() {
        return TokenManager.getInstance().getUserId();
    }

    public String getAccountName() {
        return PrefsManager.getInstance().getString("USER_NAME", "");
    }

    public String getNickName() {
        return PrefsManager.getInstance().getString("NICK_NAME", "");
    }

    public String getPhone() {
        return PrefsManager.getInstance().getString("PHONE_NUMBER", "");
    }

    public String getAvatarUrl() {
        return PrefsManager.getInstance().getString("USER_IMG_URL", "");
    }

    /**
     * "男" or "女". USER_SEX holds "1" (male) or "0" (female) when the profile screen set it, or
     * whatever the server sent; other values are returned as stored.
     */
    public String getGender() {
        // For example, a stored "1" gives 男 and a stored "0" gives 女, while a missing value stays
        // "" and "2" is returned as "2".
        String sex = PrefsManager.getInstance().getString("USER_SEX", "");
        if ("1".equals(sex)) {
            return "男";
        } else if ("0".equals(sex)) {
            return "女";
        }
        return sex;
    }

    /** Forgets the token and the stored user, so the next start logs in again. */
    public void logout() {
        TokenManager.getInstance().clearToken();
        for (String key : USER_KEYS) {
            PrefsManager.getInstance().remove(key);
        }
    }
}
