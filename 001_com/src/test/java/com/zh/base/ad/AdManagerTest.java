/*
 * Starts a local server for each test, points the app at it through the app.server system
 * property, and drives the ad manager from a Robolectric activity. Each callback appends its value
 * to the shared answers list. await waits on that list while running the main looper, so callbacks
 * posted to the main thread get delivered. tearDown stops the server and clears the property so
 * the next test starts clean.
 */
package com.zh.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.NativeAdCallback;
import com.free.hot.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad layer against the local server: a place config lists own and sdk entries, an sdk entry's
 * ad comes from the SDK, and a failed request reaches the failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private LocalServer server;
    private Activity activity;
    /**
     * Holds every callback's value in arrival order, so assertions index it by call order: entry 0
     * is the first answer and entry 1 the second.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("app.server");
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s in all, and idles the main looper each
     * round because Robolectric holds posted callbacks until the looper is idled. It then asserts
     * the exact count, so an extra callback fails the test as well as a missing one.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 250 && answers.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void placesGiveOwnAndSdkEntriesAndTheSdkGivesItsAd() throws InterruptedException {
        // The book-city modules' callback name.
        AdManager.getInstance(activity).requestAdConfig("2000", "5000", new AdListener() {
            @Override
            public void onConfigLoaded(List<AdResult> list) {
                answers.add(list);
            }
        });
        await(1);
        @SuppressWarnings("unchecked")
        List<AdResult> ads = (List<AdResult>) answers.get(0);
        assertEquals(2, ads.size());
        assertEquals("own", ads.get(0).getSource());
        assertEquals("新书推荐", ads.get(0).getTitle());
        assertEquals(1002L, ads.get(0).getBookId());
        assertEquals(22, ads.get(0).getJumpType());
        assertEquals("sdk", ads.get(1).getType());

        AdManager.getInstance(activity).loadDefaultNativeAd(activity, new NativeAdCallback() {
            @Override
            public void onAdLoaded(List<AdData> data) {
                answers.add(data);
            }

            @Override
            public void onAdFailed() {
                answers.add("failed");
            }
        });
        await(2);
        @SuppressWarnings("unchecked")
        List<AdData> data = (List<AdData>) answers.get(1);
        assertEquals(2, data.size());
        assertEquals("听书上线", data.get(0).getTitle());
        // The image URL starts with the local server's address, so the image is served from the
        // same test server.
        assertTrue(data.get(0).getImageUrl().startsWith(server.url()));
    }

    @Test
    public void aFailedRequestReachesTheFailureCallback() throws InterruptedException {
        // A server without the ad paths: every request gets a 404.
        System.setProperty("app.server", server.url("/gone"));
        // The reader's callback names.
        AdManager.getInstance().requestAds(activity, "6000", "6001", new AdConfigCallback() {
            @Override
            public void onSuccess(List<AdInfo> ads) {
                answers.add(ads);
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        });
        await(1);
        // The failure callback adds this marker string instead of a list.
        assertEquals("failed", answers.get(0));
    }
}
