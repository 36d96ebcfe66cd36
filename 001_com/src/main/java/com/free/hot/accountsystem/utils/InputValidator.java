/*
 * Validates phone numbers and passwords with precompiled regexes that must match the whole input;
 * null is always rejected.
 */
package com.free.hot.accountsystem.utils;

import java.util.regex.Pattern;

/**
 * Checks what the user typed on the account screens: a mainland mobile number (11 digits, starting
 * with 1 and a second digit from 3 to 9) and a password (at least 6 characters, no spaces).
 */
public class InputValidator {
    /**
     * For example, "13812345678" passes, "12812345678" fails on its second digit, and a 12-digit
     * number fails.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    /**
     * Six or more non-whitespace characters: "abcdef" passes and "abc 123" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,}");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** The upper bound (18) is checked by the screens. */
    public static boolean isValidPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }
}
