/*
 * Keeps each section's HTML as a string and tracks the current section and how far into it the
 * view has scrolled. open resets both lists and calls readSections, which subclasses override to
 * supply several sections. Page turns move one whole section and reset the scroll. Positions pack
 * the section and the scroll into one long, so bookmarks and history hold them the way they hold
 * text offsets.
 */
package com.free.hot.kernel.viewer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTML document made of sections (one for a plain HTML file), shown one section at a time by
 * the HTML view. A page is a section; the position is section * SECTION_UNIT plus the scrolled
 * part of the section in ten-thousandths.
 */
public class HtmlDocument extends Document {
    /**
     * Ten billion per section leaves room for any scroll below 1 in ten-thousandths: section 3
     * scrolled 0.25 is 3 * 10^10 + 2500 = 30000002500.
     */
    public static final long SECTION_UNIT = 10000000000L;

    protected final List<String> sectionNames = new ArrayList<String>();
    protected final List<String> sections = new ArrayList<String>();
    protected int section;
    protected float scrolled;

    public HtmlDocument(KJViewer viewer, int docType) {
        super(viewer, docType);
    }

    @Override
    public boolean open(String path, String format) {
        this.path = path;
        this.format = format;
        try {
            sections.clear();
            sectionNames.clear();
            readSections();
        } catch (IOException e) {
            return false;
        }
        loadBookmarks();
        // A file that produced no section also gives false.
        return !sections.isEmpty();
    }

    /** Fills sections and sectionNames from the file. */
    protected void readSections() throws IOException {
        sections.add(FileUtils.readFileToString(new File(path), "UTF-8"));
        sectionNames.add(new File(path).getName());
    }

    /** The HTML of the current section. */
    public String getHtml() {
        return sections.get(section);
    }

    public int getSection() {
        return section;
    }

    /** Part (0..1) of the section scrolled past, told by the view. */
    public void setScrolled(float scrolled) {
        this.scrolled = scrolled;
    }

    public float getScrolled() {
        return scrolled;
    }

    @Override
    public boolean nextPage() {
        if (section + 1 >= sections.size())
            return false;
        section++;
        scrolled = 0;
        return true;
    }

    @Override
    public boolean prevPage() {
        if (section == 0)
            return false;
        section--;
        scrolled = 0;
        return true;
    }

    @Override
    public void jumpTo(long position) {
        // The section is clamped to those that exist, and the remainder divided by 10000 gives the
        // scroll; for example, 30000002500 gives section 3 scrolled 0.25.
        section = (int) Math.max(0, Math.min(sections.size() - 1, position / SECTION_UNIT));
        scrolled = (position % SECTION_UNIT) / 10000f;
    }

    @Override
    public Bookmark getCurrentBookmark() {
        // The scroll is truncated to whole ten-thousandths, so jumpTo with this position restores
        // it to within 0.0001.
        Bookmark bm = new Bookmark(path, section * SECTION_UNIT + (long) (scrolled * 10000),
                getPercent(), sectionNames.get(section));
        bm.chapterName = sectionNames.get(section);
        return bm;
    }

    @Override
    public float getPercent() {
        // Each section counts equally whatever its length; for example, the second of four
        // sections, half scrolled, gives (1 + 0.5) / 4 = 0.375.
        return sections.isEmpty() ? 0 : (section + scrolled) / sections.size();
    }

    @Override
    public boolean isLastPage() {
        return section == sections.size() - 1;
    }
}
