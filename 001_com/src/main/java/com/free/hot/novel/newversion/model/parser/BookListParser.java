/*
 * Reuses BookInfo.parseList for the JSON and copies each book into a ModuleItem, one row per book
 * in server order. Every row's jump type is the book-detail click.
 */
package com.free.hot.novel.newversion.model.parser;

import com.free.hot.novel.newversion.model.BookInfo;
import com.free.hot.novel.newversion.ui.bookcity.ModuleConstant;
import com.zh.base.module.ModuleItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a list of books from the server ("dt": [book], see BookInfo) into book-list rows (the
 * fields BookListAdapter shows) whose tap opens the book's details.
 */
public class BookListParser {

    public ArrayList<ModuleItem> parse(JSONObject data) {
        // A missing or non-array dt gives an empty list, but data itself must not be null.
        return parseList(data.optJSONArray("dt"));
    }

    /** The rows of one JSON array of books (none for null). */
    public ArrayList<ModuleItem> parseList(JSONArray array) {
        ArrayList<ModuleItem> items = new ArrayList<>();
        // The parser has no fields, so one instance can be reused for any number of arrays.
        for (BookInfo book : BookInfo.parseList(array)) {
            ModuleItem item = new ModuleItem();
            item.setBookId(book.bookId);
            item.setName(book.name);
            item.setIconUrl(book.iconUrl);
            item.setAuthor(book.author);
            item.setChapterUrl(book.summary);
            item.setPath(book.tag);
            item.setJumpType(ModuleConstant.CLICK.BOOK_DETAIL);
            items.add(item);
        }
        return items;
    }
}
