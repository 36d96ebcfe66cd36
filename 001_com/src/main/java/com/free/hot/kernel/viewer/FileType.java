/*
 * Maps a path's extension to the document type and format name that KJViewer.openFile and
 * createDocument use. For an entry inside an archive, the archive's own extension decides, and any
 * extension not listed, including none, opens as plain text.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.kernel.file.FileNames;
import com.free.hot.kernel.file.FilePath;

/**
 * The kinds of file the viewer opens, with their document type (1 text, 2 HTML, 3 image/PDF,
 * 4 EPUB) and format name.
 */
public enum FileType {
    /**
     * EPUB2 opens as a text document of type 1, while EPUB uses type 4.
     */
    TXT(1, "TXT"), KOT(1, "KOT"), EPUB2(1, "EPUB2"), HTML(2, "HTML"), CHM(2, "CHM"),
    IMAGE(3, "DIR"), PDF(3, "PDF"), EPUB(4, "EPUB");

    public final int docType;
    public final String format;

    FileType(int docType, String format) {
        this.docType = docType;
        this.format = format;
    }

    /** By the extension of the file (of the archive for an entry); unknown ones are text. */
    public static FileType fromPath(String path) {
        FilePath fp = FilePath.parse(path);
        String name = fp != null && fp.isInArchive() ? fp.archive : path;
        // Lower-cased, so "BOOK.EPUB" matches "epub".
        String ext = FileNames.getExtension(name).toLowerCase();
        switch (ext) {
        case "kot":
            return KOT;
        case "epub":
            return EPUB;
        case "epub2":
            return EPUB2;
        case "htm":
        case "html":
        case "xhtml":
            return HTML;
        case "chm":
            return CHM;
        case "pdf":
            return PDF;
        case "jpg":
        case "jpeg":
        case "png":
        case "gif":
        case "bmp":
            return IMAGE;
        default:
            return TXT;
        }
    }
}
