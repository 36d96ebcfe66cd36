/*
 * Holds a PDF or image document whose open always returns false after recording path and format;
 * its position methods report no bookmark, 0 percent and last page, and jumpTo does nothing.
 */
package com.free.hot.kernel.viewer;

/**
 * Stand-in for PDF and image documents: the reader has no renderer for them, so opening one
 * fails and the viewer reports it (OpenFileError).
 */
public class PdfDocument extends Document {
    /**
     * Starts at 1 and is only stored and returned here.
     */
    private float contrast = 1f;

    public PdfDocument(KJViewer viewer) {
        super(viewer, 3);
    }

    @Override
    public boolean open(String path, String format) {
        this.path = path;
        this.format = format;
        return false;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getContrast() {
        return contrast;
    }

    @Override
    public Bookmark getCurrentBookmark() {
        return null;
    }

    @Override
    public void jumpTo(long position) {
    }

    @Override
    public float getPercent() {
        return 0;
    }

    @Override
    public boolean isLastPage() {
        return true;
    }
}
