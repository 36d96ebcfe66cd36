/*
 * Starts the reader activity by class name for one book, carrying its id, name, cover URL, author
 * and saved chapter index as intent extras. The component is built from the calling activity's own
 * package, so the reader class has to be declared in this app.
 */
package com.free.hot.novel.newversion.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.zh.base.module.ModuleItem;
import com.zh.base.util.Logger;

/**
 * Opens a book in the reader (KingReaderApp, started by class name) at its current chapter.
 */
public class BookNavigator {
    private static final String READER = "com.free.hot.os.android.ui.main.KingReaderApp";

    /**
     * @param from where the book was opened ("1": the shelf)
     */
    public static void open(Activity activity, ModuleItem book, String from) {
        // The from value goes only into this debug log line.
        Logger.d("BookNavigator", "open " + book.getBookId() + " from " + from);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, READER));
        intent.putExtra("BOOKID", book.getBookId());
        intent.putExtra("BOOKNAME", book.getName());
        intent.putExtra("BOOK_ICON_URL", book.getIconUrl());
        intent.putExtra("CURRBOOK_CHAPTER_INDEX", book.getChapterIndex());
        intent.putExtra("AUTHOR", book.getAuthor());
        activity.startActivity(intent);
    }
}
