/*
 * Holds one reading-history row for LitePal; ReadHistoryManager fills it, saves it and maps it to
 * a ModuleItem for the list. Its private fields are the table's columns, and type decides which
 * key finds the row again: bookId for books, name for jokes.
 */
package com.zh.base.manager;

import org.litepal.crud.DataSupport;

/**
 * One entry of the reading history (LitePal table ReadHistoryData): a book (type 0, one row per
 * book id) or a joke (type 3, one row per joke name), with the chapter reached and when.
 */
public class ReadHistoryData extends DataSupport {
    /**
     * The book's id; for jokes it holds whatever bookId the caller passed, since lookups then use
     * name.
     */
    private long bookId;
    private String name;
    /**
     * Cover URL, carried to the list in ModuleItem's description.
     */
    private String iconUrl;
    /**
     * Chapter reached, as passed to saveHistory; shown through ModuleItem's count.
     */
    private int chapterIndex;
    private String chapterTitle;
    /** Last read, in milliseconds. */
    private long time;
    /** 0 book, 3 joke. */
    private int type;
    /** The joke's id; "" for books. */
    private String jokeId;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJokeId() {
        return jokeId;
    }

    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }
}
