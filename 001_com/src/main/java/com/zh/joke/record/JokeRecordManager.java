/*
 * Reads and writes JokeRecord rows through LitePal's static DataSupport queries. saveRecord keeps
 * at most one row per joke, chapter and user and moves the last-read mark, which
 * getLastChapterIndex reads back.
 */
package com.zh.joke.record;

import android.content.ContentValues;

import com.zh.joke.module.JokeRecord;

import org.litepal.crud.DataSupport;

/**
 * The joke reading records (table JokeRecord): where each user stands in each chapter of a joke,
 * and which chapter they read last.
 */
public class JokeRecordManager {
    /** The chapter a joke starts at when the user has no record of it. */
    private static final int FIRST_CHAPTER = 1;

    /** The user's record of that chapter of the joke, or null. */
    public static JokeRecord getRecord(String jokeId, int chapterId, String userName) {
        // Selection arguments are strings, so the chapter number is converted first.
        return DataSupport.where("jokeId = ? and chapterIndex = ? and userName = ?", jokeId, String.valueOf(chapterId), userName)
                .findFirst(JokeRecord.class);
    }

    /** The chapter of the joke the user read last, or the first chapter. */
    public static int getLastChapterIndex(String jokeId, String userName) {
        JokeRecord record = DataSupport.where("jokeId = ? and userName = ? and isLastReadChapter = 1", jokeId, userName)
                .findFirst(JokeRecord.class);
        // Example: no marked row for the joke and user gives 1; a marked row of chapter 5 gives 5.
        return record == null ? FIRST_CHAPTER : record.getChapterIndex();
    }

    /**
     * Stores the record in place of the user's earlier record of the same chapter; a record marked
     * as the last read chapter takes that mark from the user's other chapters of the joke.
     */
    public static void saveRecord(JokeRecord record) {
        // The marks are cleared before the save, so the new record's mark is the only one left.
        // Example: chapter 3 is marked and a marked record of chapter 5 is saved; all rows go to
        // 0, the old chapter 5 row is deleted, the new one is saved with 1, and
        // getLastChapterIndex returns 5. An unmarked record replacing the marked chapter removes
        // the mark, and the joke falls back to chapter 1.
        if (record.getIsLastReadChapter() == 1) {
            ContentValues values = new ContentValues();
            values.put("isLastReadChapter", 0);
            DataSupport.updateAll(JokeRecord.class, values, "jokeId = ? and userName = ?", record.getJokeId(), record.getUserName());
        }
        DataSupport.deleteAll(JokeRecord.class, "jokeId = ? and chapterIndex = ? and userName = ?",
                record.getJokeId(), String.valueOf(record.getChapterIndex()), record.getUserName());
        record.save();
    }
}
