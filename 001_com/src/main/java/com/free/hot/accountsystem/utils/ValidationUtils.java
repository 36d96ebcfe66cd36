/*
 * Applies the input check for phone numbers to stored values, so a bound phone is a valid mainland
 * mobile number.
 */
package com.free.hot.accountsystem.utils;

/**
 * Checks on the stored user fields: whether a phone is bound (a valid mobile number).
 */
public class ValidationUtils {

    public static boolean isValidPhone(String phone) {
        return InputValidator.isPhoneNumber(phone);
    }
}
