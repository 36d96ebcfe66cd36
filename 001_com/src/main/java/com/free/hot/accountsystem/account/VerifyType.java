/*
 * Purposes for requesting an SMS code; getValue returns the string the request sends, so FIND
 * becomes "find" and REGISTER becomes "register".
 */
package com.free.hot.accountsystem.account;

/**
 * What an SMS code is asked for, sent to the SMS service as "type".
 */
public enum VerifyType {
    /** Registering (or binding) a phone number not yet in use. */
    REGISTER("register"),
    /** Finding the password of a registered phone number. */
    FIND("find");

    private final String value;

    VerifyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
