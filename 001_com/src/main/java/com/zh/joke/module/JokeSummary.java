/*
 * Turns the array of the summary response into JokeSummary objects through JokeItem.read.
 */
package com.zh.joke.module;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A JokeItem as the joke summary request returns it.
 */
public class JokeSummary extends JokeItem {

    /** An empty list for a missing array. */
    public static List<JokeSummary> parseList(JSONArray array) {
        List<JokeSummary> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Every entry must be a JSON object; unlike JokeListItem.parse, entries without a
            // "bid" are kept with an empty id.
            JokeSummary summary = new JokeSummary();
            summary.read(array.optJSONObject(i));
            list.add(summary);
        }
        return list;
    }
}
