/*
 * Holds one entry for the book-city lists as a mutable bag of public fields: titles, links,
 * counts, download and selection flags, and an attached AdData. Many accessors store one meaning
 * in a field named for another, so getAuthor reads source and getChapterIndex reads count. As a
 * result, two setters with different names can overwrite each other's value. Fields can be written
 * directly or through setters, and nothing here checks or synchronizes them.
 */
package com.zh.base.module;

import android.app.Activity;
import android.view.View;

import com.free.hot.novel.newversion.ui.bookcity.to.BookCityBaseTO;
import com.zh.base.ad.AdData;

import java.util.ArrayList;

public class ModuleItem extends BookCityBaseTO {
    public String title;
    public String subtitle;
    public String url;
    public String alias;  	//别名
    public String category;
    public String description;
    public String note;
    public String source;
    public String author;
    public String lastChapter;
    public String chapterUrl;
    public String path;
    public String extra;
    public String tag;
    public String chapterName;
    public String imageUrl;
    public long size;			//大小
    public long updateTime;		//更新时间
    public long bookId;
    public int rank;
    public int count;
    public int position;          //点击的位置
    public int progress;          //进度
    public boolean checked;
    public boolean hidden;
    public int downloadState;
    /**
     * Starts as an empty list, so a fresh item never yields null here unless the field is
     * reassigned.
     */
    public ArrayList<String> images = new ArrayList<>();

    public ArrayList<String> pageUrls = new ArrayList<>();

    public boolean downloaded;
    public String group;
    /**
     * Defaults to the empty string, while group stays null until set.
     */
    public String group2 = "";
    public boolean finished;
    /**
     * getChapterIndex does not read this field, because it returns count, so this -1 default is
     * seen only by code that reads the field directly.
     */
    public int chapterIndex = -1;    //所属章节序号
    public String listenerFlag;
    public AdData listener;
    public boolean selected = false;
    public int startPos;          //文本的起始位置
    public int endPos;            //文本的结束位置
    public int clickType;
    public int sortOrder;

    public boolean marked = false;
    public int playIndex = -1;

    /**
     * Calling this always throws NullPointerException, so this item cannot build its own view.
     */
    @Override
    public View generateModule(Activity activity) {
        throw new NullPointerException("Method cannot be called");
    }

    @Override
    public int returnClickType() {
        // setJumpType writes this same clickType, so the jump type is what this method reports.
        return clickType;
    }

    @Override
    public boolean equals(Object o) {

        // Defers entirely to the parent's equality, and no field of this class takes part in it.
        return super.equals(o);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * There is no getter for path, so it is read only through the public field.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public AdData getListener() {
        return listener;
    }

    public void setListener(AdData listener) {
        this.listener = listener;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns subtitle, not the chapterName field, so setChapterName and setSubtitle overwrite
     * each other.
     */
    public String getChapterName() {
        return subtitle;
    }

    public void setChapterName(String chapterName) {
        this.subtitle = chapterName;
    }

    /**
     * Returns source, not the author field, so setAuthor and setSource share one value.
     */
    public String getAuthor() {
        return source;
    }

    public void setAuthor(String author) {
        this.source = author;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /*
     * The same item under the book names of BookTO (used by the shelf and BookTOBuilder), kept in
     * the generic fields the list adapters read: name = lastChapter, iconUrl = description,
     * iconRes = sortOrder, chapterIndex = count, chapterName = subtitle, chapterSum = title,
     * chapterEndingName = category, bookTag = tag, author = source, bookType = progress (2: the ad book),
     * ad = downloaded, update = hidden, footer = selected (the add tile), download progress =
     * playIndex (-1: none), jump type/url = clickType/url, lrbon = note.
     */

    public String getName() {
        return lastChapter;
    }

    public void setName(String name) {
        this.lastChapter = name;
    }

    public String getIconUrl() {
        return description;
    }

    public void setIconUrl(String iconUrl) {
        this.description = iconUrl;
    }

    public int getIconRes() {
        return sortOrder;
    }

    public void setIconRes(int iconRes) {
        this.sortOrder = iconRes;
    }

    public int getChapterIndex() {
        return count;
    }

    public void setChapterIndex(int chapterIndex) {
        this.count = chapterIndex;
    }

    public String getChapterSum() {
        return title;
    }

    public void setChapterSum(String chapterSum) {
        this.title = chapterSum;
    }

    public String getChapterEndingName() {
        return category;
    }

    public void setChapterEndingName(String chapterEndingName) {
        this.category = chapterEndingName;
    }

    public String getBookTag() {
        return tag;
    }

    public void setBookTag(String bookTag) {
        this.tag = bookTag;
    }

    /**
     * Shares progress with getProgress and setProgress, so one item cannot keep both a reading
     * progress and a book type.
     */
    public int getBookType() {
        return progress;
    }

    public void setBookType(int bookType) {
        this.progress = bookType;
    }

    /**
     * Shares downloaded with isDownloaded, so marking an item as an ad also makes it report as
     * downloaded.
     */
    public boolean isAd() {
        return downloaded;
    }

    public void setAd(boolean ad) {
        this.downloaded = ad;
    }

    public boolean isUpdate() {
        return hidden;
    }

    public void setUpdate(boolean update) {
        this.hidden = update;
    }

    /**
     * Shares selected, which the public field defaults to false.
     */
    public boolean isFooter() {
        return selected;
    }

    public void setFooter(boolean footer) {
        this.selected = footer;
    }

    /**
     * Overwrites whatever setClickType stored, and the reverse is also true.
     */
    public void setJumpType(int jumpType) {
        this.clickType = jumpType;
    }

    /**
     * Reuses url, so the jump target replaces any download address held there.
     */
    public void setJumpUrl(String jumpUrl) {
        this.url = jumpUrl;
    }

    public void setLrbon(String lrbon) {
        this.note = lrbon;
    }

    /*
     * Added by the book city: the joke list (operation id) and the joke a tap opens, and the
     * header row of a list (BookTOBuilder.isHeader) = marked.
     */
    public int operationId;
    /**
     * Stays null until set.
     */
    public String jokeId;

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public String getJokeId() {
        return jokeId;
    }

    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }

    /**
     * Reads marked, which starts false, so an item is not a header until setHeader(true) is
     * called.
     */
    public boolean isHeader() {
        return marked;
    }

    public void setHeader(boolean header) {
        this.marked = header;
    }
}
