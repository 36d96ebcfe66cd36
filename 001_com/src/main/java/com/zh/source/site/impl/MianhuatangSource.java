/*
 * Turns Mianhuatang pages into app models with Jsoup. A search result page becomes ModuleItem
 * entries whose ids come from the number at the end of each book URL. A book's index page becomes
 * BookEntry chapters numbered from 1, which are also saved to CatalogueStore. A chapter page
 * becomes plain text written to the cache path by ChapterWriter. Chapter-list and chapter URLs are
 * used exactly as passed in, so downloads rely on the url that parseChapterList stored in each
 * BookEntry.
 */
package com.zh.source.site.impl;

import android.net.Uri;

import com.zh.source.site.BookSource;
import com.zh.source.site.util.ChapterWriter;
import com.zh.base.util.Logger;
import com.zh.base.util.StringUtils;
import com.zh.base.module.BookEntry;
import com.zh.base.module.ModuleItem;
import com.zh.base.readermodule.catalog.CatalogueStore;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses search results, chapter lists and chapter text of the Mianhuatang site.
 */
public class MianhuatangSource extends BookSource {
    /**
     * Returned by getSiteAliases and passed to ChapterWriter.write with every chapter saved.
     */
    private String[] siteAliases = {"棉花糖小说网", "棉花糖", "mianhuatang"};

    @Override
    protected String getSiteName() {
        // Set as the group of every ModuleItem built by parseSearchResults.
        return "MHT";
    }

    @Override
    protected long getIdBase() {
        // Added to the id parsed from a book URL in encodeId.
        return 10000000;
    }

    @Override
    protected String getSearchUrl(String keyWord, int page) {
        String searchUrl = "http://zhannei.baidu.com/cse/search?s=YOUR_SEARCH_ID&srt=def&nsid=0&entry=1&q=%s&p=%s";
        if (StringUtils.isEmpty(keyWord)) {
            keyWord = "";
        }
        // Uri.encode percent-encodes the keyword so spaces and non-ASCII characters survive in the
        // query, and the page goes in as a decimal string.
        return String.format(searchUrl, Uri.encode(keyWord), String.valueOf(page));
    }

    @Override
    protected List<ModuleItem> parseSearchResults(String html) {
        Logger.debug("analySearchText===1====");
        List<ModuleItem> list = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        Logger.debug("analySearchText===2====" + html);
        // Every lookup below indexes with get(0) or get(1); if a result item lacks any expected
        // node, the exception is logged here and the loop stops, so the list keeps only the items
        // parsed before it.
        try {
            Elements searchItems = doc.getElementsByClass("result-list");
            // A page without a result-list node yields an empty list rather than a failure.
            if (searchItems != null && searchItems.size() != 0) {
                Elements elements = searchItems.get(0).getElementsByClass("result-item result-game-item");
                Logger.debug("analySearchText===4====");

                if (elements != null) {
                    Logger.debug("analySearchText======size=" + elements.size());
                } else {
                    Logger.debug("analySearchText===null====");
                }

                if (elements != null && elements.size() >= 1) {
                    int size = elements.size();
                    for (int i = 0; i < size; i++) {
                        Element item = elements.get(i);
                        // Each item has tag rows: span 1 of the first row gives the source, and
                        // span 1 of the second row gives the path.
                        Elements tagElements = item.getElementsByClass("result-game-item-info").get(0)
                                .getElementsByClass("result-game-item-info-tag");
                        String source = tagElements.get(0).getElementsByTag("span").get(1).text();
                        String lastChapter = item.getElementsByClass("result-item-title result-game-item-title").get(0)
                                .getElementsByTag("a").get(0).text();
                        String chapterUrl = item.getElementsByClass("result-item-title result-game-item-title").get(0)
                                .getElementsByTag("a").get(0).attr("href");
                        String coverUrl = item.getElementsByTag("img").get(0).attr("src");
                        String description = item.getElementsByClass("result-game-item-desc").get(0).text();
                        String path = tagElements.get(1).getElementsByTag("span").get(1).text();
                        // The link's trailing number becomes the book id, offset and encoded by
                        // encodeId.
                        long bookId = encodeId(parseIdFromUrl(chapterUrl));
                        Logger.debug("analySearchText===解析====" + i + Logger.joinArgs(source, lastChapter, chapterUrl, coverUrl, description, String.valueOf(bookId)));

                        ModuleItem mi = new ModuleItem();
                        mi.group = getSiteName();
                        mi.source = source;
                        mi.lastChapter = lastChapter;
                        mi.description = coverUrl;
                        mi.chapterUrl = description;
                        mi.bookId = bookId;
                        mi.url = chapterUrl;
                        mi.path = path;
                        list.add(mi);
                    }
                }
            } else {
                Logger.debug("analySearchText===3====");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return list;
    }

    /**
     * Returns the number after the last slash, or -1 when the URL is empty or that segment is not
     * a number.
     */
    private long parseIdFromUrl(String url) {
        long id = -1L;
        if (!StringUtils.isEmpty(url)) {
            // A trailing slash is dropped first, so ".../12345/" and ".../12345" both give
            // "12345".
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            String tmp = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (!StringUtils.isEmpty(tmp)) {
                try {
                    // A non-numeric segment leaves -1, which encodeId turns into the encoding of
                    // 9999999.
                    id = Long.parseLong(tmp);
                } catch (Exception e) {
                    // ignore...
                }
            }
        }
        return id;
    }

    @Override
    protected String getChapterListUrl(long bookId, String url) {
        // The book's own URL is its chapter index page, so the id plays no part here.
        return url;
    }

    @Override
    protected List<BookEntry> parseChapterList(long bookId, String baseUrl, String html) {
        List<BookEntry> list = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        try {
            // Without a novel_list node, get(0) throws. The catch reports the page as a failure,
            // and no catalogue is saved.
            Elements elements = doc.getElementsByClass("novel_list").get(0).getElementsByTag("dd");
            Logger.debug("analyChapterListText===解析====" + (elements == null));
            if (elements != null && elements.size() >= 1) {
                Logger.debug("analyChapterListText===解析====" + elements.size());
                int size = elements.size();
                String href, text;
                // Index i + 1 numbers chapters from 1, and timestamp holds the book id;
                // downloadChapter uses these two fields to locate the chapter's cache file.
                for (int i = 0; i < size; i++) {
                    href = "";
                    text = "";
                    Element item = elements.get(i);
                    Elements hrefElements = item.getElementsByTag("a");
                    if (hrefElements != null && hrefElements.size() >= 1) {
                        href = hrefElements.get(0).attr("href");
                        text = hrefElements.get(0).text();
                    } else {
                        // A dd without a link keeps its text as the title, and href stays empty,
                        // so the chapter url is just the base URL with a slash.
                        text = item.text();
                    }
                    BookEntry chapterItem = new BookEntry();
                    chapterItem.timestamp = bookId;
                    chapterItem.index = i + 1;
                    chapterItem.title = text;
                    // Joins with exactly one slash in both cases, e.g. base ".../123" and href
                    // "456.html" give ".../123/456.html".
                    if (baseUrl.endsWith("/")) {
                        chapterItem.url = baseUrl + href;
                    } else {
                        chapterItem.url = baseUrl + "/" + href;
                    }
                    list.add(chapterItem);
                    Logger.debug("analyChapterListText===解析====" + i + Logger.joinArgs(href, text));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no chapter list in " + baseUrl, e);
        }
        // Reached only when parsing did not throw; a page whose novel_list has no dd entries saves
        // an empty catalogue.
        CatalogueStore.save(bookId, list);
        return list;
    }

    @Override
    protected String getChapterUrl(BookEntry entry) {
        // Uses the absolute url built for this entry by parseChapterList.
        return entry.url;
    }

    @Override
    protected String parseChapterContent(String html, String path) {
        Document doc = Jsoup.parse(html, "utf-8");
        // text() joins the text of every element with class content into one string.
        String content = doc.getElementsByClass("content").text();

        // Content is cut at the last occurrence of this fixed marker; pos > 0 leaves the text
        // whole when the marker is missing (-1) or starts the text (0).
        int pos = content.lastIndexOf("下载本书最新的txt电子书请点击");
        if (pos > 0) {
            content = content.substring(0, pos);
        }
        Logger.debug("analyDownloadChapterText===解析====");
        if (!StringUtils.isEmpty(content)) {
            // Pieces are split at each space followed by four no-break spaces; empty content is
            // not written but is still returned.
            ChapterWriter.write(path, content.split(" \u00a0\u00a0\u00a0\u00a0"), getSiteAliases(), getReferer());
        }
        return content;
    }

    @Override
    protected String[] getSiteAliases() {
        return siteAliases;
    }
}
