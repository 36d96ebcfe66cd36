/*
 * Wraps the app's single private preferences file behind a lazily created singleton. Every getter
 * and setter fetches the file through prefs(), so no state is held outside the store. Writes go
 * through apply(). The generic get and put overloads dispatch by value type to the typed methods.
 * The counters are built on getInt and putInt, and objects are kept as one string holding a class
 * name plus Gson JSON.
 */
package com.zh.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zh.base.BaseApplication;

/**
 * The app's preferences: one SharedPreferences file behind typed and generic getters and setters,
 * so a key written through any of them reads back through any other. SpUtil is the same store
 * under another name.
 */
public class PrefsManager {
    /** The app's preferences file, the one the reader also writes its background choice to. */
    public static final String PREFS_NAME = "FreeHotNovel";

    private static PrefsManager instance;

    protected PrefsManager() {
    }

    /**
     * synchronized, so two threads calling this at first use cannot each create an instance.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Android caches SharedPreferences by name within a process, so fetching it on every call
        // returns the same object.
        return BaseApplication.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the value stored under key with the type of the default (Boolean, Integer, Long or
     * String), or the default when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object value;
        // The default's runtime type picks the branch: get("k", 5) reads an int and get("k", 5L) a
        // long. Any other type, null included, takes the String branch, where a default that is
        // not a String fails the cast.
        if (defValue instanceof Boolean) {
            value = getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = getLong(key, (Long) defValue);
        } else {
            value = getString(key, (String) defValue);
        }
        return (T) value;
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory store at once and writes to disk in the background, so a
        // following get sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Adds one to the int counter under key, stopping at max.
     */
    public void updateCount(String key, int max) {
        updateCountLimited(key, 1, max);
    }

    /**
     * Adds step to the int counter under key, stopping at max.
     */
    public void updateCountLimited(String key, int step, int max) {
        // With 9 stored, step 1 and max 10, the counter becomes 10 and stays 10 on later calls; a
        // missing key starts from 0.
        putInt(key, Math.min(getInt(key, 0) + step, max));
    }

    /**
     * Stores an object as its class name and its Gson JSON; null removes the key.
     */
    public void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        // An a.b.Foo is stored as "a.b.Foo", a newline, then its JSON; getObject later loads that
        // class name.
        putString(key, value.getClass().getName() + "\n" + new Gson().toJson(value));
    }

    /**
     * The object stored by putObject, or null when there is none.
     */
    public Object getObject(String key) {
        String stored = getString(key, null);
        if (stored == null) {
            return null;
        }
        // The first newline ends the class name, so the key must hold a value written by
        // putObject: a string without a newline makes substring(0, -1) throw.
        int split = stored.indexOf('\n');
        try {
            return new Gson().fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            Logger.error(e);
            return null;
        }
    }
}
