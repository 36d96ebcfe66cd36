/*
 * Returns the chapter the user last read in a joke, or chapter 1 when no record carries the
 * last-read mark.
 */
package com.zh.joke.reader;

import com.zh.joke.record.JokeRecordManager;

/**
 * The chapter a reader opens at when none was given: the one the user read last.
 */
public class ChapterLocator {

    public static int getChapterId(String jokeId, String userId) {
        return JokeRecordManager.getLastChapterIndex(jokeId, userId);
    }
}
