/*
 * Carries the open book's identity and the location of its text between reader classes, as plain
 * fields with getters and setters; nothing is checked or derived.
 */
package com.zh.base.readermodule.bookshelf;

/**
 * The book open in the reader: id, name, cover, the chapter file being shown, its charset and the
 * start offset. A plain bean, not stored.
 */
public class BookList {
    private long bookId;
    private String bookname;
    private String bookIconUrl;
    /**
     * Path of the chapter file being shown.
     */
    private String bookpath;
    /**
     * Charset name for the chapter file's text, kept as a string.
     */
    private String charset;
    /**
     * Offset at which reading starts in the chapter text; 0 unless set.
     */
    private long begin;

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

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }
}
