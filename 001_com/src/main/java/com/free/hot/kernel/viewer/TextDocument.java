/*
 * Keeps a text document's annotations and its current selection on top of BaseTextDocument. open
 * first lets the base class open the file, then reloads the annotation list from the "anno" store
 * file, and saveAnnotations writes it back to the same file. A static flag is shared by all
 * documents. Only a document that was asked with setRelayout(true) clears that flag, and it does
 * so once its relayout has run.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.file.format.source.DataSource;

import java.util.ArrayList;

/**
 * A text document with annotations (kept beside its bookmarks) and a selection. needRelayout asks
 * every text document to lay itself out again when the next file opens.
 */
public class TextDocument extends BaseTextDocument {
    /**
     * Static, so one value is seen by every TextDocument; only relayout in this class ever sets it
     * back to false.
     */
    public static boolean needRelayout;

    private final AnnotationList annotations = new AnnotationList();
    private TextSelection selection;
    /**
     * Set by setRelayout; it decides whether this document's next relayout also clears the shared
     * needRelayout.
     */
    private boolean relayoutRequested;

    public TextDocument(KJViewer viewer, DataSource dataSource) {
        super(viewer, dataSource);
    }

    @Override
    public boolean open(String path, String format) {
        if (!super.open(path, format))
            return false;
        // Cleared only after the base open succeeds, so a failed open keeps the previous file's
        // annotations.
        annotations.clear();
        // Entries of the stored list that are not Annotation objects are skipped without error.
        for (Object o : readList(storeFile("anno"))) {
            if (o instanceof Annotation)
                annotations.add((Annotation) o);
        }
        return true;
    }

    @Override
    public void relayout() {
        super.relayout();
        // The base relayout runs first whatever the flag holds; the flags are reset only when a
        // relayout was asked for.
        if (relayoutRequested) {
            relayoutRequested = false;
            needRelayout = false;
        }
    }

    public void setRelayout(boolean relayout) {
        relayoutRequested = relayout;
    }

    public AnnotationList getAnnotations() {
        return annotations;
    }

    public void saveAnnotations() {
        // The list is copied into a plain ArrayList, so writeList gets a snapshot and not the live
        // AnnotationList.
        writeList(storeFile("anno"), new ArrayList<Object>(annotations));
    }

    public TextSelection getSelection() {
        return selection;
    }

    /** Selects [start, end) of the text. */
    public void select(long start, long end) {
        // The selected text is cut from text at the moment of selecting, so the selection keeps
        // that string even if text changes later.
        selection = new TextSelection(start, end, text.substring((int) start, (int) end));
    }

    public void clearSelection() {
        selection = null;
    }

    /** The book model behind the text (a KotBook for KOT documents), or null. */
    public Object getBook() {
        // Always null for a plain text document; a subclass must override this to return its book
        // model.
        return null;
    }
}
