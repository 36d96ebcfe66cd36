/*
 * Stores the last opened story's name under one preferences key, through a lazily created
 * singleton.
 */
package com.zh.joke.util;

import com.zh.base.util.PrefsManager;

/**
 * Remembers the name of the story the user opened last from the joke list.
 */
public class JokeManager {
    private static final String KEY_JOKE_NAME = "JOKE_NAME";

    private static JokeManager instance;

    private JokeManager() {
    }

    public static synchronized JokeManager getInstance() {
        if (instance == null) {
            instance = new JokeManager();
        }
        return instance;
    }

    public void saveJokeName(String name) {
        // Each call overwrites the previous name, so only one is kept.
        PrefsManager.getInstance().putString(KEY_JOKE_NAME, name);
    }
}
