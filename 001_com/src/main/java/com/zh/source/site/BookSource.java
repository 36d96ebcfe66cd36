/*
 * Base for site parsers: each public operation asks the subclass for a URL and hands it to
 * AsyncTaskRunner with a TaskCallback. The runner feeds the fetched HTML to the callback's parse
 * step, which calls the subclass parser, and deliver then passes the parsed value to the caller's
 * ResultListener. Subclasses supply URL building, HTML parsing, a site name, an id base and
 * aliases, while fetching and callback wiring stay here. On failure each operation logs a tag and
 * reports an empty message to the listener.
 */
package com.zh.source.site;

import com.zh.source.site.task.AsyncTaskRunner;
import com.zh.source.special.chapter.BookTypeChecker;
import com.zh.base.util.Logger;
import com.zh.base.manager.ResultListener;
import com.zh.base.module.BookEntry;
import com.zh.base.module.ModuleItem;
import com.zh.base.readermodule.ReaderPaths;

import java.util.List;

/**
 * BookSource 根据BookSource基类派生子类对不同的网站进行解析.
 */

public abstract class BookSource {
    protected abstract String getSiteName();

    protected abstract long getIdBase();

    protected abstract String getSearchUrl(String keyWord, int page);

    protected abstract List<ModuleItem> parseSearchResults(String html);

    protected abstract String getChapterListUrl(long bookId, String url);

    protected abstract List<BookEntry> parseChapterList(long bookId, String url, String html);

    protected abstract String getChapterUrl(BookEntry entry);

    protected abstract String parseChapterContent(String html, String path);

    protected abstract String[] getSiteAliases();

    /**
     * Default referer is empty; a subclass that does not override this hands an empty string to
     * ChapterWriter.
     */
    protected String getReferer() {
        return "";
    }

    /**
     * Offsets the site-local id by the subclass id base before BookTypeChecker.encode, e.g. id
     * 12345 with base 10000000 is encoded as 10012345.
     */
    protected long encodeId(long id) {
        return BookTypeChecker.encode(id + getIdBase());
    }

    /**
     * The cache path depends only on the timestamp and chapter index, so the same chapter of the
     * same book always maps to the same file.
     */
    protected String getCachedChapter(long timestamp, int index) {
        return ReaderPaths.getInstance().prepareTxtPath(timestamp, index);
    }

    /**
     * 在线搜索结果.
     */
    public void searchBooks(String keyWord, int page, final ResultListener listener) {
        String url = getSearchUrl(keyWord, page);
        AsyncTaskRunner.execute(url, new AsyncTaskRunner.TaskCallback<List<ModuleItem>>() {
            @Override
            public List<ModuleItem> parse(String html) {
                return parseSearchResults(html);
            }

            @Override
            public void deliver(List<ModuleItem> list) {
                listener.onResult(list);
            }

            @Override
            public void onFailure() {
                Logger.debug("search--failedOnMainThread");
                listener.onFailure("");
            }
        });
    }

    /**
     * 在线获取书籍章节列表.
     */
    public void getChapterList(final long bookId, final String url, final ResultListener listener) {
        String link = getChapterListUrl(bookId, url);
        AsyncTaskRunner.execute(link, new AsyncTaskRunner.TaskCallback<List<BookEntry>>() {
            @Override
            public List<BookEntry> parse(String html) {
                return parseChapterList(bookId, url, html);
            }

            @Override
            public void deliver(List<BookEntry> list) {
                listener.onResult(list);
            }

            @Override
            public void onFailure() {
                Logger.debug("getChapterList--failedOnMainThread");
                listener.onFailure("");
            }
        });
    }

    /**
     * 在线下载章节.
     */
    public void downloadChapter(final BookEntry entry, final ResultListener listener) {
        String link = getChapterUrl(entry);
        AsyncTaskRunner.execute(link, new AsyncTaskRunner.TaskCallback<String>() {
            @Override
            public String parse(String html) {
                // The entry's timestamp and index pick the cache file, and the subclass parser
                // writes the chapter there and returns its text as the result.
                String filename = getCachedChapter(entry.timestamp, entry.index);
                return parseChapterContent(html, filename);
            }

            @Override
            public void deliver(String result) {
                listener.onResult(result);
            }

            @Override
            public void onFailure() {
                Logger.debug("search--failedOnMainThread");
                listener.onFailure("");
            }
        });
    }

}
