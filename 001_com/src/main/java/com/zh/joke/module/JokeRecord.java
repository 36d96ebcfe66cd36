/*
 * Maps a reading record to a LitePal row through its private fields and plain getters and setters;
 * JokeRecordManager does all the queries and saves.
 */
package com.zh.joke.module;

import org.litepal.crud.DataSupport;

/**
 * How far a user has read one chapter of a joke (LitePal table JokeRecord, one row per joke,
 * chapter and user). The chapter read last is marked with isLastReadChapter = 1.
 */
public class JokeRecord extends DataSupport {
    /**
     * Together with chapterIndex and userName, it forms the key that saveRecord keeps unique by
     * deleting before saving.
     */
    private String jokeId;
    /**
     * Compared as a string in JokeRecordManager's queries, which pass it through String.valueOf.
     */
    private int chapterIndex;
    private String userName;
    private long lastReadTime;
    /** Messages read in the chapter; the reader resumes there. */
    private int msgRead;
    /**
     * Either 0 or 1: queries look only for 1 and saveRecord's clearing writes 0, so any other
     * value is never found as the last-read chapter.
     */
    private int isLastReadChapter;
    private String title;

    public String getJokeId() {
        return jokeId;
    }

    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getMsgRead() {
        return msgRead;
    }

    public void setMsgRead(int msgRead) {
        this.msgRead = msgRead;
    }

    public int getIsLastReadChapter() {
        return isLastReadChapter;
    }

    public void setIsLastReadChapter(int isLastReadChapter) {
        this.isLastReadChapter = isLastReadChapter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
