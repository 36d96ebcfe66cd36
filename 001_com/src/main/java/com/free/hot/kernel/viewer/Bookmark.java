/*
 * Records a reading place as a serializable value and turns lists of them into and out of bytes
 * with Java object streams. The document classes make bookmarks for the current page, and the
 * viewer keeps them in its read history and in its jump navigation. samePlace is the duplicate
 * test that Document.addBookmark uses.
 */
package com.free.hot.kernel.viewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A place in a document: its character offset, its percent, a few words of its text, the chapter
 * it is in and when it was made. Also used for a chapter list entry.
 */
public class Bookmark implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public long position;
    public float percent;
    public String text;
    public String chapterName;
    public long chapterId;
    /**
     * Left at 0 by both constructors; callers set it.
     */
    public long time;

    public Bookmark() {
    }

    public Bookmark(String path, long position, float percent, String text) {
        this.path = path;
        this.position = position;
        this.percent = percent;
        this.text = text;
    }

    /** Same document and same offset. */
    public boolean samePlace(Bookmark other) {
        // Ignores percent, text and chapter, so two bookmarks at the same offset in the same path
        // count as one.
        return other != null && position == other.position
                && (path == null ? other.path == null : path.equals(other.path));
    }

    public static byte[] toBytes(ArrayList<Bookmark> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // An IOException gives null, as fromBytes does for unreadable input.
            return null;
        }
    }

    /** The list written by toBytes, or null for null or unreadable bytes. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Bookmark> fromBytes(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // Only the outer cast to a list is checked here; the types of the elements are not.
            return (ArrayList<Bookmark>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
