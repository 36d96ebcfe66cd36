/*
 * Runs SourceFacade's singleton against a local HTTP server that serves fixed HTML pages. The
 * tests check that a chapter list page becomes BookEntry objects with absolute URLs, and that a
 * downloaded chapter comes back as text and is written where ReaderPaths finds it. Each test
 * starts a call with listener(), which stores the outcome in the one-slot result array. await()
 * then polls that slot while running the main looper, so callbacks posted there are delivered.
 * Every failure arrives as the string "failure".
 */
package com.zh.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalratec.app.download.ChapterFileUtils;
import com.zh.base.manager.ResultListener;
import com.zh.base.module.BookEntry;
import com.zh.base.readermodule.ReaderPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The scraped-site source: a chapter list page is parsed into entries, and a chapter page is
 * written into the reader's storage, where the chapter loader finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceFacadeTest {
    private HttpServer server;
    private String base;
    /**
     * Shared by listener() and await(), where null means no answer yet, so a test must reset it to
     * null before making a second call.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page("/book/12/", "<div class='novel_list'><dl><dd><a href='1.html'>第一章 开始</a></dd>"
                + "<dd><a href='2.html'>第二章 继续</a></dd></dl></div>");
        // The first test expects the returned text to end at 棉花糖, keeping the non-breaking spaces,
        // while the stored file must not contain 棉花糖.
        page("/book/12/1.html", "<div class='content'>第一段 \u00a0\u00a0\u00a0\u00a0第二段 棉花糖"
                + "下载本书最新的txt电子书请点击这里</div>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void page(String path, final String html) {
        server.createContext(path, exchange -> {
            byte[] body = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            // HttpServer matches contexts by path prefix, so a request for an unregistered
            // /book/12/9.html reaches the /book/12/ handler; this exact-path check turns that into
            // a 404, still with a body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals(path) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private Object await() throws InterruptedException {
        // 200 rounds of 20 ms give roughly four seconds; if nothing arrives, null is returned and
        // the caller's assertions fail.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private ResultListener listener() {
        return new ResultListener() {
            @Override
            public void onResult(Object o) {
                result[0] = o;
            }

            @Override
            public void onFailure(String msg) {
                // The message is dropped, so tests can only tell that some failure happened.
                result[0] = "failure";
            }
        };
    }

    @Test
    public void chapterListThenChapterIsStoredForTheReader() throws Exception {
        SourceFacade.getInstance().getChapterList(7L, base + "/book/12/", listener());
        @SuppressWarnings("unchecked")
        List<BookEntry> chapters = (List<BookEntry>) await();
        assertEquals(2, chapters.size());
        assertEquals("第二章 继续", chapters.get(1).title);
        // The relative href 1.html is expected to resolve against the list page's URL.
        assertEquals(base + "/book/12/1.html", chapters.get(0).url);

        result[0] = null;
        SourceFacade.getInstance().downloadChapter(chapters.get(0), listener());
        assertEquals("第一段 \u00a0\u00a0\u00a0\u00a0第二段 棉花糖", await());

        // The file is looked up by the book key 7 passed to getChapterList and index 1 for the
        // first entry.
        String path = ReaderPaths.getInstance().getExistingTxtPath(7L, 1);
        assertNotNull(path);
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        assertTrue(text.contains("第一段") && text.contains("第二段") && !text.contains("棉花糖"));
        assertTrue(ChapterFileUtils.isValidFile(path));
    }

    @Test
    public void aPageWithoutAChapterListIsAFailure() throws Exception {
        // The page is registered on the running server; it has no novel_list element to parse.
        page("/book/13/", "<div>维护中</div>");
        SourceFacade.getInstance().getChapterList(9L, base + "/book/13/", listener());
        assertEquals("failure", await());
    }

    @Test
    public void missingPageIsReportedAsFailure() throws Exception {
        BookEntry entry = new BookEntry();
        entry.timestamp = 8L;
        entry.index = 3;
        entry.url = base + "/book/12/9.html";
        SourceFacade.getInstance().downloadChapter(entry, listener());
        assertEquals("failure", await());
        // A failed download must leave no chapter file behind.
        assertEquals(null, ReaderPaths.getInstance().getExistingTxtPath(8L, 3));
    }
}
