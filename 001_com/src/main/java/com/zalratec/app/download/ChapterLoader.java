/*
 * Loads one chapter at a time for a reader screen and reports each result to a subclass through
 * abstract callbacks. A chapter comes from a local text file, from a download by chapter-list
 * entry for books BookTypeChecker marks special, or from a two-step fetch: first a chapter URL,
 * then its text. The public navigation methods set the sync, silent and begin fields and then call
 * loadChapter. loadChapter starts preloading the next two chapters before it decides how to get
 * the requested one. The loading flag, chapterIndex and currentBook are shared between the direct
 * path and the network callbacks, and a load counter can turn a next-chapter request into a
 * full-screen ad page. Each shelf-saving method copies currentBook into a record and does nothing
 * while currentBook is still null.
 */
package com.zalratec.app.download;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.zalratec.app.api.UrlBuilder;
import com.zalratec.app.ui.SwitchSourceDialog;
import com.zalratec.app.txtdownload.ChapterTxtDownloader;
import com.zalratec.app.txtdownload.DownloadCallback;
import com.zh.base.manager.RequestCallback;
import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.readermodule.bookshelf.BookList;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.BookShelfSync;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.readermodule.bookshelf.UnAddedShelfManager;
import com.zh.base.readermodule.chapter.BookChapterStore;
import com.zh.base.util.Logger;
import com.zh.base.util.NetworkChecker;
import com.zh.source.SourceFacade;
import com.zh.source.special.chapter.BookTypeChecker;
import com.zh.source.special.chapter.ChapterPreloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器章节加载器
 * <p>
 * 负责阅读器的书籍章节加载、下载以及阅读进度保存和书架管理
 */
public abstract class ChapterLoader {
    /**
     * 当前加载状态标识
     */
    private volatile boolean loading = false;

    /**
     * 章节加载计数
     */
    private int loadCount = 0;

    /**
     * 当前章节索引（从1开始）
     */
    private int chapterIndex;

    /**
     * 是否正在显示全屏广告页
     */
    private boolean adPageShown = false;

    /**
     * 最大加载章节数（0 表示不限），达到后显示全屏广告页
     */
    private int maxLoadCount = 0;
    /**
     * 阅读位置偏移量
     */
    private long begin;

    /**
     * 是否启用同步
     */
    private boolean syncEnabled;
    /**
     * 是否静默模式
     */
    private boolean silentMode;
    /**
     * 所属活动页面
     */
    private Activity activity;
    /**
     * 书籍ID
     */
    private int bookId;
    /**
     * 书籍名称
     */
    private String bookName;
    /**
     * 当前章节的标题
     */
    private String currentChapterTitle = "";
    /**
     * 作者名称
     */
    private String author;
    /**
     * 书籍封面图标路径
     */
    private String bookIconUrl;
    /**
     * 当前书籍阅读信息
     */
    private BookList currentBook;
    /**
     * 章节列表（用于专业书）
     */
    private List<BookEntry> chapterList = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param activity        所属活动页面
     * @param bookId          书籍ID
     * @param bookName        书籍名称
     * @param author          作者名称
     * @param bookIconUrl     书籍封面路径
     * @param bookChapterIndex 当前章节索引
     * @param maxLoadCount   最大加载数量限制
     */
    public ChapterLoader(Activity activity, int bookId, String bookName, String author,
                         String bookIconUrl, int bookChapterIndex, int maxLoadCount) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.bookIconUrl = bookIconUrl;
        this.chapterIndex = bookChapterIndex;

        // The navigation methods also reset begin to 0 before each load. addBookShelf does not use
        // this field; it takes its offset from the subclass's getBegin() instead.
        this.begin = 0;

        this.activity = activity;
        this.maxLoadCount = maxLoadCount;

        this.syncEnabled = false;
        this.silentMode = false;

        // 专业书籍加载章节列表
        if (BookTypeChecker.isSpecialBook(bookId)) {
            // Only special books load a chapter list, so for other books chapterList stays the
            // empty list from its initializer. The code reaches getChapterAt only on special-book
            // paths.
            chapterList = BookChapterStore.loadChapters(bookId);
        }
        loadCount = 0;
    }

    /**
     * 获取指定章节实体
     *
     * @param chapterNum 章节号（从1开始）
     * @return BookEntry实体，无效时返回null
     */
    private BookEntry getChapterAt(int chapterNum) {
        // Chapter numbers are 1-based. With 10 entries, chapter 10 reads index 9 and chapter 11
        // returns null, which is how a preload past the end of the book gets null entries.
        int index = chapterNum - 1;
        if (chapterList == null || index >= chapterList.size()) return null;
        return chapterList.get(index);
    }

    /**
     * 加载指定章节
     *
     * @param chapterIndex 章节索引
     */
    private void loadChapter(int chapterIndex) {
        // While a chapter is on its way from the network, no other load starts, so its late answer
        // cannot replace a chapter opened meanwhile.
        if (loading) return;
        // This is cleared before the other early returns, so isAdPageShown() is false even when
        // hasCachedChapter() skips the load.
        adPageShown = false;
        if (hasCachedChapter()) return;
        // Index 0 is what previousChapterIndex returns from chapter 1, and what nextChapterIndex
        // returns when chapterIndex is unset. Both cases reach the subclass through onFirstChapter
        // instead of a load.
        if (chapterIndex <= 0) {
            onFirstChapter();
            return;
        }
        onLoadStart();

        // The counter only goes up for loads that got past every early return. loadNextChapter
        // compares it with maxLoadCount.
        loadCount++;

        // An empty result means no file exists for this chapter yet, and the branch below then
        // sends the request to the network.
        String txtPath = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapterIndex);
        Log.i("download", "judgeChapter==" + chapterIndex + txtPath);

        // 根据书籍类型预加载后两章
        if (BookTypeChecker.isSpecialBook(bookId)) {
            // Every counted load starts fetching the two following chapters. Special books pass
            // BookEntry objects, which are null past the end of the list. Other books pass chapter
            // numbers to ChapterDownloader. The created objects are not kept.
            if (chapterList != null) {
                BookEntry nextChapter = getChapterAt(chapterIndex + 1);
                BookEntry afterNextChapter = getChapterAt(chapterIndex + 2);
                new ChapterPreloader(bookId, nextChapter, afterNextChapter);
            }
        } else {
            new ChapterDownloader(bookId, chapterIndex + 1, chapterIndex + 2);
        }

        // 检查本地缓存文件
        if (TextUtils.isEmpty(txtPath)) {
            // 本地无章节文件
            requestChapter(chapterIndex);
        } else if (ChapterFileUtils.isEmptyFile(txtPath)) {
            // 章节内容为空
            if (!NetworkChecker.isConnected()) {
                // updateChapterWithError, called next, rebuilds currentBook from getTxtPath. So
                // this value is replaced, and the chapter is shown with error code 0 and an empty
                // message.
                currentBook = buildBookList(txtPath);
                this.chapterIndex = chapterIndex;
                updateChapterWithError(chapterIndex, 0, "");
            } else {
                requestChapter(chapterIndex);
            }
        } else if (!ChapterFileUtils.isValidFile(txtPath)) {
            // 无效文件
            if (!NetworkChecker.isConnected()) {
                // Offline, an invalid file is shown as it is, without any error callback.
                currentBook = buildBookList(txtPath);
                this.chapterIndex = chapterIndex;
                notifyChapterChanged();
            } else {
                requestChapter(chapterIndex);
            }
        } else {
            // 有效的本地缓存文件，正常加载
            currentBook = buildBookList(txtPath);
            // chapterIndex only moves once a file is in hand. On the network paths the previous
            // index stays until a callback succeeds or fails.
            this.chapterIndex = chapterIndex;
            if (BookTypeChecker.isSpecialBook(bookId)) {
                // 获取章节信息并缓存
                BookEntry chapter = getChapterAt(chapterIndex);
                // When a special book has a file but no list entry for this number, unavailable is
                // reported. currentBook and chapterIndex have already moved to the new chapter by
                // then.
                if (chapter == null) {
                    onChapterUnavailable();
                    return;
                }
                currentChapterTitle = chapter.title;
            }
            notifyChapterChanged();
        }
    }

    /**
     * 加载当前章节
     */
    public void loadCurrentChapter() {
        // The sync, silent and begin fields are left as the last navigation call set them. With
        // chapterIndex 0 this ends in onFirstChapter.
        loadChapter(chapterIndex);
    }

    /**
     * 构建书籍阅读信息对象
     *
     * @param txtPath 章节文本路径
     * @return 书籍阅读信息对象
     */
    private BookList buildBookList(String txtPath) {
        BookList bookList = new BookList();
        bookList.setBookId(bookId);
        bookList.setBookname(bookName);
        bookList.setBookIconUrl(bookIconUrl);
        bookList.setBookpath(txtPath);
        bookList.setBegin(begin);
        // The charset is fixed at utf-8. The offset comes from the begin field, not from
        // getBegin().
        bookList.setCharset("utf-8");
        return bookList;
    }

    /**
     * 获取上一章索引
     *
     * @return 上一章索引，当前章节索引小于1时返回0
     */
    private int previousChapterIndex() {
        // Example: chapter 5 gives 4, and chapter 1 gives 0, which loadChapter turns into
        // onFirstChapter. Any index of 0 or less also gives 0.
        return chapterIndex >= 1 ? chapterIndex - 1 : 0;
    }

    /**
     * 获取下一章索引
     *
     * @return 下一章索引，当前章节索引小于1时返回0
     */
    private int nextChapterIndex() {
        // Example: chapter 5 gives 6. When chapterIndex is 0 or less the result is 0, not 1, so
        // "next" from an unset position also goes to onFirstChapter.
        return chapterIndex >= 1 ? chapterIndex + 1 : 0;
    }

    /**
     * 请求章节内容
     * 根据书籍类型选择不同的获取策略
     *
     * @param chapterIndex 章节索引
     */
    private void requestChapter(int chapterIndex) {
        // Offline, this reports code 3000 through the same path as the other errors. That path
        // resets the chapter file and still notifies the subclass with that chapter.
        if (!NetworkChecker.isConnected()) {
            this.chapterIndex = chapterIndex;
            updateChapterWithError(chapterIndex, 3000, "Network is not available");
            return;
        }
        Logger.e("download", "requestChapterUrl=bookChapterIndex>>" + chapterIndex);
        // Special books are fetched by their chapter-list entry through SourceFacade. All other
        // books go through the URL lookup and then the text download.
        if (BookTypeChecker.isSpecialBook(bookId)) {
            Logger.e("download", "requestChapterUrl=1>>");
            requestTripleChapter(chapterIndex);
        } else {
            requestChapterUrl(chapterIndex);
        }
    }

    /**
     * 获取当前章节的标题
     */
    public String getCurrentChapterTitle() {
        return currentChapterTitle;
    }

    /**
     * 通过章节列表获取专业书的章节内容
     *
     * @param chapterIndex 章节索引
     */
    private void requestTripleChapter(final int chapterIndex) {
        BookEntry chapter = getChapterAt(chapterIndex);
        Logger.e("download", "requestTripleChapter=1>>");
        // A missing entry, such as a number past the end of the list, reports unavailable before
        // loading is set, so it does not block later loads.
        if (chapter == null) {
            Logger.e("download", "requestTripleChapter=2>>");
            onChapterUnavailable();
            return;
        }
        loading = true;

        // The title is set before the download finishes, so getCurrentChapterTitle returns the new
        // title even if the download then fails.
        currentChapterTitle = chapter.title;

        SourceFacade.getInstance().downloadChapter(chapter, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.e("download", "requestTripleChapter=onSuccess>>");
                // The response object is not used. The chapter is read from whatever path
                // ReaderPaths now gives for this number.
                ChapterLoader.this.chapterIndex = chapterIndex;
                String txtPath = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapterIndex);
                currentBook = buildBookList(txtPath);
                notifyChapterChanged();
                // loading is cleared only after the subclass has been notified. A load requested
                // from inside onChapterLoaded therefore returns early.
                loading = false;
            }

            @Override
            public void onFailure(String strMsg) {
                Log.i("download", "requestChapter=onFailure=" + strMsg);

                // Failures from this source always report code 0, together with the source's
                // message.
                updateChapterWithError(chapterIndex, 0, strMsg);
                loading = false;
            }
        });
    }

    /**
     * 请求章节下载URL
     *
     * @param chapterIndex 章节索引
     */
    private void requestChapterUrl(final int chapterIndex) {
        // loading stays true across both requests. This callback clears it only on its final
        // branches; otherwise downloadChapterTxt's callbacks clear it.
        loading = true;

        String url = UrlBuilder.buildChapterUrl(1, chapterIndex, bookId);

        Log.i("download", "requestChapterUrl==" + url);
        HttpRequest.get(url, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("download", "requestChapter=onSuccess=" + t);

                ChapterUrlParser parser = new ChapterUrlParser();
                ChapterUrlParser.ParseResult result = parser.parseResponse(t, bookId, chapterIndex);
                final String chapterUrl = result.url;
                Log.i("download", "requestChapter=onSuccess=chapterUrl=" + chapterUrl);
                // An empty URL together with a positive book id in the result opens the book
                // through BookOpener with a source-switch dialog. Without that id, error 3100 is
                // reported for this chapter.
                if (TextUtils.isEmpty(chapterUrl)) {
                    if (result.bookId > 0) {
                        SwitchSourceDialog dialog = new SwitchSourceDialog(activity);
                        new BookOpener(dialog).openBook(activity, bookId, result);
                    } else {
                        updateChapterWithError(chapterIndex, 3100, "Fail to fetch chapter URL.");
                    }
                    loading = false;
                } else if (TextUtils.equals(chapterUrl, ChapterUrlParser.lastPage)) {
                    onChapterUnavailable();
                    loading = false;
                } else if (TextUtils.equals(chapterUrl, ChapterUrlParser.spiderPage)) {
                    // 标记章节文件后按本地文件加载
                    String markerPath = ReaderPaths.getInstance().prepareTxtPath(bookId, chapterIndex);
                    // After marking, currentBook points at whatever getExistingTxtPath reports for
                    // this chapter, and the subclass is told about the chapter with no error.
                    ChapterFileUtils.markUploading(markerPath);

                    ChapterLoader.this.chapterIndex = chapterIndex;
                    String txtPath = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapterIndex);
                    currentBook = buildBookList(txtPath);
                    notifyChapterChanged();
                    loading = false;
                } else {
                    // Any other value is taken as the chapter's text URL. loading stays set until
                    // the download callback runs.
                    downloadChapterTxt(chapterUrl, chapterIndex);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.i("download", "requestChapter=onFailure=" + msg);

                updateChapterWithError(chapterIndex, errorCode, msg);
                loading = false;
            }
        });
    }

    /**
     * 下载章节文本内容
     *
     * @param chapterUrl 章节URL
     * @param chapterIndex 章节索引
     */
    private void downloadChapterTxt(final String chapterUrl, final int chapterIndex) {
        Log.i("download", "chapterUrl==" + chapterUrl);
        ChapterTxtDownloader.download(chapterUrl, bookId, chapterIndex, new DownloadCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure() {
                // Code 3101 marks a failed text download. It differs from 3100 (no chapter URL)
                // and 3000 (offline).
                updateChapterWithError(chapterIndex, 3101, "Fail to download chapter txt");
                loading = false;
            }

            @Override
            public void onSuccess() {
                // The index and currentBook are set before the notification, which matches the
                // other success paths.
                ChapterLoader.this.chapterIndex = chapterIndex;
                String txtPath = ReaderPaths.getInstance().getExistingTxtPath(bookId, chapterIndex);
                currentBook = buildBookList(txtPath);
                notifyChapterChanged();
                loading = false;
            }
        });
    }

    /**
     * 判断是否正在显示全屏广告页
     *
     * @return true表示正在显示全屏广告页，false表示未显示
     */
    public boolean isAdPageShown() {
        return adPageShown;
    }

    /**
     * 显示全屏广告页
     */
    private void loadAdPage() {
        adPageShown = true;
        // Resetting the counter starts a new counting cycle. With maxLoadCount 3, three more
        // counted chapter loads happen before the ad page is shown again.
        loadCount = 0;
        // onLoadStart is called, but this load is not counted.
        onLoadStart();

        // Integer.MAX_VALUE is used as the chapter number for the ad page's text file. The file
        // is reset before it is handed on.
        String adPagePath = ReaderPaths.getInstance().getTxtPath(bookId, Integer.MAX_VALUE);
        ChapterFileUtils.resetFile(adPagePath);
        // Integer.MIN_VALUE as the chapter index tells the subclass that the ad page is being
        // shown rather than one chapter. This is the only call that passes a non-null path. It
        // deliberately leaves chapterIndex as it was.
        onChapterLoaded(Integer.MIN_VALUE, adPagePath, syncEnabled, silentMode);
        // onBookFinished always follows the ad page's onChapterLoaded call, in that order.
        onBookFinished();
    }

    /**
     * 加载下一章，加载次数达到上限时改为显示全屏广告页
     */
    public void loadNextChapter() {
        // These fields are set before loadChapter can return early. So a call dropped because
        // loading is true still changes the flags that the load in flight reports.
        syncEnabled = false;
        silentMode = true;
        begin = 0;

        // loadCount counts every chapter load that gets past the early returns, whatever the entry
        // point: next, previous, jump or current. So the limit is not only about next-chapter
        // calls. A maxLoadCount of 0 or less never shows the ad page.
        if (maxLoadCount > 0) {
            // Example: with maxLoadCount 3 and three counted loads done, this call shows the ad
            // page instead. Because chapterIndex was left unchanged, the next call loads the
            // chapter after the one read before the ad.
            if (loadCount >= maxLoadCount) {
                loadAdPage();
            } else {
                loadChapter(nextChapterIndex());
            }
        } else {
            loadChapter(nextChapterIndex());
        }
    }

    /**
     * 加载上一章
     *
     * @param syncEnabled 是否启用同步
     */
    public void loadPreviousChapter(boolean syncEnabled) {
        // A previous-chapter load keeps the caller's sync choice and is never silent. Next-chapter
        // loads are always silent and never sync, and jumps are neither.
        this.syncEnabled = syncEnabled;
        silentMode = false;
        begin = 0;
        loadChapter(previousChapterIndex());
    }

    /**
     * 加载指定索引的章节
     *
     * @param chapterIndex 章节索引
     */
    public void loadChapterAt(int chapterIndex) {
        syncEnabled = false;
        silentMode = false;
        begin = 0;
        loadChapter(chapterIndex);
    }

    /**
     * 更新错误状态下的章节显示
     *
     * @param chapterIndex 章节索引
     * @param errorCode 错误码
     * @param msg        错误消息
     */
    private void updateChapterWithError(int chapterIndex, int errorCode, String msg) {
        // getTxtPath gives a path even when no file exists. The file there is reset, currentBook
        // is rebuilt from it, the subclass is notified, and only then is the error reported.
        ChapterLoader.this.chapterIndex = chapterIndex;
        String txtPath = ReaderPaths.getInstance().getTxtPath(bookId, ChapterLoader.this.chapterIndex);
        ChapterFileUtils.resetFile(txtPath);
        currentBook = buildBookList(txtPath);
        notifyChapterChanged();
        onLoadError(errorCode, msg);
    }

    /**
     * 通知子类章节更改
     */
    private void notifyChapterChanged() {
        // The sync and silent values are whatever the last navigation method set.
        onChapterLoaded(chapterIndex, null, syncEnabled, silentMode);
    }

    /**
     * 获取当前章节索引
     *
     * @return 当前章节索引
     */
    public int getChapterIndex() {
        return chapterIndex;
    }

    // The names the reader (KingReaderApp) calls these by.

    public void previousChapter(boolean syncEnabled) {
        loadPreviousChapter(syncEnabled);
    }

    public void nextChapter() {
        loadNextChapter();
    }

    public void reload() {
        loadCurrentChapter();
    }

    public void saveToShelf(long txtPos, boolean autoSync) {
        saveReadPositionWithSync(txtPos, autoSync);
    }

    public void updateUnAddedPosition(long txtPos) {
        // This writes only the not-added shelf, while updateShelfPosition writes to the main shelf
        // and also syncs.
        saveReadPosition(txtPos);
    }

    public void updateShelfPosition(long txtPos) {
        saveReadPositionSynced(txtPos);
    }

    public String getChapterTitle() {
        return getCurrentChapterTitle();
    }

    public boolean isAdPage() {
        return isAdPageShown();
    }

    /**
     * 保存阅读进度（简单版本）
     *
     * @param txtpos 文本位置
     */
    public void saveReadPosition(long txtpos) {
        // The position is recorded against the current chapterIndex.
        updateUnAddedBookShelf(chapterIndex, txtpos);
    }

    /**
     * 更新未添加到书架的阅读位置信息
     *
     * @param chapterIndex 章节索引
     * @param txtPos 文本位置
     */
    public void updateUnAddedBookShelf(int chapterIndex, long txtPos) {
        if (currentBook != null) {
            UnAddedBookShelfList bookShelfInfo = new UnAddedBookShelfList();
            bookShelfInfo.setBookId(currentBook.getBookId());
            bookShelfInfo.setBookname(currentBook.getBookname());
            bookShelfInfo.setCharset(currentBook.getCharset());
            bookShelfInfo.setBegin(currentBook.getBegin());
            // Each record stores paragraph index 1, element index 0, char index 0 and the caller's
            // txtPos. chapterSum is set only when the subclass reports a positive total; otherwise
            // the record's default stays.
            bookShelfInfo.setAdded(1);
            bookShelfInfo.setBookIconUrl(currentBook.getBookIconUrl());

            bookShelfInfo.setChapterIndex(chapterIndex);
            bookShelfInfo.setParagraphIndex(1);
            bookShelfInfo.setElementIndex(0);
            bookShelfInfo.setCharIndex(0);
            bookShelfInfo.setTxtpos(txtPos);

            bookShelfInfo.setReadTimeMillis(System.currentTimeMillis());
            if (getChapterSum() > 0) {
                bookShelfInfo.setChapterSum(getChapterSum());
            }
            UnAddedShelfManager.add(bookShelfInfo);
        }
    }

    /**
     * 添加书籍到书架
     *
     * @param bookId 书籍ID
     * @param chapterIndex 章节索引
     * @param txtPos 文本位置
     */
    public void addToShelf(long bookId, int chapterIndex, long txtPos) {
        // Special books always go to the not-added shelf, even if they are on the main shelf.
        // Other books go to the main shelf only if BookShelfManager already lists them. The bookId
        // argument only chooses the shelf.
        if (BookTypeChecker.isSpecialBook(bookId)) {
            addToUnAddedShelf(bookId, chapterIndex, txtPos);
        } else {
            if (BookShelfManager.isOnShelf(bookId)) {
                addToBookShelf(bookId, chapterIndex, txtPos);
            } else {
                addToUnAddedShelf(bookId, chapterIndex, txtPos);
            }
        }
    }

    /**
     * 添加到正式书架
     *
     * @param bookId 书籍ID
     * @param chapterIndex 章节索引
     * @param txtPos     文本位置
     */
    private void addToBookShelf(long bookId, int chapterIndex, long txtPos) {
        // Does nothing until a chapter has produced currentBook, like the other shelf updates.
        if (currentBook == null) return;
        BookShelfList bookShelfInfo = new BookShelfList();

        // The record takes its id from currentBook, not from the bookId argument.
        bookShelfInfo.setBookId(currentBook.getBookId());
        bookShelfInfo.setBookname(currentBook.getBookname());
        bookShelfInfo.setCharset(currentBook.getCharset());
        bookShelfInfo.setBegin(currentBook.getBegin());
        bookShelfInfo.setAdded(1);
        bookShelfInfo.setBookIconUrl(currentBook.getBookIconUrl());

        bookShelfInfo.setChapterIndex(chapterIndex);
        bookShelfInfo.setParagraphIndex(1);
        bookShelfInfo.setElementIndex(0);
        bookShelfInfo.setCharIndex(0);
        bookShelfInfo.setTxtpos(txtPos);

        bookShelfInfo.setReadTimeMillis(System.currentTimeMillis());
        if (getChapterSum() > 0) {
            bookShelfInfo.setChapterSum(getChapterSum());
        }
        BookShelfManager.save(bookShelfInfo);
    }

    /**
     * 添加到未收藏书架
     *
     * @param bookId 书籍ID
     * @param chapterIndex 章节索引
     * @param txtPos      文本位置
     */
    private void addToUnAddedShelf(long bookId, int chapterIndex, long txtPos) {
        if (currentBook != null) {
            UnAddedBookShelfList bookShelfInfo = new UnAddedBookShelfList();

            bookShelfInfo.setBookId(currentBook.getBookId());
            bookShelfInfo.setBookname(currentBook.getBookname());
            bookShelfInfo.setCharset(currentBook.getCharset());
            bookShelfInfo.setBegin(currentBook.getBegin());
            bookShelfInfo.setAdded(1);
            bookShelfInfo.setBookIconUrl(currentBook.getBookIconUrl());

            bookShelfInfo.setChapterIndex(chapterIndex);
            bookShelfInfo.setParagraphIndex(1);
            bookShelfInfo.setElementIndex(0);
            bookShelfInfo.setCharIndex(0);
            bookShelfInfo.setTxtpos(txtPos);

            bookShelfInfo.setReadTimeMillis(System.currentTimeMillis());
            if (getChapterSum() > 0) {
                bookShelfInfo.setChapterSum(getChapterSum());
            }
            UnAddedShelfManager.add(bookShelfInfo);
        }
    }

    /**
     * 保存阅读进度并同步
     *
     * @param txtPos 文本位置
     */
    public void saveReadPositionSynced(long txtPos) {
        saveReadPositionWithSync(txtPos, true);
    }

    /**
     * 保存当前章节的阅读进度并同步
     *
     * @param txtPos 文本位置
     * @param autoSync 是否自动同步（当前总是同步）
     */
    public void saveReadPositionWithSync(long txtPos, boolean autoSync) {
        addBookShelf(chapterIndex, txtPos, true);
    }

    public void addBookShelf(int chapterIndex, long txtPos, boolean autoSync) {
        Logger.e("syncOfflineReader", "addBookShelf====" + this.chapterIndex + " " + txtPos + "  " + (currentBook == null));
        if (currentBook != null) {
            // This changes currentBook itself. The offset from getBegin() stays there until the
            // next load replaces currentBook with a new buildBookList result.
            currentBook.setBegin(getBegin());
            BookShelfList bookShelfInfo = new BookShelfList();

            bookShelfInfo.setBookId(currentBook.getBookId());
            bookShelfInfo.setAuthor(author);
            bookShelfInfo.setBookname(currentBook.getBookname());
            bookShelfInfo.setCharset(currentBook.getCharset());
            bookShelfInfo.setBegin(currentBook.getBegin());
            bookShelfInfo.setAdded(1);
            bookShelfInfo.setBookIconUrl(currentBook.getBookIconUrl());

            bookShelfInfo.setChapterIndex(chapterIndex);
            bookShelfInfo.setChapterName(getChapterName());
            bookShelfInfo.setParagraphIndex(1);
            // Unlike the other shelf records, this one stores element index 1 and also the author
            // and chapter name.
            bookShelfInfo.setElementIndex(1);
            bookShelfInfo.setCharIndex(0);
            bookShelfInfo.setTxtpos(txtPos);
            bookShelfInfo.setReadTimeMillis(System.currentTimeMillis());
            boolean isConnected = NetworkChecker.isConnected();

            // The flag reflects whether the network was available at the moment of saving: 1 when
            // offline, 0 when connected.
            bookShelfInfo.setIsOffline(isConnected ?0: 1);//1：离线阅读模式的数据
            if (getChapterSum() > 0) {
                bookShelfInfo.setChapterSum(getChapterSum());
            }

            Logger.e("syncOfflineReader", "--autoSync--" + autoSync + "====" + bookShelfInfo.getIsOffline());

            if (autoSync) {
                Logger.log("SyncBookProgress: " + bookShelfInfo.toString());
                BookShelfSync sync = BookShelfSync.getInstance();
                if (sync.isOnShelf(currentBook.getBookId())) {
                    Logger.log("SyncBookProgress: isBoolShelfListExist");
                    // Both branches call update. The last argument is false when the sync layer
                    // already lists the book and true when it does not. The null casts pick
                    // between the two listener overloads.
                    sync.update(bookShelfInfo, (BookShelfSync.SyncSuccessListener) null, false);
                } else {
                    Logger.log("SyncBookProgress: ");
                    sync.update(bookShelfInfo, (BookShelfSync.SyncFailListener) null, true);
                }
            }
            // The main-shelf save runs whether or not autoSync is set, and after any sync call.
            BookShelfManager.save(bookShelfInfo);
        }
    }

    /**
     * 章节加载开始回调
     */
    protected abstract void onLoadStart();

    /**
     * 加载错误回调
     *
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    protected abstract void onLoadError(int errCode, String errMsg);

    /**
     * 章节加载完成回调
     *
     * @param chapterIndex 章节索引
     * @param bookPath  书本路径
     * @param sync      是否同步
     * @param silent    是否静默模式
     */
    protected abstract void onChapterLoaded(int chapterIndex, String bookPath, boolean sync, boolean silent);

    /**
     * 请求的章节索引小于1时回调
     */
    protected abstract void onFirstChapter();

    /**
     * 章节不可用时回调
     */
    protected abstract void onChapterUnavailable();

    /**
     * 返回 true 时跳过本次加载
     *
     * @return 是否跳过加载
     */
    protected abstract boolean hasCachedChapter();

    /**
     * Supplies the chapter name that addBookShelf stores in its record.
     */
    protected abstract String getChapterName();

    /**
     * 显示全屏广告页后回调
     */
    protected abstract void onBookFinished();

    /**
     * 获取阅读位置偏移量
     *
     * @return 偏移量
     */
    protected abstract long getBegin();

    /**
     * 获取章节总数
     *
     * @return 章节总数
     */
    protected abstract int getChapterSum();
}
