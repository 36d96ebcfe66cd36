/*
 * Sends joke list events to StatisticsManager through a lazily created singleton.
 */
package com.zh.joke.util;

import com.zh.base.util.StatisticsManager;

/**
 * The joke list's analytics: an opening of the list is recorded as an event.
 */
public class JokeUtil {
    private static JokeUtil instance;

    private JokeUtil() {
    }

    public static synchronized JokeUtil getInstance() {
        if (instance == null) {
            instance = new JokeUtil();
        }
        return instance;
    }

    public void track(String label) {
        // The label is appended without a separator: track("Open") records "jokeListOpen".
        StatisticsManager.getInstance().recordEvent("jokeList" + label);
    }
}
