/*
 * Opens a book chapter in the reader after checking the chapter against the server. openBook shows
 * the loading dialog and asks for the book's chapter total, resetting an out-of-range chapter to
 * 1; every outcome then goes on to openBookFromShelf. A shelved book is reloaded, saved again
 * under the parsed book id, and then opened. An unshelved book has its unshelved record rewritten
 * and opens at once. launchReader records a stat, builds the Book and starts the reader, and each
 * terminal path hides the dialog.
 */
package com.zalratec.app.download;

import android.app.Activity;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.free.hot.os.android.ui.page.ReaderPageLauncher;
import com.zalratec.app.api.ApiUrls;
import com.zalratec.app.ui.SwitchSourceDialog;
import com.zh.base.BaseApplication;
import com.zh.base.stat.StatRecorder;
import com.zh.base.util.BookInfo;
import com.zh.base.util.ToastUtils;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.BookShelfOperator;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfManager;

import org.geometerplus.fbreader.book.Book;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍打开器 - 负责打开章节
 */
public class BookOpener {

    /**
     * May be null; showLoading and hideLoading then do nothing.
     */
    private SwitchSourceDialog loadingDialog;

    public BookOpener(SwitchSourceDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * 打开书籍
     */
    public void openBook(final Activity activity, final long currentBookId, final BookSourceParser.ParseResult parseResult) {
        showLoading();
        HttpRequest.get(ApiUrls.getChapterCheckUrl(parseResult.bookId), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String respJSON) {
                super.onSuccess(respJSON);
                // An empty response, a JSON error and an HTTP failure all fall back to opening
                // with the index unchanged, so the chapter check never blocks opening.
                if (TextUtils.isEmpty(respJSON)) {
                    openBookFromShelf(activity, currentBookId, parseResult);
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(respJSON);
                        if (jsonObject == null) {
                            openBookFromShelf(activity, currentBookId, parseResult);
                        } else {
                            // optInt returns 0 when "dt" is missing, so any positive index is then
                            // reset to 1. Example: dt 50 and index 80 gives index 1, while dt 50
                            // and index 30 keeps 30. The change is made on the shared parseResult,
                            // and all later steps read it.
                            int totalChapter = jsonObject.optInt("dt");
                            if (totalChapter < parseResult.index) {
                                parseResult.index = 1;
                            }
                            openBookFromShelf(activity, currentBookId, parseResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        openBookFromShelf(activity, currentBookId, parseResult);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                openBookFromShelf(activity, currentBookId, parseResult);
            }
        });
    }

    /**
     * 书在书架上时先刷新再保存并打开,否则直接打开
     */
    private void openBookFromShelf(final Activity activity, final long currentBookId, final BookSourceParser.ParseResult parseResult) {
        // Records are looked up by currentBookId, but the copies saved later are keyed by
        // parseResult.bookId.
        BookShelfList book = BookShelfManager.getById(currentBookId);
        if (book != null) {
            long[] bookIds = {currentBookId};
            // Only this one book is reloaded, and addToShelf runs only after the load succeeds; on
            // failure the dialog is hidden and nothing opens.
            BookShelfOperator.getInstance().loadBooks(bookIds, new BookShelfOperator.LoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    addToShelf(activity, book, parseResult);
                }

                @Override
                public void onFailure() {
                    hideLoading();
                    ToastUtils.showToast(BaseApplication.get(), "");
                }
            });

        } else {
            // 不在书架上的书: 更新未加入书架的记录后直接打开

            String bookName = "";
            // With no unshelved record, bookName stays empty and nothing is saved, but the reader
            // still opens; the author is always empty on this path.
            UnAddedBookShelfList unAddedBook = UnAddedBookShelfManager.getById(currentBookId);
            if (unAddedBook != null) {
                bookName = unAddedBook.getBookname();
                saveUnshelvedBook(unAddedBook, parseResult);
            }
            launchReader(activity, new BookInfo<>(bookName, parseResult.source, "", parseResult.index), parseResult);

        }
    }

    /**
     * 保存未加入书架的书籍
     */
    private void saveUnshelvedBook(UnAddedBookShelfList book, BookSourceParser.ParseResult parseResult) {
        // Builds a fresh record keyed by parseResult.bookId. It copies the name and text position
        // from the old record, stores source in the icon URL field, and stamps the current time as
        // the read time.
        long realBookId = parseResult.bookId;
        UnAddedBookShelfList unAddedBookList = new UnAddedBookShelfList();
        unAddedBookList.setBookId(realBookId);
        unAddedBookList.setBookname(book.getBookname());
        unAddedBookList.setBookIconUrl(parseResult.source);
        unAddedBookList.setChapterIndex(parseResult.index);
        unAddedBookList.setTxtpos(book.getTxtpos());
        unAddedBookList.setReadTimeMillis(System.currentTimeMillis());
        UnAddedBookShelfManager.save(unAddedBookList);
    }

    /**
     * 添加到书架
     */
    private void addToShelf(final Activity activity, final BookShelfList book, final BookSourceParser.ParseResult parseResult) {
        // Same copy as saveUnshelvedBook but also keeps the author. The reader starts only from
        // the save success callback; a failed save just hides the dialog.
        long realBookId = parseResult.bookId;
        BookShelfList bookShelf = new BookShelfList();
        bookShelf.setBookId(realBookId);
        bookShelf.setBookname(book.getBookname());
        bookShelf.setBookIconUrl(parseResult.source);
        bookShelf.setAuthor(book.getAuthor());
        bookShelf.setChapterIndex(parseResult.index);
        bookShelf.setReadTimeMillis(System.currentTimeMillis());
        bookShelf.setTxtpos(book.getTxtpos());

        BookShelfOperator.getInstance().saveBook(bookShelf, new BookShelfOperator.SaveCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                BookInfo<String, String, String, Integer> bookInfo = new BookInfo<>(book.getBookname(), parseResult.source, book.getAuthor(),
                        parseResult.index);
                launchReader(activity, bookInfo, parseResult);
            }

            @Override
            public void onFailure() {
                hideLoading();
            }
        });
    }

    /**
     * 启动阅读器
     */
    private void launchReader(final Activity activity,
                              BookInfo<String, String, String, Integer> bookInfo,
                              BookSourceParser.ParseResult parseResult) {


        // The stat is recorded for parseResult.bookId before the Book is built, so it is logged
        // even if the launch does not happen.
        StatRecorder.record(null, parseResult.bookId, 1, "");
        Book book = buildBook(bookInfo, parseResult);
        if (book == null) {
            hideLoading();
            return;
        }
        ReaderPageLauncher.launch(activity, book, 102);
        hideLoading();
    }

    /**
     * 构建 Book 对象
     */
    private Book buildBook(BookInfo<String, String, String, Integer> bookInfo,
                          BookSourceParser.ParseResult parseResult) {

        Book book = new Book(parseResult.bookId, "", bookInfo.bookName, "utf-8", "");
        book.setBookIconUrl(parseResult.source);
        book.setBookAuthor(bookInfo.author);
        // A chapter index of 0 or below is clamped to 1; for example -3 becomes 1, while 7 stays
        // 7.
        if (bookInfo.chapterIndex <= 0) {
            book.setCurrBookChapterIndex(1);
        } else {
            book.setCurrBookChapterIndex(bookInfo.chapterIndex);
        }
        return book;
    }

    /**
     * 显示加载提示
     */
    private void showLoading() {
        // The isShowing checks keep repeated calls from showing an open dialog again or hiding a
        // closed one.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载提示
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
    }
}
