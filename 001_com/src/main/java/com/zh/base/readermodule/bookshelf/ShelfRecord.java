/*
 * Holds the columns shared by the shelf and not-added shelf tables, plus the merge rule
 * UnAddedBookShelfManager.save applies when a record for a stored book arrives. takeOver copies
 * position fields unconditionally and descriptive fields only when the incoming record has a
 * value, so a sparse record never blanks a name or cover. toString names the concrete subclass and
 * lists describe's fields.
 */
package com.zh.base.readermodule.bookshelf;

import org.litepal.crud.DataSupport;

/**
 * What the shelf and the not-added shelf store alike about a book being read: which book, where
 * the reader is in it and when it was last read. Each subclass is its own LitePal table.
 */
public abstract class ShelfRecord extends DataSupport {
    private long bookId;
    private String bookname;
    private String bookIconUrl;
    private String charset;
    /** 1 once the reader has saved the book. */
    private int added;
    private int chapterIndex;
    private int chapterSum;
    /** Position in the chapter text. */
    private long txtpos;
    private long begin;
    private int paragraphIndex;
    private int elementIndex;
    private int charIndex;
    private long readTimeMillis;

    /**
     * Takes over a newer record of the same book: its reading position always (0 is the start of
     * a chapter), its name, cover, charset, added flag and chapter total only where it has them.
     */
    void takeOver(ShelfRecord record) {
        // A null name, cover or charset means the incoming record lacks it, so the stored value is
        // kept.
        if (record.bookname != null) {
            bookname = record.bookname;
        }
        if (record.bookIconUrl != null) {
            bookIconUrl = record.bookIconUrl;
        }
        if (record.charset != null) {
            charset = record.charset;
        }
        // A 0 never clears the flag: once added is 1, it stays 1 through later merges unless
        // another nonzero value arrives.
        if (record.added != 0) {
            added = record.added;
        }
        // Example: 120 chapters stored and 0 incoming keeps 120; 130 incoming replaces it.
        if (record.chapterSum > 0) {
            chapterSum = record.chapterSum;
        }
        // Copied even when zero: a stored chapterIndex 12 at txtpos 3400, merged with an incoming
        // 0 at 0, ends at chapterIndex 0, txtpos 0.
        chapterIndex = record.chapterIndex;
        txtpos = record.txtpos;
        begin = record.begin;
        paragraphIndex = record.paragraphIndex;
        elementIndex = record.elementIndex;
        charIndex = record.charIndex;
        // Replaced even when the incoming time is older; BookShelfSync.merge compares times before
        // it saves.
        readTimeMillis = record.readTimeMillis;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterSum() {
        return chapterSum;
    }

    public void setChapterSum(int chapterSum) {
        this.chapterSum = chapterSum;
    }

    public long getTxtpos() {
        return txtpos;
    }

    public void setTxtpos(long txtpos) {
        this.txtpos = txtpos;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public void setCharIndex(int charIndex) {
        this.charIndex = charIndex;
    }

    public long getReadTimeMillis() {
        return readTimeMillis;
    }

    public void setReadTimeMillis(long readTimeMillis) {
        this.readTimeMillis = readTimeMillis;
    }

    @Override
    public String toString() {
        // getClass gives the runtime subclass, so an UnAddedBookShelfList prints as
        // UnAddedBookShelfList{bookId=...}.
        return getClass().getSimpleName() + "{" + describe() + "}";
    }

    /** The fields for toString. */
    String describe() {
        return "bookId=" + bookId + ", bookname=" + bookname + ", chapterIndex=" + chapterIndex + ", chapterSum=" + chapterSum
                + ", txtpos=" + txtpos + ", begin=" + begin + ", readTimeMillis=" + readTimeMillis;
    }
}
