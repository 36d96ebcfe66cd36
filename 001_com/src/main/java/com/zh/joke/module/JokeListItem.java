/*
 * Turns one entry of the joke list response into a JokeListItem, rejecting entries it cannot use.
 */
package com.zh.joke.module;

import org.json.JSONObject;

/**
 * A JokeItem as the joke list request returns it.
 */
public class JokeListItem extends JokeItem {

    /** null for a missing entry or one without an id. */
    public static JokeListItem parse(JSONObject json) {
        // Callers must skip the null returned for a missing entry or one without a "bid".
        if (json == null || json.optString("bid").isEmpty()) {
            return null;
        }
        JokeListItem item = new JokeListItem();
        item.read(json);
        return item;
    }
}
