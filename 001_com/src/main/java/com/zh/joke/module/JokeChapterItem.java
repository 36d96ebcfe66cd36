/*
 * Holds one reader row as plain public fields. parse fills the message and next-story fields from
 * JSON, and copyTo overwrites another row with every field. isMessage classifies a row by its
 * type, and isLastRead checks it against the reading records. The display flags
 * (nextRecommendShown, disabled, sameJoke, added) are never read from JSON and start false.
 */
package com.zh.joke.module;

import com.zh.base.account.TokenManager;
import com.zh.joke.record.JokeRecordManager;

import org.json.JSONObject;

/**
 * One row of the joke reader: a chat message of a chapter (types 1 and 2 narration, 3 and 4 a
 * character with avatar and text or image), the next-story row (106), the loading row (107) or the
 * chapter header (108). Messages are numbered from 1 within their chapter (messageIndex).
 */
public class JokeChapterItem {
    public int type;
    public String text;
    public String roleName;
    public int roleId;
    public String iconUrl;
    public String imageUrl;
    /** Position of the message in its chapter, from 1. */
    public int messageIndex;
    /** Pause in ms before the next message in auto mode. */
    public long delay;

    /** The joke and chapter of the row; for the next-story row, the story to open. */
    public String jokeId;
    public int chapterId;
    /** Name of the next story (next-story row). */
    public String jokeName;

    /** Set once the chapter has ended, so the next-story row shows its recommendation. */
    public boolean nextRecommendShown;
    public boolean disabled;
    /** The next-story row leads to another chapter of the same joke. */
    public boolean sameJoke;
    /** The next-story row is already in the list. */
    public boolean added;

    /** A chat message (types 1 to 4), not a header, loading or next-story row. */
    public boolean isMessage() {
        // Types 106, 107 and 108 fall outside the range, as does 0, which parse gives a row whose
        // JSON has no "type".
        return type >= 1 && type <= 4;
    }

    /** Whether this row's chapter is the one the user read last in its joke. */
    public boolean isLastRead() {
        // Queries the records on every call, using the signed-in user's name. Example: with
        // chapter 3 marked last read, rows of chapter 3 return true and all others false; with no
        // mark, only chapter 1 rows return true.
        return chapterId == JokeRecordManager.getLastChapterIndex(jokeId, TokenManager.getInstance().getUserName());
    }

    /**
     * Overwrites every field of to, flags included; the strings are shared rather than duplicated,
     * and to keeps none of its earlier values.
     */
    public void copyTo(JokeChapterItem to) {
        to.type = type;
        to.text = text;
        to.roleName = roleName;
        to.roleId = roleId;
        to.iconUrl = iconUrl;
        to.imageUrl = imageUrl;
        to.messageIndex = messageIndex;
        to.delay = delay;
        to.jokeId = jokeId;
        to.chapterId = chapterId;
        to.jokeName = jokeName;
        to.nextRecommendShown = nextRecommendShown;
        to.disabled = disabled;
        to.sameJoke = sameJoke;
        to.added = added;
    }

    /**
     * A message {"type", "text", "rn" role name, "rid" role id, "icon", "img", "idx", "delay"} or a
     * next story {"bid", "oid", "na"}.
     */
    public static JokeChapterItem parse(JSONObject json) {
        JokeChapterItem item = new JokeChapterItem();
        // json must not be null. Missing keys leave 0 or the empty string, never null, so a
        // message without "bid" has an empty jokeId until a caller sets it.
        item.type = json.optInt("type");
        item.text = json.optString("text");
        item.roleName = json.optString("rn");
        item.roleId = json.optInt("rid");
        item.iconUrl = json.optString("icon");
        item.imageUrl = json.optString("img");
        item.messageIndex = json.optInt("idx");
        item.delay = json.optLong("delay");
        item.jokeId = json.optString("bid");
        item.chapterId = json.optInt("oid");
        item.jokeName = json.optString("na");
        return item;
    }
}
