/*
 * Returns the chapter the user read last in a joke, or the first chapter when JokeRecordManager
 * holds no last-read mark.
 */
package com.zh.joke.chapter;

import com.zh.joke.record.JokeRecordManager;

/**
 * The chapter the joke list opens a story at: the one the user read last.
 */
public class ChapterUtil {

    public static int getChapterId(String jokeId, String userName) {
        return JokeRecordManager.getLastChapterIndex(jokeId, userName);
    }
}
