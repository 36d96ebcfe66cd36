/*
 * Exercises how ReadHistoryManager writes reading history, converts it with toModuleItem, and
 * deletes it, using the ReadHistoryData table under Robolectric. setUp empties the table before
 * each test. newestFirst reads rows back sorted by the stored time column in descending order.
 * Because of that, each test's expected order follows the time values passed to the writes, not
 * the order of the calls. Book entries carry type 0 and a book id, while joke entries carry type
 * 3, book id 0 and a joke id.
 */
package com.zh.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zh.base.module.ModuleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The reading history as the reader (saveHistory) and the joke reader (addHistory) write it and the
 * history screen reads, deletes and clears it, on the LitePal stand-in's SQLite table.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryManagerTest {

    @Before
    public void setUp() {
        // Emptying first makes every size assertion count only this test's writes, whatever rows
        // already exist.
        ReadHistoryManager.clearAll();
    }

    private static List<ReadHistoryData> newestFirst() {
        // Sorting is on the time column alone, so every test passes distinct times to keep the
        // order fixed.
        return DataSupport.order("time desc").find(ReadHistoryData.class);
    }

    @Test
    public void historyComesBackNewestFirstWithItsTypes() {
        // Going by the getters asserted below, the arguments are book id, name, image URL, chapter
        // index, time, chapter title, type and joke id.
        ReadHistoryManager.saveHistory(12L, "Book A", "http://img/a.jpg", 3, 1000L, "Chapter 3", 0, "");
        ReadHistoryManager.addHistory(0L, "Joke B", "", 5, 3000L, " 第5话", 3, "j7");
        ReadHistoryManager.saveHistory(34L, "Book C", "http://img/c.jpg", 1, 2000L, "Chapter 1", 0, "");

        List<ReadHistoryData> list = newestFirst();
        assertEquals(3, list.size());
        assertEquals("Joke B", list.get(0).getName());
        assertEquals(3, list.get(0).getType());
        assertEquals("j7", list.get(0).getJokeId());
        assertEquals("Book C", list.get(1).getName());
        assertEquals(0, list.get(1).getType());
        assertEquals("Book A", list.get(2).getName());
        assertEquals(12L, list.get(2).getBookId());

        // toModuleItem maps fields across: name to lastChapter, image URL to description, chapter
        // index to count, chapter title to subtitle, and time to updateTime.
        ModuleItem book = ReadHistoryManager.toModuleItem(list.get(2));
        assertEquals(12L, book.getBookId());
        assertEquals("Book A", book.getLastChapter());
        assertEquals("http://img/a.jpg", book.getDescription());
        assertEquals(3, book.getCount());
        assertEquals("Chapter 3", book.getSubtitle());
        assertEquals(1000L, book.getUpdateTime());
        assertEquals(0, book.returnClickType());
        ModuleItem joke = ReadHistoryManager.toModuleItem(list.get(0));
        // Type 3 becomes click type 3, and the joke id moves into extra.
        assertEquals(3, joke.returnClickType());
        assertEquals("j7", joke.getExtra());
    }

    @Test
    public void readingAgainUpdatesTheEntry() {
        ReadHistoryManager.saveHistory(12L, "Book A", "", 3, 1000L, "Chapter 3", 0, "");
        // Writing the same book again, or the same joke again, updates its existing row. The four
        // writes leave two rows, each holding the later chapter, title and time (5000 and 6000).
        ReadHistoryManager.saveHistory(12L, "Book A", "", 4, 5000L, "Chapter 4", 0, "");
        ReadHistoryManager.addHistory(0L, "Joke B", "", 1, 2000L, " 第1话", 3, "j7");
        ReadHistoryManager.addHistory(0L, "Joke B", "", 2, 6000L, " 第2话", 3, "j7");

        List<ReadHistoryData> list = newestFirst();
        assertEquals(2, list.size());
        assertEquals("Joke B", list.get(0).getName());
        assertEquals(2, list.get(0).getChapterIndex());
        assertEquals(6000L, list.get(0).getTime());
        assertEquals(12L, list.get(1).getBookId());
        assertEquals(4, list.get(1).getChapterIndex());
        assertEquals("Chapter 4", list.get(1).getChapterTitle());
        assertEquals(5000L, list.get(1).getTime());
    }

    @Test
    public void deleteOneThenClearAll() {
        ReadHistoryManager.saveHistory(12L, "Book A", "", 3, 1000L, "Chapter 3", 0, "");
        ReadHistoryManager.saveHistory(34L, "Book C", "", 1, 2000L, "Chapter 1", 0, "");
        ReadHistoryManager.addHistory(0L, "Joke B", "", 5, 3000L, " 第5话", 3, "j7");

        // deleteById takes the book id as a string. Removing "12" drops Book A and keeps the other
        // two rows.
        ReadHistoryManager.deleteById("12");
        List<ReadHistoryData> list = newestFirst();
        assertEquals(2, list.size());
        assertEquals("Joke B", list.get(0).getName());
        assertEquals("Book C", list.get(1).getName());

        // The joke entry is removed by its name, which leaves only Book C with book id 34.
        ReadHistoryManager.deleteByName("Joke B");
        list = newestFirst();
        assertEquals(1, list.size());
        assertEquals(34L, list.get(0).getBookId());

        ReadHistoryManager.clearAll();
        assertTrue(DataSupport.findAll(ReadHistoryData.class).isEmpty());
    }
}
