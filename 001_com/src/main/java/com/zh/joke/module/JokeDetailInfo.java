/*
 * Exposes a story's details read-only; the fields are package-private, so only classes of this
 * package, such as JokeDetail, set them.
 */
package com.zh.joke.module;

import java.util.ArrayList;
import java.util.List;

/**
 * A story's details: author, like and comment counts, whether the user collected it, and its
 * chapters (each a JokeChapterItem with chapterId and its title as text). JokeDetail reads it
 * from the server.
 */
public class JokeDetailInfo {
    String author;
    int likeCount;
    int commentCount;
    boolean collected;
    /**
     * Starts empty so getChapters never returns null; getChapters hands out this same list, so
     * changes made to it change the details.
     */
    List<JokeChapterItem> chapters = new ArrayList<>();

    public String getAuthor() {
        return author;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isCollected() {
        return collected;
    }

    public List<JokeChapterItem> getChapters() {
        return chapters;
    }
}
