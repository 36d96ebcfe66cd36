/*
 * A bookmark row for LitePal: its public fields are the columns and are read and written directly,
 * with no accessors. Saving and querying use the DataSupport methods it inherits.
 */
package com.zh.base.module;

import org.litepal.crud.DataSupport;

/**
 * A bookmark in the reader, stored with LitePal (table BookmarkTO). A bookmark is told apart by
 * bookId, chapterIndex and txtPos.
 */
public class BookmarkTO extends DataSupport {
    public long bookId;
    public String bookname;
    public int chapterIndex;
    public String chapterTitle;
    /** Position in the chapter text. */
    public long txtPos;
    /** Reading progress as shown, e.g. "12.5%". */
    public String percent;
    /** The text at the bookmark. */
    public String txt;
    /** When the bookmark was made, in milliseconds. */
    public long time;
}
