/*
 * Holds what the reader needs to open a book. The id and title are fixed, while the cover URL,
 * author and current chapter index can be changed.
 */
package org.geometerplus.fbreader.book;

/**
 * A book to open in the reader (the name comes from the FBReader-based reader the app once had):
 * its id, title, cover URL, author and the chapter to open. The reader reads chapters from its own
 * storage, so the file path, encoding and language given are not kept.
 */
public class Book {
    private final long id;
    private final String title;
    private String bookIconUrl;
    private String bookAuthor;
    /**
     * The chapter index to open, 0 until set.
     */
    private int currBookChapterIndex;

    /**
     * The icon URL and author start as null and the chapter index as 0, so callers set them with
     * the setters after construction.
     */
    public Book(long id, String path, String title, String encoding, String language) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public int getCurrBookChapterIndex() {
        return currBookChapterIndex;
    }

    public void setCurrBookChapterIndex(int currBookChapterIndex) {
        this.currBookChapterIndex = currBookChapterIndex;
    }
}
