/*
 * Single access point that forwards search, chapter-list and chapter-download requests to one
 * MianhuatangSource, so callers receive results through a ResultListener without handling the site
 * parser. getInstance creates the shared facade on its first call and returns that same object
 * afterwards.
 */
package com.zh.source;

import com.zh.source.site.impl.MianhuatangSource;
import com.zh.base.manager.ResultListener;
import com.zh.base.module.BookEntry;

public class SourceFacade {

    private static SourceFacade instance;
    private MianhuatangSource source = new MianhuatangSource();

    private SourceFacade() {
    }

    public static SourceFacade getInstance() {
        if (null == instance) {
            instance = new SourceFacade();
        }
        return instance;
    }

    public void searchBooks(String keyWord, int page, ResultListener listener) {
        source.searchBooks(keyWord, page, listener);
    }

    public void getChapterList(long bookId, String url, ResultListener listener) {
        source.getChapterList(bookId, url, listener);
    }

    public void downloadChapter(final BookEntry entry, final ResultListener listener) {
        source.downloadChapter(entry, listener);
    }

}
