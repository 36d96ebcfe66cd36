/*
 * Keeps the whole shelf as one JSON string under a preferences key. getShelfList parses it afresh
 * on each call and saveShelfList replaces it, so changes to a returned list persist only once that
 * list is saved.
 */
package com.zh.joke.shelf;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zh.base.util.PrefsManager;
import com.zh.joke.module.JokeShelfItem;

import java.util.List;

/**
 * The joke shelf: the stories the user has read, kept as JSON in the app's preferences.
 */
public class JokeShelfManager {
    private static final String KEY_SHELF = "JOKE_SHELF_LIST";

    private static JokeShelfManager instance;

    private JokeShelfManager() {
    }

    public static synchronized JokeShelfManager getInstance() {
        if (instance == null) {
            instance = new JokeShelfManager();
        }
        return instance;
    }

    /** The shelf, or null when nothing was saved yet. */
    public List<JokeShelfItem> getShelfList() {
        String json = PrefsManager.getInstance().getString(KEY_SHELF, null);
        // The TypeToken supplies the generic List<JokeShelfItem> type, which Gson cannot get from
        // a class literal.
        return json == null ? null : new Gson().<List<JokeShelfItem>>fromJson(json, new TypeToken<List<JokeShelfItem>>() { }.getType());
    }

    public void saveShelfList(List<JokeShelfItem> list) {
        PrefsManager.getInstance().putString(KEY_SHELF, new Gson().toJson(list));
    }
}
