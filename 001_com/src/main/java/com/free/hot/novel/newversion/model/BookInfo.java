/*
 * Parses the server's short-keyed book objects into public fields. parseList maps an array through
 * parse, element by element, keeping the order.
 */
package com.free.hot.novel.newversion.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A book of a book list: id, name, author, cover URL, summary, tag and number of chapters.
 */
public class BookInfo extends BaseTO {
    public long bookId;
    public String name;
    public String author;
    public String iconUrl;
    public String summary;
    public String tag;
    /**
     * The chapter count from key cs, 0 when absent.
     */
    public int chapterSum;

    /**
     * Uses the opt getters, so a missing or mistyped key gives 0 or an empty string instead of an
     * exception.
     */
    public static BookInfo parse(JSONObject json) {
        BookInfo book = new BookInfo();
        book.bookId = json.optLong("bkid");
        book.name = json.optString("bn");
        book.author = json.optString("au");
        book.iconUrl = json.optString("ic");
        book.summary = json.optString("ds");
        book.tag = json.optString("tag");
        book.chapterSum = json.optInt("cs");
        return book;
    }

    /**
     * The books of an array of them; none for a null array.
     */
    public static List<BookInfo> parseList(JSONArray array) {
        List<BookInfo> books = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            books.add(parse(array.optJSONObject(i)));
        }
        return books;
    }
}
