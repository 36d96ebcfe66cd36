/*
 * Login methods, each carrying the short code that is sent to the server and stored; getValue
 * returns it, so LOGIN_THIRD gives "tl".
 */
package com.free.hot.accountsystem.account;

/**
 * The ways to log in, with the codes the server takes ("lw") and the app keeps as LOGIN_TYPE.
 */
public enum LoginType {
    /** By this device. */
    LOGIN_IMEI("dl"),
    /** By phone number (or user name) and password. */
    LOGIN_ACCOUNT("ul"),
    /** By a third-party (Weibo, WeChat, QQ) account id. */
    LOGIN_THIRD("tl");

    private final String value;

    LoginType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
