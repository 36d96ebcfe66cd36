/*
 * Shows a KOT chapter as a text document, building a KotParser from the path before the text open
 * runs.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.book.doc.kot.KotParser;
import com.free.hot.kernel.file.format.source.DataSource;

/**
 * A chapter of an online (KOT) book shown as text, with the parser that tells its book and
 * chapter.
 */
public class KotDocument extends TextDocument {
    private KotParser parser;

    public KotDocument(KJViewer viewer, DataSource dataSource) {
        super(viewer, dataSource);
    }

    @Override
    public boolean open(String path, String format) {
        // Made before super.open so the parser exists during and after the open; until open is
        // called, getBook and getChapterId return null.
        parser = new KotParser(path);
        return super.open(path, format);
    }

    public Object getParser() {
        return parser;
    }

    @Override
    public Object getBook() {
        return parser == null ? null : parser.getBook();
    }

    @Override
    public Object getChapterId() {
        return parser == null ? null : parser.getBook().getChapterInfo().chapterId;
    }
}
