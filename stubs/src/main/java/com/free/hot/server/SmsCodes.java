// Part of the local server that stands in for the app's backend (see LocalServer).
package com.free.hot.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SMS codes the server has "sent": the last code of each phone (written to the log instead of
 * a text message), the tokens given for validated codes, and the count sent to each phone today.
 */
public class SmsCodes {
    /** Codes one phone may be sent in a day. */
    public static final int DAILY_LIMIT = 10;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokenPhones = new HashMap<>();
    private final Map<String, Integer> sentToday = new HashMap<>();

    /** Sends phone a new 6-digit code; null when the phone had its codes for today. */
    public synchronized String send(String phone, String type) {
        String day = phone + "@" + LocalDate.now();
        int sent = sentToday.getOrDefault(day, 0);
        if (sent >= DAILY_LIMIT) {
            return null;
        }
        sentToday.put(day, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        LocalServer.log("SMS code for " + phone + " (" + type + "): " + code);
        return code;
    }

    public synchronized String last(String phone) {
        return codes.get(phone);
    }

    /** Whether code is the phone's current code (it stays valid). */
    public synchronized boolean matches(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(phone));
    }

    /** Uses up the phone's code and gives a token that stands for it. */
    public synchronized String validate(String phone) {
        codes.remove(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenPhones.put(token, phone);
        return token;
    }

    /**
     * Uses up proof that the user holds phone: its current code, or a token from a validated
     * one. Returns false when code is neither.
     */
    public synchronized boolean take(String phone, String code) {
        if (matches(phone, code)) {
            codes.remove(phone);
            return true;
        }
        if (code != null && phone.equals(tokenPhones.get(code))) {
            tokenPhones.remove(code);
            return true;
        }
        return false;
    }

    /** Uses up a token from a validated code; the phone it stands for, or null. */
    public synchronized String takeToken(String token) {
        return token == null ? null : tokenPhones.remove(token);
    }
}
