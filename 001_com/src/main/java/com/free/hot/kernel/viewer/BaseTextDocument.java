/*
 * Reads a text source once, breaks it into lines fitted to the viewer's text area, groups the
 * lines into pages and tracks which page is current. open reads the text and calls relayout.
 * relayout sets the paints and text bounds from the theme, then runs breakLines, paginate and
 * goToOffset in that order, because pagination needs the lines and going to an offset needs the
 * pages. The anchor field carries the reading place across layouts, so a font or area change comes
 * back to the page holding it. Page turns, jumps and bookmarks all move through setPage, which
 * keeps position and anchor equal to the page start.
 */
package com.free.hot.kernel.viewer;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.free.hot.kernel.file.format.source.DataSource;
import com.free.hot.kernel.file.format.source.TxtDataSource;
import com.free.hot.kernel.viewer.setting.Setting;
import com.free.hot.kernel.viewer.setting.Theme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A text document laid out in lines and pages. The text area is the viewer's work area less the
 * theme's margins and a header and footer line (chapter title; percent, time, battery; no footer
 * when the bottom bar is closed). Lines are broken to the area's width with the theme's font;
 * pages hold as many lines as fit its height, with the line and paragraph spacing between them.
 * The reading position is the character offset of the current page's first line; a new layout
 * goes to the page holding the offset last jumped to (or the page turned to).
 */
public class BaseTextDocument extends Document {
    /**
     * Given at construction or set by the viewer before open; open falls back to a TxtDataSource
     * on path only when it is still null.
     */
    protected DataSource dataSource;
    /**
     * Starts empty so measuring and getPercent work before open; open replaces it whole.
     */
    protected String text = "";
    /**
     * Every line of the document in text order, rebuilt on each relayout; pageStarts and the page
     * layouts index into it.
     */
    protected final List<TextLine> lines = new ArrayList<TextLine>();
    /** Index in lines of each page's first line. */
    protected final List<Integer> pageStarts = new ArrayList<Integer>();
    /**
     * Index into pageStarts of the page shown.
     */
    protected int pageIndex;
    /**
     * Equals anchor after every setPage; it is kept apart because goToOffset then moves anchor to
     * the exact offset asked for, which may lie inside the page.
     */
    protected long position;
    /** The offset a new layout goes to: the one last jumped to, or the page turned to. */
    protected long anchor;
    /**
     * Measures and draws body text; fit and offsetAt measure with it, so it must carry the theme's
     * font before breakLines runs.
     */
    protected final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the header and footer; its text size also sets getInfoHeight.
     */
    protected final TextPaint infoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected int textLeft;
    protected int textTop;
    protected int textRight;
    protected int textBottom;
    /**
     * Taken as the font size in pixels; paginate, getEmptyFraction and the line lookup in offsetAt
     * all use it.
     */
    protected float lineHeight;
    /**
     * False until the first complete relayout; until then goToOffset only records the offset and
     * the page turns refuse to move.
     */
    private boolean laidOut;

    public BaseTextDocument(KJViewer viewer, DataSource dataSource) {
        super(viewer, 1);
        this.dataSource = dataSource;
    }

    @Override
    public boolean open(String path, String format) {
        this.path = path;
        this.format = format;
        // A source handed in earlier, for example an online chapter or another charset, is kept.
        if (dataSource == null)
            dataSource = new TxtDataSource(path, null);
        try {
            text = dataSource.read();
        } catch (IOException e) {
            // A read failure leaves text as it was and loads no bookmarks.
            return false;
        }
        loadBookmarks();
        // relayout returns early without a work area or setting; the document then stays unlaid
        // out until the viewer calls relayout again, for example from initWorkArea.
        relayout();
        return true;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public String getText() {
        return text;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public TextPaint getInfoPaint() {
        return infoPaint;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    @Override
    public void relayout() {
        WorkRect area = viewer.getWorkRect();
        Setting setting = viewer.setting;
        // A zero-size area would leave no width to break lines in, so the old layout is kept.
        if (area == null || setting == null || area.width() <= 0 || area.height() <= 0)
            return;
        Theme theme = setting.theme;
        paint.setTextSize(theme.fontStyle.size);
        paint.setColor(theme.style.textColor);
        paint.setTypeface(theme.fontStyle.typeface == null ? Typeface.DEFAULT
                : Typeface.create(theme.fontStyle.typeface, Typeface.NORMAL));
        // The info text is 0.65 of the body size: with a 20px font it is 13px, and getInfoHeight
        // then makes the header 26px.
        infoPaint.setTextSize(theme.fontStyle.size * 0.65f);
        infoPaint.setColor(theme.style.textColor);
        lineHeight = theme.fontStyle.size;
        int infoHeight = getInfoHeight();
        textLeft = area.left + theme.margin.left;
        textRight = area.right - theme.margin.right;
        // The top moves down by one info height for the header, and the bottom loses another only
        // while the bottom bar is open. For example, an area from 0 to 800 with margins of 20 and
        // an infoHeight of 26 gives textTop 46 and textBottom 754, or 780 with the bar closed.
        textTop = area.top + theme.margin.top + infoHeight;
        textBottom = area.bottom - theme.margin.bottom - (setting.workArea.bottomBarClosed ? 0 : infoHeight);

        // Math.max(1, ...) keeps the width and height at least one pixel when the margins eat the
        // area, so fit still returns at least one character and every loop ends.
        breakLines(Math.max(1, textRight - textLeft));
        paginate(Math.max(1, textBottom - textTop), theme.fontStyle.lineSpacing,
                theme.fontStyle.paragraphSpacing);
        // Set before goToOffset, which otherwise would only store the offset.
        laidOut = true;
        // Uses anchor rather than position, so the page holding the last jump target comes back
        // even when that page now starts at another offset.
        goToOffset(anchor);
    }

    /** Height of the header (and of the footer) line. */
    public int getInfoHeight() {
        return (int) (infoPaint.getTextSize() * 2);
    }

    /**
     * Splits the text at each '\n' into paragraphs and each paragraph into lines with exclusive
     * ends. The newline itself never belongs to a line, and the last line of a paragraph is
     * flagged so that paginate adds the paragraph spacing after it.
     */
    private void breakLines(float width) {
        lines.clear();
        int length = text.length();
        int start = 0;
        while (start < length) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = length;
            // Leading whitespace other than the ideographic space U+3000 is dropped from each
            // paragraph, so a paragraph of only such whitespace yields no line.
            int i = start;
            // Blank paragraphs are left out: the paragraph spacing already parts paragraphs.
            while (i < end && Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '\u3000')
                i++;
            while (i < end) {
                int n = fit(i, end, width);
                lines.add(new TextLine(i, i + n, i + n >= end));
                i += n;
            }
            // Steps past the newline. When the text ends in '\n', start becomes length + 1 and the
            // loop stops without making an empty paragraph.
            start = end + 1;
        }
    }

    /** How many characters from start fit in width, a Latin word kept whole when it can be. */
    private int fit(int start, int end, float width) {
        // Callers pass start < end, so at least one character is returned even when that character
        // alone is wider than width.
        int lo = 1;
        int hi = end - start;
        // When the whole rest of the paragraph fits, it is returned without the word check.
        if (paint.measureText(text, start, end) <= width)
            return hi;
        // Binary search for the longest prefix that fits. mid rounds up so that lo = mid always
        // makes progress; for example, lo 1 and hi 2 test mid 2.
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (paint.measureText(text, start, start + mid) <= width)
                lo = mid;
            else
                hi = mid - 1;
        }
        int n = lo;
        // When the cut falls inside an ASCII letter-or-digit run, the line backs up to just after
        // the last space, which stays on this line. start + n is a valid index because the
        // paragraph did not fit whole, so n < end - start. For "the quick" cut at n 6 ("the qu"),
        // the space at 3 gives n 4 ("the "). A space at start itself is not used, so a single word
        // wider than the line is still cut inside the word.
        if (isWordChar(text.charAt(start + n - 1)) && isWordChar(text.charAt(start + n))) {
            int space = text.lastIndexOf(' ', start + n - 1);
            if (space > start)
                n = space - start + 1;
        }
        return n;
    }

    /**
     * Only ASCII letters and digits count, so CJK text may break between any two characters.
     */
    private static boolean isWordChar(char c) {
        return c < 128 && Character.isLetterOrDigit(c);
    }

    /**
     * Walks the lines once and sets each line's y as its baseline from the top of its page, at
     * 0.85 of the line height. The fit test counts the spacing after the previous line but not the
     * spacing after the line being placed. For example, a height of 100, a lineHeight of 20 and a
     * lineSpacing of 5 place lines at 0, 25, 50 and 75; the fifth line would need 100 + 20 > 100,
     * so it starts page 2.
     */
    private void paginate(int height, float lineSpacing, float paragraphSpacing) {
        pageStarts.clear();
        // Page 0 always exists, even with no lines, so pageStarts.get(pageIndex) is valid and
        // setPage falls back to offset 0.
        pageStarts.add(0);
        float used = 0;
        for (int i = 0; i < lines.size(); i++) {
            // used > 0 puts at least one line on every page, even when the height is smaller than
            // one line.
            if (used > 0 && used + lineHeight > height) {
                pageStarts.add(i);
                used = 0;
            }
            TextLine line = lines.get(i);
            line.y = used + lineHeight * 0.85f;
            used += lineHeight + lineSpacing + (line.paragraphEnd ? paragraphSpacing : 0);
        }
    }

    /** Makes the page holding offset the current one. */
    protected void goToOffset(long offset) {
        // Before the first layout the offset is only stored, so that relayout can go to it later.
        if (!laidOut) {
            position = anchor = offset;
            return;
        }
        // Scans every page and keeps the last one whose first line starts at or before offset; an
        // offset inside a skipped blank run maps to the page before it. With no lines, page 0
        // stays.
        int page = 0;
        for (int p = 0; p < pageStarts.size(); p++) {
            int first = pageStarts.get(p);
            if (first < lines.size() && lines.get(first).start <= offset)
                page = p;
        }
        setPage(page);
        // Set after setPage, which has written the page start into anchor, so the exact offset
        // asked for survives the next relayout.
        anchor = offset;
    }

    protected void setPage(int page) {
        pageIndex = page;
        int first = pageStarts.get(page);
        // An empty document has no lines, so the position is 0.
        position = anchor = first < lines.size() ? lines.get(first).start : 0;
    }

    public int getPageCount() {
        return pageStarts.size();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean nextPage() {
        if (!laidOut || pageIndex + 1 >= pageStarts.size())
            return false;
        setPage(pageIndex + 1);
        return true;
    }

    @Override
    public boolean prevPage() {
        if (!laidOut || pageIndex <= 0)
            return false;
        setPage(pageIndex - 1);
        return true;
    }

    public void gotoLastPage() {
        // text.length() lies at or past every line's start, so the last page is chosen.
        goToOffset(text.length());
    }

    @Override
    public void jumpTo(long offset) {
        // Clamped to 0..length; within that range every offset selects some page.
        goToOffset(Math.max(0, Math.min(offset, text.length())));
    }

    public void jumpToPercent(float percent) {
        // For example, 0.5 of a 10,000-character text jumps to offset 5000, and the page holding
        // it becomes current.
        jumpTo((long) (percent * text.length()));
    }

    public boolean isFirstPage() {
        return pageIndex == 0;
    }

    @Override
    public boolean isLastPage() {
        return pageIndex == pageStarts.size() - 1;
    }

    /** Offset of the current page's first character. */
    public long getPosition() {
        return position;
    }

    @Override
    public float getPercent() {
        // Measured from the page's first character, so the last page of a text reads below 100%.
        return text.length() == 0 ? 0 : (float) position / text.length();
    }

    /** The lines of the current page and where they are drawn, or null before a layout. */
    public PageLayout getPageLayout() {
        if (!laidOut)
            return null;
        int first = pageStarts.get(pageIndex);
        // A page runs up to the next page's first line, or to the end of the list for the last
        // page.
        int last = pageIndex + 1 < pageStarts.size() ? pageStarts.get(pageIndex + 1) : lines.size();
        // A copy of the sublist, so a later relayout that clears lines does not change a layout
        // already handed out.
        return new PageLayout(new ArrayList<TextLine>(lines.subList(first, last)), first,
                textLeft, textTop, textRight, textBottom);
    }

    /** The text of the current page. */
    public String getPageText() {
        PageLayout page = getPageLayout();
        return page == null ? "" : text.substring((int) page.startOffset, (int) page.endOffset);
    }

    /** Part (0..1) of the text area left empty below the current page's last line. */
    public float getEmptyFraction() {
        PageLayout page = getPageLayout();
        float height = textBottom - textTop;
        if (page == null || height <= 0)
            return 0;
        // The used height runs to the last line's baseline plus the 0.15 of a line below it, which
        // is the line's bottom. For example, a height of 700, a last y of 485 and a lineHeight of
        // 20 give (700 - 488) / 700, about 0.30 empty.
        float used = page.lines.isEmpty() ? 0 : page.lines.get(page.lines.size() - 1).y + lineHeight * 0.15f;
        return Math.max(0, (height - used) / height);
    }

    /** Space (px) below the text area: the bottom margin and the footer. */
    public int getBottomSpace() {
        WorkRect area = viewer.getWorkRect();
        return area == null ? 0 : area.bottom - textBottom;
    }

    /** The character offset drawn at view point (x, y), or -1. */
    public long offsetAt(float x, float y) {
        PageLayout page = getPageLayout();
        if (page == null)
            return -1;
        TextLine line = page.lineAt(y, lineHeight);
        if (line == null)
            return -1;
        // Steps right while the text up to and including character i ends left of x, so i stops on
        // the character under x; a point past the line's end gives its last character.
        int i = line.start;
        while (i < line.end && textLeft + paint.measureText(text, line.start, i + 1) < x)
            i++;
        // line.end - 1 is never below line.start, because fit returns at least one character for
        // every line.
        return Math.min(i, line.end - 1);
    }

    @Override
    public Bookmark getCurrentBookmark() {
        // The snippet is the first 30 characters of the page. The chapter name and index come from
        // the viewer, and the index is -1 when no chapter of a book is open.
        Bookmark bm = new Bookmark(path, position, getPercent(), getSnippet(30));
        bm.chapterName = viewer.getChapterTitle();
        bm.chapterId = viewer.getChapterIndex();
        return bm;
    }

    /** Up to count characters of the current page, with line ends as spaces. */
    public String getSnippet(int count) {
        // The page text spans the source from the page's first line to its last, so it keeps the
        // newlines between paragraphs; those become spaces here.
        String page = getPageText().replace('\n', ' ').trim();
        return page.length() > count ? page.substring(0, count) : page;
    }
}
