/*
 * Base of every document kind the viewer opens. Subclasses read the file in open and supply
 * paging, jumping, percent and the current bookmark, while this class holds path and format, sends
 * page commands back to KJViewer.turnPage and stores bookmarks. Bookmarks live in one in-memory
 * list that getBookmarks hands out; loadBookmarks fills it from a per-document file and
 * saveBookmarks writes it back, both through Java object serialization. The file name is derived
 * from path, so open must set path before loadBookmarks runs.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.file.FileEntry;
import com.free.hot.kernel.file.FilePath;
import com.free.hot.kernel.viewer.tool.ToolManager;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.zh.base.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An open document of the viewer: its path, format and type (1 text, 2 HTML, 3 image, 4 EPUB),
 * its tools, the reading position and its bookmarks (kept in the data folder beside the
 * setting).
 */
public abstract class Document {
    protected final KJViewer viewer;
    /**
     * Fixed by the subclass at construction; KJViewer.getDocType reports it, and saveReadPos
     * stores it in the history.
     */
    protected final int docType;
    protected String path;
    protected String format;
    protected boolean tempFile;
    /**
     * Filled by loadBookmarks and addBookmark; getBookmarks exposes it directly.
     */
    protected final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    /**
     * One per document, created with the viewer, so each opened document starts with its own
     * tools.
     */
    private final ToolManager toolManager;

    protected Document(KJViewer viewer, int docType) {
        this.viewer = viewer;
        this.docType = docType;
        this.toolManager = new ToolManager(viewer);
    }

    /** Opens path in format; false when it cannot be read. */
    public abstract boolean open(String path, String format);

    public void close() {
    }

    /**
     * The document takes command cmd itself; true when handled. Page commands (105/117 back,
     * 106/116 forward) turn its pages through the viewer.
     */
    public boolean handleCmd(int cmd) {
        // Sending the command back to the viewer lets turnPage try nextPage or prevPage first and
        // move to another chapter at either end.
        switch (cmd) {
        case 105:
        case 106:
        case 116:
        case 117:
            return viewer.turnPage(cmd);
        default:
            return false;
        }
    }

    /** Goes to the next page; false at the last one. */
    public boolean nextPage() {
        return false;
    }

    /** Goes to the previous page; false at the first one. */
    public boolean prevPage() {
        return false;
    }

    /** Lays the document out again for viewer's work area and setting. */
    public void relayout() {
    }

    public abstract Bookmark getCurrentBookmark();

    /** Moves to a position (character offset for text). */
    public abstract void jumpTo(long position);

    /** Read fraction 0..1. */
    public abstract float getPercent();

    public abstract boolean isLastPage();

    public Object getFilePath() {
        // path as given to open, returned as an Object; the callers in KJViewer cast it to String.
        return path;
    }

    public Object getPath() {
        return getFilePath();
    }

    public Object getFormat() {
        return format;
    }

    public int getDocType() {
        return docType;
    }

    public boolean isTempFile() {
        return tempFile;
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    public boolean isArchive() {
        // When FilePath.parse gives null, the path counts as a plain file.
        FilePath fp = FilePath.parse(path);
        return fp != null && fp.isInArchive();
    }

    public Object getArchivePath() {
        FilePath fp = FilePath.parse(path);
        return fp == null ? null : fp.archive;
    }

    /** The entries of the archive the document is in (none for plain files). */
    public List<FileEntry> getInnerFiles() {
        return new ArrayList<FileEntry>();
    }

    public FileEntry getCurrentInnerFile() {
        return null;
    }

    /** Whether the chapter list is made at run time (setChapters takes a new one). */
    public boolean hasDynamicChapters() {
        return false;
    }

    public void setChapters(ArrayList<Bookmark> chapters) {
    }

    public Object getChapterId() {
        return null;
    }

    /** The document's bookmarks; the list itself, for callers to change and save. */
    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    /** Adds bookmark unless one at the same place is there; false then. */
    public boolean addBookmark(Bookmark bookmark, boolean online) {
        // The check compares only the offset and the path, so a bookmark at an existing place is
        // refused even when its text differs.
        for (Bookmark b : bookmarks) {
            if (b.samePlace(bookmark))
                return false;
        }
        bookmarks.add(bookmark);
        return true;
    }

    public void saveBookmarks(boolean online) {
        // Copied into an ArrayList, so the stored object is always a plain ArrayList of the
        // current entries.
        writeList(storeFile("bm"), new ArrayList<Object>(bookmarks));
    }

    @SuppressWarnings("unchecked")
    protected void loadBookmarks() {
        // Cleared first, so reopening never doubles the list; a missing or unreadable file leaves
        // it empty.
        bookmarks.clear();
        List<Object> list = readList(storeFile("bm"));
        for (Object o : list) {
            // Entries in the file that are not Bookmarks are skipped rather than failing the load.
            if (o instanceof Bookmark)
                bookmarks.add((Bookmark) o);
        }
    }

    /** The file beside the setting where this document's kind of data (bm, anno) is kept. */
    protected File storeFile(String kind) {
        // Named by the hex of path.hashCode(): a hash of 255 gives "ff.bm" and a hash of -1 gives
        // "ffffffff.bm". A null path uses "0".
        String name = Integer.toHexString(path == null ? 0 : path.hashCode()) + "." + kind;
        return new File(SettingStore.getDataDir() + "/docs", name);
    }

    protected static void writeList(File file, ArrayList<Object> list) {
        // Creates the docs folder on the first write.
        file.getParentFile().mkdirs();
        // Errors are logged and not thrown, so a failed save never interrupts reading.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(list);
        } catch (IOException e) {
            Logger.error("Document", "cannot write " + file + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> readList(File file) {
        // A missing file gives an empty list that cannot be changed.
        if (!file.exists())
            return Collections.emptyList();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any failure, including a stored object that is not a List, is logged and gives an
            // empty list.
            return (List<Object>) in.readObject();
        } catch (Exception e) {
            Logger.error("Document", "unreadable " + file + ": " + e);
            return Collections.emptyList();
        }
    }
}
