/*
 * All the work happens in the constructor. It checks each given chapter against the stored text
 * files and starts a download through SourceFacade for each one that is missing or invalid. The
 * object keeps no state.
 */
package com.zh.source.special.chapter;

import com.zalratec.app.download.ChapterFileUtils;
import com.zh.base.manager.ResultListener;
import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.util.Logger;
import com.zh.source.SourceFacade;

/**
 * Fetches the next chapters of a scraped book ahead of reading: each given chapter that is not
 * stored yet is downloaded from its site in the background.
 */
public class ChapterPreloader {

    public ChapterPreloader(int bookId, BookEntry... chapters) {
        for (BookEntry chapter : chapters) {
            // Null entries are skipped, so an absent chapter can fill any slot.
            if (chapter == null) {
                continue;
            }
            String path = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapter.index);
            // A file that exists but fails isValidFile is downloaded again too.
            if (path == null || !ChapterFileUtils.isValidFile(path)) {
                preload(chapter);
            }
        }
    }

    private void preload(final BookEntry chapter) {
        SourceFacade.getInstance().downloadChapter(chapter, new ResultListener() {
            // The result is ignored; only failures leave a trace, in the log below.
            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onFailure(String msg) {
                Logger.e("ChapterPreloader", "chapter " + chapter.index + ": " + msg);
            }
        });
    }
}
