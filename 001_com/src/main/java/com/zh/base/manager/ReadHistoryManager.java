/*
 * Keeps one reading-history row per book or joke in LitePal's ReadHistoryData table. saveHistory
 * looks up the existing row by its key (bookId for type 0, name otherwise), overwrites every field
 * and saves. The delete methods use the same keys, and toModuleItem turns a row into a list item.
 */
package com.zh.base.manager;

import com.zh.base.module.ModuleItem;

import org.litepal.crud.DataSupport;

/**
 * The reading history store (table ReadHistoryData). A book (type 0) has one entry per book id, a
 * joke (type 3) one per name; reading it again updates the entry.
 */
public class ReadHistoryManager {
    private static final int TYPE_BOOK = 0;

    /**
     * Records that a book or joke was read up to the given chapter at the given time.
     *
     * @param type   0 book, 3 joke
     * @param jokeId the joke's id; "" for books
     */
    public static void saveHistory(long bookId, String name, String iconUrl, int chapterIndex, long time,
                                   String chapterTitle, int type, String jokeId) {
        // Any type other than 0 is looked up by type and name, so two jokes with the same name
        // share a row and the later save's jokeId replaces the earlier one. For books, saving
        // bookId 42 twice leaves one row holding the second call's chapter and time.
        ReadHistoryData data = type == TYPE_BOOK
                ? DataSupport.where("type = ? and bookId = ?", String.valueOf(type), String.valueOf(bookId)).findFirst(ReadHistoryData.class)
                : DataSupport.where("type = ? and name = ?", String.valueOf(type), name).findFirst(ReadHistoryData.class);
        if (data == null) {
            data = new ReadHistoryData();
        }
        data.setBookId(bookId);
        data.setName(name);
        data.setIconUrl(iconUrl);
        data.setChapterIndex(chapterIndex);
        data.setTime(time);
        data.setChapterTitle(chapterTitle);
        data.setType(type);
        data.setJokeId(jokeId);
        // Inserts the row when it was just created and updates it when it came from the query.
        data.save();
    }

    public static void addHistory(long bookId, String name, String iconUrl, int chapterIndex, long time,
                                  String chapterTitle, int type, String jokeId) {
        saveHistory(bookId, name, iconUrl, chapterIndex, time, chapterTitle, type, jokeId);
    }

    public static void clearAll() {
        DataSupport.deleteAll(ReadHistoryData.class);
    }

    /** Removes a book's entry. */
    public static void deleteById(String bookId) {
        // Only type 0 rows match, so a joke whose bookId equals the argument stays.
        DataSupport.deleteAll(ReadHistoryData.class, "type = ? and bookId = ?", String.valueOf(TYPE_BOOK), bookId);
    }

    /** Removes the entries of that name that are not books (jokes). */
    public static void deleteByName(String name) {
        // Matches every non-book type with that name, not only type 3.
        DataSupport.deleteAll(ReadHistoryData.class, "type != ? and name = ?", String.valueOf(TYPE_BOOK), name);
    }

    /**
     * The entry as a list item: bookId, name in lastChapter, cover URL in description, chapter
     * index in count, chapter title in subtitle, read time in updateTime, the type (0 book, 3
     * joke) in clickType and the joke id in extra.
     */
    public static ModuleItem toModuleItem(ReadHistoryData data) {
        ModuleItem item = new ModuleItem();
        item.setBookId(data.getBookId());
        item.setLastChapter(data.getName());
        item.setDescription(data.getIconUrl());
        item.setCount(data.getChapterIndex());
        item.setSubtitle(data.getChapterTitle());
        item.setUpdateTime(data.getTime());
        item.setClickType(data.getType());
        item.setExtra(data.getJokeId());
        return item;
    }
}
