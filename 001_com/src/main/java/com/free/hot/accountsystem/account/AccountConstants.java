/*
 * Holds the account system's endpoint addresses, built once at class load from AppConfig, plus a
 * timeoutMillis value.
 */
package com.free.hot.accountsystem.account;

import com.zh.base.config.AppConfig;

/**
 * 账号系统Url
 */
public class AccountConstants {
    public static String baseUrl = AppConfig.baseUrl;
    public static String SMS_URL = AppConfig.host("http://sms.reader.example") + "/hotnovel/account/sms/";
    public static String SMS_VALIDATE_URL = AppConfig.host("http://sms.reader.example") + "/hotnovel/account/sms/validate";
    public static int timeoutMillis = 500;
}
