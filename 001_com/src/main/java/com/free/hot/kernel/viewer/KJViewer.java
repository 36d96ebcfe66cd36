/*
 * Coordinates one open document with its view, the setting and the stored history. Every open runs
 * through openFile(path, type, cmd). openChapter and setCharset first leave a data source and a
 * saved shelf place in the opening fields, which openFile takes once and clears. openFile then
 * builds and opens the document, saves and closes the previous one, and picks the start position.
 * Page turns go to the document first and fall back to the chapter listener at either end; every
 * visible change then updates the progress text, repaints the owner and notifies listeners. A
 * navigation list of bookmarks records the places reached by opens and jumps, for going back and
 * forward.
 */
package com.free.hot.kernel.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.free.hot.kernel.file.format.online.OnlineResource;
import com.free.hot.kernel.file.format.source.DataSource;
import com.free.hot.kernel.file.format.source.OnlineDataSource;
import com.free.hot.kernel.file.format.source.TxtDataSource;
import com.free.hot.kernel.viewer.setting.AnimationFx;
import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.kernel.viewer.setting.SettingDao;
import com.free.hot.kernel.viewer.tool.Tool;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.common.ServerConfig;
import com.free.hot.os.android.ui.main.BitmapAnimator;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.free.hot.os.android.vicereading.ReadingHelper;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.ShelfRecord;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfManager;
import com.zh.base.util.Logger;
import com.zh.base.util.ValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The reading engine: it opens a document (a file, or a chapter of a book from the reader's
 * storage), keeps the setting and the read history, lays the document out in the work area of
 * the view that owns it (the ViewerOwner), turns pages and chapters by command (116 next page,
 * 117 previous page; at a chapter's end the OnPageTouchListener is asked for the next or
 * previous chapter), and tells its listeners what changed. The platform layer overrides the
 * hooks (asynchronous open, timers, screenshots and page-turn animation, sound).
 */
public class KJViewer {
    /** Told of page and chapter changes of the text view. */
    public interface OnPageTouchListener {
        void onPreviousChapter();

        void onNextChapter();

        String getChapterTitle();

        void onEmptyViewChanged();

        void onPageChanged();

        void onSwitchTheme();

        default void onFileOpened() {
        }
    }

    /**
     * The documents read the theme and the work area flags from it during relayout.
     */
    public Setting setting;
    public SettingDao settingDao;
    /**
     * Null until loadSetting or loadReadHistory runs; until then saveReadPos and the history
     * lookup in openFile do nothing.
     */
    protected ReadHistory readHis;
    public Document doc;
    protected ViewerOwner owner;
    /**
     * Set when a chapter of a book is opened through openChapter.
     */
    public boolean isOnlineBook;
    protected String currentFilePath;
    public ReadingHelper mReadingHelper;
    protected OnPageTouchListener mOnPageTouchListener;
    public KJViewerCallback kjViewerCallback;

    private final List<ViewerListener> listeners = new ArrayList<ViewerListener>();
    /**
     * Null until the owner calls initWorkArea; BaseTextDocument skips layout while it is null.
     */
    private WorkRect workRect;
    private WorkRect dirtyRect;
    /**
     * The type of the open in progress; createDocument reads it to choose the KOT document.
     */
    private FileType openingType;
    /**
     * Handed from openChapter or setCharset to the next openFile, which takes it once; null
     * otherwise.
     */
    private DataSource openingSource;
    /**
     * The shelf record of the chapter being opened, or null; openFile takes it once, like
     * openingSource.
     */
    private ShelfRecord openingPlace;
    /**
     * True only while turnPage calls the chapter listener, so openChapter can tell that the open
     * comes from a page turn.
     */
    private boolean turningPage;
    private long bookId = -1;
    private int chapterIndex = -1;
    private byte batteryLife = 100;
    private boolean requireClose;
    private boolean dataLoading;
    private TimerTask autoScrollTask;
    /**
     * Places of opens and jumps in visit order; navigationIndex points at the current one and is
     * -1 while the list is empty.
     */
    private final List<Bookmark> navigation = new ArrayList<Bookmark>();
    private int navigationIndex = -1;

    /** Starts on the application's shared setting (if loaded) until loadSetting loads its own. */
    public KJViewer() {
        // May be null when the application has none loaded; loadSetting then makes a new Setting.
        setting = KJApplicationInfo.setting;
    }

    /** Loads the setting through dao, which then keeps it; the read history is loaded once. */
    public boolean loadSetting(SettingDao dao) {
        settingDao = dao;
        if (setting == null)
            setting = new Setting();
        // The result of dao.load is returned, and the history is loaded whether or not it
        // succeeded.
        boolean ok = dao.load(setting);
        if (readHis == null)
            loadReadHistory();
        return ok;
    }

    public void saveSetting() {
        if (settingDao != null && setting != null)
            settingDao.save(setting);
    }

    public ReadHistory getReadHistory() {
        return readHis;
    }

    public void loadReadHistory() {
        readHis = ReadHistory.load(new File(SettingStore.getDataDir(), "history.json"));
    }

    /** Opens path when one is given (the file the reader was started on). */
    public void init(String path) {
        // 109 is the open command, which starts at the place the history remembers rather than on
        // the last page.
        if (path != null && path.length() > 0)
            asyncOpenFile(path, 109);
    }

    // ---- owner, work area, listeners ----

    public ViewerOwner getOwner() {
        return owner;
    }

    /** Called by the owner when it is bound (or unbound, with null). */
    public void setOwner(ViewerOwner owner) {
        this.owner = owner;
    }

    public void initWorkArea(WorkRect rect) {
        // An equal rectangle changes nothing, so repeated size callbacks do not trigger a
        // relayout.
        if (rect == null || rect.sameAs(workRect))
            return;
        workRect = rect;
        if (doc != null) {
            // The relayout goes back to the page holding the anchored offset, and the empty-space
            // listener is told because the last page's fill may have changed.
            doc.relayout();
            fireEmptyViewChanged();
        }
        repaint();
    }

    public WorkRect getWorkRect() {
        return workRect;
    }

    public int getViewWidth() {
        return workRect == null ? 0 : workRect.width();
    }

    public void setDirtyRect(WorkRect rect) {
        dirtyRect = rect;
    }

    public WorkRect getDirtyRect() {
        return dirtyRect;
    }

    public void addListener(ViewerListener l) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    public void removeListener(ViewerListener l) {
        listeners.remove(l);
    }

    public void clearListener() {
        listeners.clear();
        // Also drops the chapter listener, so after exit a page turn at a chapter's end opens
        // nothing.
        mOnPageTouchListener = null;
    }

    public void setOnPageTouchListener(OnPageTouchListener l) {
        mOnPageTouchListener = l;
    }

    public String getChapterTitle() {
        return mOnPageTouchListener == null ? null : mOnPageTouchListener.getChapterTitle();
    }

    /** The chapter of the book open through openFile(bookId, ...), or -1. */
    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getBookId() {
        return bookId;
    }

    // ---- opening ----

    /**
     * Opens the chapter's text from the reader's storage; forced opens it on its last page. A
     * chapter asked for by a page turn opens through asyncOpenFile, after the turn.
     */
    public boolean openFile(long bookId, int chapterIndex, boolean forced) {
        // A null path from getExistingTxtPath is reported by openChapter as a failed open.
        return openChapter(bookId, chapterIndex,
                ReaderPaths.getInstance().getExistingTxtPath(bookId, chapterIndex), forced);
    }

    /** Opens bookPath (a whole-book text) for the chapter, or the chapter's own file. */
    public boolean openFile(long bookId, int chapterIndex, String bookPath, boolean forced) {
        // A null or empty bookPath falls back to the chapter's own file.
        if (bookPath == null || bookPath.length() == 0)
            return openFile(bookId, chapterIndex, forced);
        return openChapter(bookId, chapterIndex, bookPath, forced);
    }

    private boolean openChapter(long bookId, int chapterIndex, String path, boolean forced) {
        // Recorded before the open, so even a failed open leaves the book and chapter set.
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        // forced becomes 105, which openFile treats as opening on the last page; otherwise the
        // command is 106.
        int cmd = forced ? 105 : 106;
        if (path == null) {
            // The error names the path the chapter would have, and onPostOpenFile gets a null
            // path.
            fireOpenFailed(new OpenFileError(ReaderPaths.getInstance().getTxtPath(bookId, chapterIndex),
                    cmd, "chapter not stored"));
            onPostOpenFile(null, false, cmd);
            return false;
        }
        // the book's saved place (its shelf record, or that of a book read off the shelf)
        ShelfRecord saved = BookShelfManager.getById(bookId);
        if (saved == null)
            saved = UnAddedBookShelfManager.getById(bookId);
        // The shelf place is used only when it was saved in this same chapter; the list of books
        // read off the shelf is searched when the book is not on the shelf.
        openingPlace = saved != null && saved.getChapterIndex() == chapterIndex ? saved : null;
        String id = Long.toString(bookId);
        // The source is tagged with an online resource built from the book's id and reads the
        // chapter as text content.
        openingSource = new OnlineDataSource(path,
                new OnlineResource(id, ServerConfig.webHost + "/BookDetail/" + id, true),
                OnlineDataSource.CONTENT_TEXT);
        isOnlineBook = true;
        // During a page turn the open goes through asyncOpenFile, which a subclass may defer until
        // after the turn; otherwise it runs at once.
        return turningPage ? asyncOpenFile(path, FileType.TXT, cmd) : openFile(path, FileType.TXT, cmd);
    }

    /**
     * Opens path as type (found from the name when null). cmd is what asked for it: 105 opens on
     * the last page, others at the place the history remembers, or at the book's saved place in
     * this chapter when that was saved later. The old document is closed after its place is saved.
     */
    public boolean openFile(String path, FileType type, int cmd) {
        if (type == null)
            type = FileType.fromPath(path);
        openingType = type;
        // createDocument reads openingType, which is why openingType is set first.
        Document d = createDocument(type.docType);
        // Taken and cleared before the open, so a failed open does not leave its source or place
        // for the next open.
        DataSource source = openingSource;
        openingSource = null;
        ShelfRecord place = openingPlace;
        openingPlace = null;
        // Only text documents take a data source; the others read path themselves.
        if (source != null && d instanceof BaseTextDocument)
            ((BaseTextDocument) d).dataSource = source;
        // A failed open leaves the current document, its position and the navigation untouched.
        boolean ok = d != null && d.open(path, type.format);
        if (!ok) {
            Logger.error("KJViewer", "cannot open " + path);
            fireOpenFailed(new OpenFileError(path, cmd, "unsupported or unreadable file"));
            onPostOpenFile(path, false, cmd);
            return false;
        }
        // The old document's place is written to the history before it is closed and replaced.
        if (doc != null) {
            saveReadPos(true);
            doc.close();
        }
        doc = d;
        currentFilePath = path;
        // 105 starts at the end, so turning back into a chapter shows its last page.
        if (cmd == 105 && doc instanceof BaseTextDocument) {
            ((BaseTextDocument) doc).gotoLastPage();
        } else {
            ReadHistoryItem his = readHis == null ? null : readHis.find(path);
            // The shelf place wins when there is no history entry or the entry is not newer. For
            // example, a history time of 100 and a shelf read time of 150 jump to the shelf's text
            // position.
            if (place != null && (his == null || his.time <= place.getReadTimeMillis()))
                doc.jumpTo(place.getTxtpos());
            else if (his != null && his.bookmark != null)
                doc.jumpTo(his.bookmark.position);
        }
        // Each successful open adds a navigation entry after the forward entries have been
        // dropped.
        pushNavigation();
        ViewerEvent ev = new ViewerEvent(this, path);
        // Listeners are called over a copy of the list, so a listener may remove itself during the
        // event.
        for (ViewerListener l : new ArrayList<ViewerListener>(listeners))
            l.onChangeFile(ev);
        updateProgress();
        repaint();
        fireEmptyViewChanged();
        onPostOpenFile(path, true, cmd);
        return true;
    }

    /** Opens the open text document again, read in charset. */
    public void setCharset(String charset) {
        if (!(doc instanceof BaseTextDocument))
            return;
        String path = (String) doc.getFilePath();
        DataSource old = ((BaseTextDocument) doc).getDataSource();
        // An online source is rebuilt with the same resource and content type, so that only the
        // charset changes.
        TxtDataSource source = old instanceof OnlineDataSource
                ? new OnlineDataSource(path, ((OnlineDataSource) old).getResource(),
                        ((OnlineDataSource) old).getContentType())
                : new TxtDataSource(path, null);
        source.setCharset(charset);
        openingSource = source;
        // openFile saves the old document's place before looking up the history, so the text read
        // again in the new charset opens at the same offset.
        openFile(path, FileType.fromPath(path), 109);
    }

    /** Opens in the background on platforms that can (the default opens at once). */
    public boolean asyncOpenFile(String path, FileType type, int param) {
        return openFile(path, type, param);
    }

    public boolean asyncOpenFile(String path, int cmd) {
        return asyncOpenFile(path, null, cmd);
    }

    /** Makes the document for type: 1 text (KOT text for KOT), 2 HTML, 3 image, 4 EPUB. */
    public Document createDocument(int type) {
        switch (type) {
        case 1:
            // The KOT check depends on the openingType set by the current openFile call.
            return openingType == FileType.KOT ? new KotDocument(this, null) : new TextDocument(this, null);
        case 2:
            return new HtmlDocument(this, 2);
        case 4:
            return new EpubDocument(this);
        default:
            // Type 3, and any type not listed, makes a PdfDocument.
            return new PdfDocument(this);
        }
    }

    /** Called after each open, successful or not. */
    public void onPostOpenFile(String path, boolean successed, int cmd) {
    }

    public boolean isOpen() {
        return doc != null;
    }

    public int getDocType() {
        return doc == null ? 0 : doc.getDocType();
    }

    public boolean isFormat(String format) {
        // The format is compared without case; for example, "txt" matches "TXT".
        return doc != null && format != null && format.equalsIgnoreCase((String) doc.getFormat());
    }

    public void setInDataLoading(boolean loading) {
        dataLoading = loading;
    }

    public boolean isInDataLoading() {
        return dataLoading;
    }

    // ---- reading position ----

    /**
     * Remembers the open document's place in the read history, with the time it was left there;
     * save writes the history.
     */
    public void saveReadPos(boolean save) {
        if (doc == null || readHis == null)
            return;
        Bookmark bm = doc.getCurrentBookmark();
        if (bm == null)
            return;
        ReadHistoryItem item = new ReadHistoryItem((String) doc.getFilePath());
        item.bookmark = bm;
        item.docType = doc.getDocType();
        item.update();
        ReadHistoryItem old = readHis.find(item.path);
        // When the place has not moved since the last save, the old time is kept, so the history
        // time stays the moment the reader arrived at that place rather than the latest save.
        if (old != null && old.bookmark != null && old.bookmark.position == bm.position)
            item.time = old.time;
        readHis.add(item);
        if (save)
            readHis.save();
    }

    public void jumpToBm(Bookmark bm) {
        if (doc == null || bm == null)
            return;
        doc.jumpTo(bm.position);
        afterJump();
    }

    /** Jumps to a read fraction 0..1 of the document. */
    public void jumpToPercentage(float percent) {
        if (doc == null)
            return;
        // For text documents the fraction is clamped to 0..1 before it becomes a character offset.
        if (doc instanceof BaseTextDocument)
            ((BaseTextDocument) doc).jumpToPercent(Math.max(0, Math.min(1, percent)));
        else
            doc.jumpTo((long) (percent * HtmlDocument.SECTION_UNIT));
        afterJump();
    }

    /**
     * Records the new place, refreshes the progress text, repaints, then tells the chapter
     * listener.
     */
    private void afterJump() {
        pushNavigation();
        updateProgress();
        repaint();
        firePageChanged();
    }

    private void pushNavigation() {
        Bookmark bm = doc.getCurrentBookmark();
        if (bm == null)
            return;
        // Entries after the current one are dropped before adding; with places A, B, C and the
        // index at A, a new jump to D leaves A, D.
        while (navigation.size() > navigationIndex + 1)
            navigation.remove(navigation.size() - 1);
        navigation.add(bm);
        navigationIndex = navigation.size() - 1;
    }

    /** Back to the place before the last jump. */
    public boolean onCmd_NavigateBack() {
        return navigate(navigationIndex - 1);
    }

    /** Forward again to the place of a jump gone back from. */
    public boolean onCmd_NavigateFront() {
        return navigate(navigationIndex + 1);
    }

    private boolean navigate(int index) {
        if (doc == null || index < 0 || index >= navigation.size())
            return false;
        navigationIndex = index;
        Bookmark bm = navigation.get(index);
        // A place in another file is opened first, and the jump then runs on the new document.
        if (bm.path != null && !bm.path.equals(doc.getFilePath()))
            openFile(bm.path, null, 109);
        doc.jumpTo(bm.position);
        updateProgress();
        repaint();
        firePageChanged();
        return true;
    }

    public boolean isEof() {
        return doc != null && doc.isLastPage();
    }

    /** Characters on the current page. */
    public int getNumsOfPage() {
        if (!(doc instanceof BaseTextDocument))
            return 0;
        return ((BaseTextDocument) doc).getPageText().length();
    }

    /** Character offset of the current page. */
    public long getTxtPos() {
        return doc instanceof BaseTextDocument ? ((BaseTextDocument) doc).getPosition() : 0;
    }

    /** The read percent, e.g. "12.5%". */
    public String getPercentString() {
        // Locale.US keeps the decimal point a dot whatever the device locale; with no document it
        // gives "0.0%".
        return String.format(Locale.US, "%.1f%%", doc == null ? 0f : doc.getPercent() * 100);
    }

    /** The first words of the current page. */
    public String getBookmarkTxt() {
        return doc instanceof BaseTextDocument ? ((BaseTextDocument) doc).getSnippet(30) : "";
    }

    /** Fraction of the text area left empty on the page and the space below it (px). */
    public ValuePair<Float, Integer> getEmptyViewRect() {
        if (!(doc instanceof BaseTextDocument))
            return new ValuePair<Float, Integer>(0f, 0);
        BaseTextDocument text = (BaseTextDocument) doc;
        // Only the last page reports empty space; every other page counts as full.
        float empty = text.isLastPage() ? text.getEmptyFraction() : 0f;
        return new ValuePair<Float, Integer>(empty, text.getBottomSpace());
    }

    private void updateProgress() {
        // The setting holds the progress text that is drawn, so it is refreshed after every move.
        if (setting != null)
            setting.progress.percentText = getPercentString();
    }

    // ---- commands and pages ----

    /**
     * Runs a command: the owner, then the document get it first. 120 toggles full screen,
     * 123/124 go forward/back to a jump's place.
     */
    public boolean onViewerCmd(int cmd) {
        // The owner, then the document, may take a command before the viewer's own handling; page
        // commands reach turnPage through Document.handleCmd.
        if (owner != null && owner.handleCmd(cmd))
            return true;
        if (doc != null && doc.handleCmd(cmd))
            return true;
        switch (cmd) {
        case 120:
            setFullScreen(!setting.isFullScreen());
            return true;
        case 123:
            return onCmd_NavigateFront();
        case 124:
            return onCmd_NavigateBack();
        default:
            return false;
        }
    }

    /**
     * Turns a page: 106/116 forward, 105/117 back. At the chapter's last (first) page the
     * OnPageTouchListener is asked for the next (previous) chapter. False when nothing happened.
     */
    public boolean turnPage(int cmd) {
        if (doc == null)
            return false;
        boolean forward = cmd == 106 || cmd == 116;
        // A turn inside the document plays the sound, updates the progress, repaints and tells the
        // listener.
        if (forward ? doc.nextPage() : doc.prevPage()) {
            turnPageSoundPlay();
            updateProgress();
            repaint();
            firePageChanged();
            return true;
        }
        if (mOnPageTouchListener == null)
            return false;
        // turningPage is set only around the listener call, so a chapter opened from it goes
        // through asyncOpenFile. true is returned whenever a listener exists, whatever it does.
        turningPage = true;
        if (forward)
            mOnPageTouchListener.onNextChapter();
        else
            mOnPageTouchListener.onPreviousChapter();
        turningPage = false;
        return true;
    }

    public boolean viewerCmdIsEnable(int cmd) {
        // 120 to 122 work with no document open; every other command needs one.
        switch (cmd) {
        case 120:
        case 121:
        case 122:
            return true;
        default:
            return isOpen();
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (setting == null)
            return;
        // Stored in the setting before the listeners run, so any listener that reads the setting
        // sees the new mode.
        setting.basic.fullScreen = fullScreen;
        ViewerEvent ev = new ViewerEvent(this, fullScreen);
        for (ViewerListener l : new ArrayList<ViewerListener>(listeners))
            l.onChangeScreenMode(ev);
    }

    /** Repaints, after a new layout when relayout. */
    public void refresh(boolean relayout, Object reason) {
        if (relayout && doc != null)
            doc.relayout();
        repaint();
    }

    protected void repaint() {
        if (owner != null)
            owner.repaint();
    }

    public void fireChangeThemeEvent(Object reason) {
        // The owner is told first, then the document lays out again with the new theme, and the
        // empty-space listener follows.
        if (owner != null)
            owner.applySetting();
        if (doc != null) {
            doc.relayout();
            fireEmptyViewChanged();
        }
        repaint();
    }

    public void fireChangeWorkAreaSizeEvent(Object reason) {
        refresh(true, reason);
        fireEmptyViewChanged();
    }

    public void switchTheme() {
        if (mOnPageTouchListener != null)
            mOnPageTouchListener.onSwitchTheme();
    }

    public void setBetteryLife(byte life) {
        batteryLife = life;
        ViewerEvent ev = new ViewerEvent(this, life);
        for (ViewerListener l : new ArrayList<ViewerListener>(listeners))
            l.onChangeBatteryInfo(ev);
    }

    public byte getBatteryLife() {
        return batteryLife;
    }

    private void fireOpenFailed(OpenFileError error) {
        for (ViewerListener l : new ArrayList<ViewerListener>(listeners))
            l.onOpenFileFailed(error);
    }

    private void firePageChanged() {
        if (mOnPageTouchListener != null)
            mOnPageTouchListener.onPageChanged();
    }

    private void fireEmptyViewChanged() {
        if (mOnPageTouchListener != null)
            mOnPageTouchListener.onEmptyViewChanged();
    }

    // ---- tools, selection, context menu ----

    public Tool getActiveTool() {
        return doc == null ? null : doc.getToolManager().getActiveTool();
    }

    /** A touch on the document view: to the selection tool while selecting, else the active tool. */
    public boolean onTouch(MotionEvent event) {
        if (doc == null)
            return false;
        // While a selection exists, every touch goes to the tool named "Text.SelTool", whatever
        // tool is active.
        Tool tool = isSelectionMode() ? doc.getToolManager().findByName("Text.SelTool") : getActiveTool();
        return tool != null && tool.onTouch(this, event);
    }

    public boolean onLongPress(float x, float y) {
        if (doc == null)
            return false;
        Tool tool = doc.getToolManager().findByName("Text.SelTool");
        return tool != null && tool.onLongPress(this, x, y);
    }

    public boolean isSelectionMode() {
        return doc instanceof TextDocument && ((TextDocument) doc).getSelection() != null;
    }

    /** Leaves selection and auto-scroll. */
    public void setNormalMode() {
        if (doc instanceof TextDocument && ((TextDocument) doc).getSelection() != null) {
            ((TextDocument) doc).clearSelection();
            repaint();
        }
        stopAutoScroll();
    }

    /** A long press hit info.target: selected text becomes an annotation. */
    public void showContextMenu(ContextMenuInfo info) {
        if (info == null || !(info.target instanceof TextSelection) || !(doc instanceof TextDocument))
            return;
        TextDocument text = (TextDocument) doc;
        TextSelection sel = (TextSelection) info.target;
        // The selection becomes an annotation with colour 0, is saved at once, and the selection
        // then ends.
        text.getAnnotations().add(new Annotation(sel.start, sel.end, sel.text));
        text.saveAnnotations();
        text.clearSelection();
        repaint();
    }

    // ---- auto scroll and timers ----

    public boolean isAutoScrollMode() {
        return autoScrollTask != null;
    }

    /** Turns a page every interval ms until setNormalMode. */
    public void startAutoScroll(long interval) {
        stopAutoScroll();
        // The first turn also comes after one interval. Each tick runs 116 through onViewerCmd, so
        // the owner and the document may take it first, and a chapter's end still opens the next
        // chapter.
        autoScrollTask = createTimerTask(interval, interval, new TimerListener() {
            @Override
            public void onTimer() {
                onViewerCmd(116);
            }
        });
    }

    private void stopAutoScroll() {
        if (autoScrollTask != null) {
            autoScrollTask.cancel();
            autoScrollTask = null;
        }
    }

    /** A started timer calling listener on the main thread (platforms override). */
    public TimerTask createTimerTask(long initialDelay, long delay, final TimerListener listener) {
        // The timer thread posts each tick to the main looper, so the listener runs on the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // A daemon timer, which does not keep the process alive.
        final Timer timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTimer();
                    }
                });
            }

            @Override
            public boolean cancel() {
                // Each task owns its Timer, so cancelling the task also ends that timer's thread.
                timer.cancel();
                return super.cancel();
            }
        };
        timer.schedule(task, initialDelay, delay);
        return task;
    }

    // ---- platform hooks ----

    /** Sound of a page turn (none here). */
    public void turnPageSoundPlay() {
    }

    public void stopSpeaking(boolean kill) {
        if (mReadingHelper != null)
            mReadingHelper.stop();
    }

    /** The effect for a command: previous or next page, open, full screen, navigation. */
    public AnimationFx getAnimationFX(int cmd) {
        // 105 and 117 share the previous-page effect and 106 and 116 the next-page one, matching
        // the directions turnPage uses.
        switch (cmd) {
        case 105:
        case 117:
            return setting.animation.prevPage;
        case 106:
        case 116:
            return setting.animation.nextPage;
        case 109:
            return setting.animation.openFile;
        case 123:
            return setting.animation.navigateFront;
        case 124:
            return setting.animation.navigateBack;
        default:
            return null;
        }
    }

    public Bitmap createScreenShots(View view) {
        setDirtyRect(null);
        return BitmapAnimator.capture(view);
    }

    /** An animator from curScreen to bmp, or null (and both recycled) when one is missing. */
    public BitmapAnimator createBmpAnimator(Bitmap curScreen, Bitmap bmp, AnimationFx fx) {
        // Both bitmaps are needed. When one is missing, the other is recycled here, so a caller
        // must not use either after a null result.
        if (curScreen != null && bmp != null)
            return new BitmapAnimator(this, null, curScreen, bmp, fx, setting.theme.background);
        if (curScreen != null)
            curScreen.recycle();
        if (bmp != null)
            bmp.recycle();
        return null;
    }

    /** Draws a frame of bap and asks for the next until it has finished. */
    public void bmpAnimatorDraw(View v, Canvas canvas, BitmapAnimator bap) {
        if (bap == null)
            return;
        // isFinished is read before drawing, so the final frame is still drawn before end is
        // called.
        boolean finished = bap.isFinished();
        bap.draw(canvas);
        if (finished)
            bap.end();
        else
            v.invalidate();
    }

    /** Puts the theme's background on v. */
    public void changeViewBkg(View v, boolean needSetDaynight) {
        if (v != null && setting != null)
            v.setBackgroundColor(setting.theme.background.color);
    }

    // ---- closing ----

    public void setRequireCloseFlag(boolean close) {
        requireClose = close;
    }

    public boolean isRequireClose() {
        return requireClose;
    }

    /** Saves the place and closes the document. */
    public void releaseResource(boolean toTopActivity) {
        // Auto-scroll stops first, so no timer tick turns a page of a document being closed.
        stopAutoScroll();
        if (doc != null) {
            saveReadPos(true);
            doc.close();
            doc = null;
        }
    }

    public void exit(boolean toTopActivity) {
        // Sets the close flag, then clears the listeners so closing fires no chapter events, then
        // saves and closes the document.
        setRequireCloseFlag(true);
        clearListener();
        releaseResource(toTopActivity);
    }

    /**
     * Unlike releaseResource, it closes the document without saving the reading place.
     */
    public void recycle() {
        stopAutoScroll();
        if (doc != null) {
            doc.close();
            doc = null;
        }
    }
}
