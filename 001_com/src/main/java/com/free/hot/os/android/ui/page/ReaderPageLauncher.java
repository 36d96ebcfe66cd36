/*
 * Starts KingReaderApp for a result, passing the book's id, title, icon URL, author and current
 * chapter index as intent extras. The caller's requestCode identifies the result when it comes
 * back.
 */
package com.free.hot.os.android.ui.page;

import android.app.Activity;
import android.content.Intent;

import com.free.hot.os.android.ui.main.KingReaderApp;

import org.geometerplus.fbreader.book.Book;

/**
 * Opens a book in the reader (KingReaderApp) at its chapter.
 */
public class ReaderPageLauncher {

    public static void launch(Activity activity, Book book, int requestCode) {
        Intent intent = new Intent(activity, KingReaderApp.class);
        intent.putExtra("BOOKID", book.getId());
        intent.putExtra("BOOKNAME", book.getTitle());
        intent.putExtra("BOOK_ICON_URL", book.getBookIconUrl());
        intent.putExtra("AUTHOR", book.getBookAuthor());
        intent.putExtra("CURRBOOK_CHAPTER_INDEX", book.getCurrBookChapterIndex());
        // A result is expected, so the caller must be an activity that handles onActivityResult
        // for this code.
        activity.startActivityForResult(intent, requestCode);
    }
}
