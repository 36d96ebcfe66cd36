/*
 * Holds one story of the joke list; subclasses build it through read, which takes all four values
 * from one JSON object.
 */
package com.zh.joke.module;

import org.json.JSONObject;

/**
 * A story of the joke list: its id, name, description and sort index (the paging cursor), or the
 * list's footer row.
 */
public class JokeItem {
    /** The footer row that shows loading, no more or error. */
    public boolean isFooter;
    String id;
    String name;
    String desc;
    long sortIndex;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public long getSortIndex() {
        return sortIndex;
    }

    /**
     * Parsed stories keep the default false; only this setter turns a row into the footer.
     */
    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    /** Reads {"bid", "na", "ds", "sn"}. */
    void read(JSONObject json) {
        // json must not be null; missing keys give empty strings and 0, never null.
        id = json.optString("bid");
        name = json.optString("na");
        desc = json.optString("ds");
        sortIndex = json.optLong("sn");
    }
}
