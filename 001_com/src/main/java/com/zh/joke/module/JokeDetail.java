/*
 * Builds a JokeDetail from the detail response, writing the package-private fields of
 * JokeDetailInfo directly.
 */
package com.zh.joke.module;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The story details of JokeDetailInfo as the detail request returns them.
 */
public class JokeDetail extends JokeDetailInfo {

    /**
     * {"au" author, "lc" like count, "cc" comment count, "col" 1 when collected, "chs": [{"oid",
     * "text"}]}.
     */
    public static JokeDetail parse(JSONObject json) {
        JokeDetail detail = new JokeDetail();
        detail.author = json.optString("au");
        detail.likeCount = json.optInt("lc");
        detail.commentCount = json.optInt("cc");
        // Any value but 1, including a missing key, means not collected.
        detail.collected = json.optInt("col") == 1;
        JSONArray array = json.optJSONArray("chs");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Chapters reuse JokeChapterItem.parse, so "oid" becomes chapterId, "text" becomes the
            // title and type stays 0.
            detail.chapters.add(JokeChapterItem.parse(array.optJSONObject(i)));
        }
        return detail;
    }
}
