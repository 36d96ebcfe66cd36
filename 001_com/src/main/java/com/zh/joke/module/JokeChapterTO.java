/*
 * Parses one page of a chapter into its messages and the chapter's facts; totalNum and jokeTypeId
 * are set only by parser and are exposed read-only.
 */
package com.zh.joke.module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * A page of a chapter's messages with the chapter's facts: the joke's name, the chapter's
 * description, the number of messages in the chapter and the joke's type (which the next-story
 * request needs).
 */
public class JokeChapterTO {
    public LinkedList<JokeChapterItem> list;
    public String jokeName;
    public String chapterDesc;
    private int totalNum;
    private int jokeTypeId;

    public int getTotalNum() {
        return totalNum;
    }

    public int getJokeTypeId() {
        return jokeTypeId;
    }

    /**
     * {"bid", "oid", "bn" joke name, "cd" chapter description, "total", "btid", "list": [message]};
     * each message gets the joke and chapter of the page.
     */
    public static JokeChapterTO parser(JSONObject json) {
        JokeChapterTO to = new JokeChapterTO();
        to.jokeName = json.optString("bn");
        to.chapterDesc = json.optString("cd");
        to.totalNum = json.optInt("total");
        to.jokeTypeId = json.optInt("btid");
        to.list = new LinkedList<>();
        JSONArray array = json.optJSONArray("list");
        // A missing or non-array "list" gives an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JokeChapterItem item = JokeChapterItem.parse(array.optJSONObject(i));
            // The page's "bid" and "oid" overwrite any that the message carried, so every row
            // knows its joke and chapter for isLastRead and record lookups. Example: a page with
            // "oid" 4 gives all its messages chapterId 4.
            item.jokeId = json.optString("bid");
            item.chapterId = json.optInt("oid");
            to.list.add(item);
        }
        return to;
    }
}
