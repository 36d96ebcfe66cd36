/*
 * Checks the networking and preference layer the screens share. A JDK HttpServer on a free
 * loopback port answers every path with whatever the reply field holds, and app.server points the
 * app at it. request() sends the hot-search request and then alternates sleeping with idling the
 * main looper until a callback writes its payload and thread into result. The last test checks
 * that SpUtil and PrefsManager read and write one store.
 */
package com.free.hot.novel.newversion.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.util.SpUtil;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.sun.net.httpserver.HttpServer;
import com.zh.base.util.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The shared base the screens stand on: requests built from the URL classes reach the server that
 * the app.server setting names and answer on the main thread; one preference store under its
 * several names.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    private String reply;
    /**
     * Slot 0 holds the JSON payload or the marker "failure"; slot 1 holds the thread the callback
     * ran on.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the property is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler reads reply on every exchange, so each test sets it before calling
            // request.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("app.server");
    }

    private void request() throws InterruptedException {
        new ApiRequest().setUrl(ApiUrls.getHotSearch()).send(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                result[0] = data;
                result[1] = Thread.currentThread();
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
                result[1] = Thread.currentThread();
            }
        });
        // Polls up to 250 times at 20 ms, about 5 s. Idling is needed because the callback is
        // posted to the main looper, which Robolectric runs only when idled; if time runs out,
        // result[0] stays null and the assertions fail.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void replyComesBackOnTheMainThread() throws Exception {
        reply = "{\"st\":1,\"dt\":[{\"bn\":\"斗破苍穹\"}]}";
        request();
        assertEquals("斗破苍穹", ((JSONObject) result[0]).getJSONArray("dt").getJSONObject(0).getString("bn"));
        assertSame(Looper.getMainLooper().getThread(), result[1]);
    }

    @Test
    public void errorStatusIsAFailure() throws Exception {
        // HTTP 200 with st 0 still goes to onFailure; the status inside the body decides.
        reply = "{\"st\":0,\"em\":\"error\"}";
        request();
        assertEquals("failure", result[0]);
        assertSame(Looper.getMainLooper().getThread(), result[1]);
    }

    @Test
    public void preferenceWrittenUnderOneNameIsReadUnderAnother() {
        // The key is absent at the start, so the later read proves a write made under the other
        // helper.
        assertNull(PrefsManager.getInstance().getString("LOGIN_TYPE", null));
        SpUtil.getInstance().put("FIST_INTO_MAINACTIVITY", true);
        PrefsManager.getInstance().putString("LOGIN_TYPE", "ul");
        assertEquals(true, PrefsManager.getInstance().getBoolean("FIST_INTO_MAINACTIVITY", false));
        assertEquals("ul", SpUtil.getInstance().get("LOGIN_TYPE", ""));
    }
}
