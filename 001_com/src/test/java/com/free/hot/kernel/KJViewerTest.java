/*
 * Builds a real reader frame around a chapter file written to the reader's storage. It then drives
 * the viewer with command 116 (forward) and 117 (back) and checks the text model, what is drawn
 * and the chapter callbacks. open() runs twice in the test, each time with a new activity and
 * frame, to check that a saved read position survives a reopen.
 */
package com.free.hot.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.free.hot.kernel.viewer.BaseTextDocument;
import com.free.hot.kernel.viewer.Bookmark;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.ReaderViewFrame;
import com.zh.base.readermodule.ReaderPaths;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading engine in the reader's frame (ReaderViewFrame with its AndroidKJViewer, joined as
 * the reader Activity joins them): a chapter stored in the reader's storage opens in the text view, its first
 * page is drawn, 116/117 turn pages, the chapter's ends ask for the next and previous chapter,
 * and a reopened chapter comes back at the saved page.
 */
@RunWith(RobolectricTestRunner.class)
public class KJViewerTest {
    private static final long BOOK = 4242;
    private static final int CHAPTER = 3;

    /**
     * Counts of onPreviousChapter (index 0) and onNextChapter (index 1) calls, summed over both
     * frames of the test.
     */
    private final int[] chapterCalls = new int[2];

    /** Keeps the strings drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final StringBuilder drawn = new StringBuilder();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // A '|' follows each drawn string. drawn() strips them again so the page text can be
            // matched as one string.
            drawn.append(text).append('|');
        }
    }

    @Before
    public void setUp() throws Exception {
        // 120 long paragraphs, so the chapter spans at least three pages on a 480x800 frame.
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 120; i++)
            text.append("Paragraph ").append(i).append(" of the chapter, long enough to fill a line or two of the page.\n");
        // prepareTxtPath gives the path the viewer reads for this book and chapter. The file is
        // rewritten before each test.
        FileUtils.writeStringToFile(new File(ReaderPaths.getInstance().prepareTxtPath(BOOK, CHAPTER)),
                text.toString(), "UTF-8");
    }

    /** A reader frame as the reader Activity builds it, laid out, with the chapter opened. */
    private ReaderViewFrame open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KJApplicationInfo.initActivityEnv(activity, 0);
        ReaderViewFrame frame = new ReaderViewFrame(activity, new Handler(Looper.getMainLooper()), null);
        activity.setContentView(frame);
        // Measured and laid out by hand at a fixed 480x800, so pages are laid out for a known
        // size.
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        AndroidKJViewer viewer = frame.getKJViewer();
        viewer.setting.page.setTurnEffect(0);
        viewer.setOnPageTouchListener(new KJViewer.OnPageTouchListener() {
            public void onPreviousChapter() {
                chapterCalls[0]++;
            }

            public void onNextChapter() {
                chapterCalls[1]++;
            }

            public String getChapterTitle() {
                return "Chapter Three";
            }

            public void onEmptyViewChanged() {
            }

            public void onPageChanged() {
            }

            public void onSwitchTheme() {
            }
        });
        // false opens at the saved position, or at the start when none is saved. The final check
        // passes true and lands at the end of the chapter.
        assertTrue(viewer.openFile(BOOK, CHAPTER, false));
        // Idled again so work posted by the open has run before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    private static String pageText(KJViewer viewer) {
        // Newlines are removed so the result can be compared with drawn(), which joins the drawn
        // strings with nothing between them.
        return ((BaseTextDocument) viewer.doc).getPageText().replace("\n", "");
    }

    private static String drawn(ReaderViewFrame frame) {
        RecordingCanvas canvas = new RecordingCanvas();
        frame.getKJFileView().draw(canvas);
        return canvas.drawn.toString().replace("|", "");
    }

    @Test
    public void pagesChaptersAndReopen() {
        ReaderViewFrame frame = open();
        AndroidKJViewer viewer = frame.getKJViewer();
        BaseTextDocument doc = (BaseTextDocument) viewer.doc;
        assertTrue(doc.getPageCount() >= 3);

        String first = pageText(viewer);
        assertEquals(0, viewer.getTxtPos());
        assertTrue(first.startsWith("Paragraph 1 of the chapter"));
        String shown = drawn(frame);
        // The chapter title from the listener is drawn before the page text.
        assertTrue(shown.startsWith("Chapter Three"));
        assertTrue(shown.contains(first));

        viewer.onViewerCmd(116);
        String second = pageText(viewer);
        assertTrue(viewer.getTxtPos() > 0);
        assertNotEquals(first, second);
        assertTrue(drawn(frame).contains(second));

        viewer.onViewerCmd(117);
        assertEquals(0, viewer.getTxtPos());
        assertTrue(drawn(frame).contains(first));

        // A back command on the first page does not move; instead it asks once for the previous
        // chapter.
        viewer.onViewerCmd(117);
        assertEquals(1, chapterCalls[0]);
        assertEquals(0, viewer.getTxtPos());

        List<Long> starts = new ArrayList<Long>();
        // Walks forward, recording each page's start, until the viewer reports end of file. The
        // last page's start is never recorded, hence the +1 below.
        while (!viewer.isEof()) {
            starts.add(viewer.getTxtPos());
            viewer.onViewerCmd(116);
        }
        assertEquals(doc.getPageCount(), starts.size() + 1);
        assertTrue(drawn(frame).contains("Paragraph 120"));
        // Turning onto the last page does not yet ask for the next chapter; one more forward
        // command does.
        assertEquals(0, chapterCalls[1]);
        viewer.onViewerCmd(116);
        assertEquals(1, chapterCalls[1]);

        // The third page's start, which is neither the chapter's start nor its end.
        long pos = starts.get(2);
        viewer.jumpToBm(new Bookmark((String) doc.getFilePath(), pos, 0f, null));
        String third = pageText(viewer);
        // Saving before exit is what lets the second open() come back at pos.
        viewer.saveReadPos(true);
        viewer.exit(true);
        assertFalse(viewer.isOpen());

        ReaderViewFrame reopenedFrame = open();
        AndroidKJViewer again = reopenedFrame.getKJViewer();
        assertEquals(pos, again.getTxtPos());
        assertTrue(drawn(reopenedFrame).contains(third));

        // Opening with true places the viewer at the chapter's end.
        assertTrue(again.openFile(BOOK, CHAPTER, true));
        assertTrue(again.isEof());
    }
}
