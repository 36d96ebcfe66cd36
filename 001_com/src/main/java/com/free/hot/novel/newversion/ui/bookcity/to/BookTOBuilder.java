/*
 * Fluent builder for a ModuleItem describing a shelf book or a list's header or footer row. Every
 * setter writes straight into one item and returns the builder, and build hands out that item.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import com.zh.base.module.ModuleItem;

/**
 * Builds a book item (a ModuleItem, written through its book names) step by step; the header and
 * footer rows of a list are items with only that flag set.
 */
public class BookTOBuilder {
    /**
     * One item per builder. Calling build again returns the same instance, along with any later
     * changes.
     */
    private final ModuleItem item = new ModuleItem();

    public BookTOBuilder iconUrl(String iconUrl) {
        item.setIconUrl(iconUrl);
        return this;
    }

    public BookTOBuilder iconRes(int iconRes) {
        item.setIconRes(iconRes);
        return this;
    }

    public BookTOBuilder bookId(long bookId) {
        item.setBookId(bookId);
        return this;
    }

    public BookTOBuilder name(String name) {
        item.setName(name);
        return this;
    }

    public BookTOBuilder chapterIndex(int chapterIndex) {
        item.setChapterIndex(chapterIndex);
        return this;
    }

    /**
     * The reading position in the chapter text (ModuleItem.startPos).
     */
    public BookTOBuilder begin(long begin) {
        // The cast keeps only the low 32 bits, so a position above the int range would wrap.
        item.startPos = (int) begin;
        return this;
    }

    public BookTOBuilder bookType(int bookType) {
        item.setBookType(bookType);
        return this;
    }

    public BookTOBuilder author(String author) {
        item.setAuthor(author);
        return this;
    }

    public BookTOBuilder bookChapterSum(int chapterSum) {
        // The chapter count is stored as text, for example 120 as "120".
        item.setChapterSum(String.valueOf(chapterSum));
        return this;
    }

    public BookTOBuilder bookChapterName(String chapterName) {
        item.setChapterName(chapterName);
        return this;
    }

    public BookTOBuilder bookChapterEndingName(String chapterEndingName) {
        item.setChapterEndingName(chapterEndingName);
        return this;
    }

    public BookTOBuilder bookTag(String bookTag) {
        item.setBookTag(bookTag);
        return this;
    }

    public BookTOBuilder update(boolean update) {
        item.setUpdate(update);
        return this;
    }

    public BookTOBuilder isFooter(boolean isFooter) {
        item.setFooter(isFooter);
        return this;
    }

    public BookTOBuilder isHeader(boolean isHeader) {
        item.setHeader(isHeader);
        return this;
    }

    public ModuleItem build() {
        return item;
    }
}
