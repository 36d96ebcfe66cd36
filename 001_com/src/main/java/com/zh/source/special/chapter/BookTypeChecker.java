/*
 * Marks scraped books by adding a fixed base to their ids, and tests ids against that base.
 */
package com.zh.source.special.chapter;

/**
 * Books scraped from an outside site ("special" or spider books) carry ids above SPECIAL_BASE;
 * the ids stay within int range, as the chapter loader takes them as int.
 */
public class BookTypeChecker {
    private static final long SPECIAL_BASE = 1000000000L;

    /**
     * encode(5) gives 1000000005, which isSpecialBook accepts. Any id below the base, such as
     * 999999999, counts as an ordinary book.
     */
    public static long encode(long id) {
        return SPECIAL_BASE + id;
    }

    public static boolean isSpecialBook(long bookId) {
        return bookId >= SPECIAL_BASE;
    }

    /** The reader's name for isSpecialBook. */
    public static boolean isSpiderBook(long bookId) {
        return isSpecialBook(bookId);
    }
}
