/*
 * Drives SplashActivity and LoginActivity against a LocalServer, whose routes a test can replace
 * through server.route to return errors or custom replies. The prefs written by laterLaunch and
 * loggedInLaterLaunch choose the path the splash takes. assertStarts polls for the next started
 * activity and consumes it, so a later assertNull on getNextStartedActivity proves that nothing
 * else started. Tests that depend on delays move the looper clock with idleFor, which waitUntil
 * never does.
 */
package com.free.hot.novel.newversion.activity;

import static com.free.hot.novel.newversion.activity.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.ads.AdResult;
import com.free.hot.novel.R;
import com.free.hot.server.LocalServer;
import com.free.hot.server.Users;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;
import com.zh.base.account.TokenManager;
import com.zh.base.event.LoginFinishEvent;
import com.zh.base.util.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Start-up and login through SplashActivity, LoginActivity and ThirdLoginManager, with the
 * local server as the app's server: the first-launch guide and its buttons, the later launches
 * (offline, before the main screen, stored token, auto-login by the stored type), the splash ad,
 * the login screen's rows, and the QQ sign-in result.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret1";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // No screen is built here; each test sets its prefs and routes before building a screen,
        // because screens act on them as soon as they are set up.
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    // ── First launch ────────────────────────────────────────────────

    @Test
    public void firstLaunchShowsGuideAndSwipingPastItLogsInByDevice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        ViewPager pager = splash.findViewById(R.id.nva_splash_first_layout);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Four guide pages, indexed 0 to 3.
        assertEquals(4, pager.getAdapter().getCount());
        // The read uses true as its default, so false shows that the splash cleared the flag while
        // it was showing the guide.
        assertFalse(PrefsManager.getInstance().get("FIST_INTO_APP", true));

        // Jumps to the last page without animation and drags 200 px to the left; there is no page
        // after index 3, so this is an overscroll at the end.
        pager.setCurrentItem(3, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();

        assertStarts(MainActivity.class);
        // Login type dl and a non-empty token show that the login ran before the main screen
        // opened.
        assertEquals("dl", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
        assertFalse(TokenManager.getInstance().getToken().isEmpty());
    }

    @Test
    public void guideButtonsOpenLoginSignUpAndThirdPartyLogins() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        ((ViewPager) splash.findViewById(R.id.nva_splash_first_layout)).setCurrentItem(3, false);
        // Each assertStarts consumes one started intent, so the clicks are checked one at a time
        // and in order.
        splash.findViewById(R.id.login_qq).performClick();
        assertStarts(LoginActivity.class);
        splash.findViewById(R.id.login_tv).performClick();
        assertStarts(LoginActivity.class);
        splash.findViewById(R.id.sign_tv).performClick();
        assertStarts(SignInActivity.class);
        splash.findViewById(R.id.login_wechat).performClick();
        // The login_wechat click only shows a toast and starts nothing, so the next assertStarts
        // belongs to login_sina.
        assertEquals(app.getString(R.string.login_no_wechat), ShadowToast.getTextOfLatestToast());

        splash.findViewById(R.id.login_sina).performClick();
        assertStarts(MainActivity.class);
        // The id stored under THIRD_ID must match a user that the server created for it.
        String weiboUid = PrefsManager.getInstance().getString("THIRD_ID", "");
        assertEquals("tl", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
        assertNotNull(server.users().find(u -> weiboUid.equals(u.thirdId)));
        // A later guide signs in through its own screen, not the finished one.
        PrefsManager.getInstance().put("FIST_INTO_APP", true);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        ((ViewPager) later.findViewById(R.id.nva_splash_first_layout)).setCurrentItem(3, false);
        later.findViewById(R.id.login_sina).performClick();
        assertStarts(MainActivity.class);
        assertTrue(later.isFinishing());

        // The first splash still answers clicks after the later splash has finished.
        splash.findViewById(R.id.login_hang_out).performClick();
        assertStarts(MainActivity.class);

        // With no active network, both rows show not_network and start nothing.
        goOffline();
        splash.findViewById(R.id.login_wechat).performClick();
        assertEquals(app.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next assertion passes only if sign_tv showed its own
        // toast.
        ShadowToast.reset();
        splash.findViewById(R.id.sign_tv).performClick();
        assertEquals(app.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ── Later launches ──────────────────────────────────────────────

    @Test
    public void offlineLaterLaunchOpensMainScreenAfterThreeSeconds() {
        PrefsManager.getInstance().put("FIST_INTO_APP", false);
        goOffline();
        Robolectric.buildActivity(SplashActivity.class).setup().visible();
        // After 2.9 s of looper time nothing has started, and after 3.1 s the main screen has, so
        // the offline delay lies between those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertStarts(MainActivity.class);
    }

    @Test
    public void launchBeforeMainScreenWasReachedOpensLogin() {
        PrefsManager.getInstance().put("FIST_INTO_APP", false);
        // With FIST_INTO_APP false and FIST_INTO_MAINACTIVITY never set, the splash starts the
        // login screen and finishes itself, even though it is not made visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarts(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedPhoneUserIsLoggedInAgainThenMainScreen() {
        Users.User user = phoneUser();
        laterLaunch("ul", PHONE, PASSWORD);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        ViewGroup container = splash.findViewById(R.id.nva_splash_layout);
        // Three children in the splash layout mean the ad and its skip view are shown (child 2 is
        // the skip text in the ad test). A non-empty token means the stored phone and password
        // logged in again.
        waitUntil(() -> !TokenManager.getInstance().getToken().isEmpty() && container.getChildCount() == 3);
        assertEquals(user, server.users().byToken(TokenManager.getInstance().getToken()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // waitUntil never moves the looper clock, so it is advancing the clock by 3000 ms that
        // lets the main screen start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertStarts(MainActivity.class);
    }

    @Test
    public void failedAutoLoginOpensLoginScreen() {
        phoneUser();
        laterLaunch("ul", PHONE, "wrong-password");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        assertStarts(LoginActivity.class);
        assertEquals("登录失败！请重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedDeviceAutoLoginStillOpensMainScreen() {
        // Replaces the login route with an error reply, so the dl auto-login fails on the server
        // side.
        server.route("/account/login", request -> LocalServer.error("服务器维护中"));
        laterLaunch("dl", "", "");
        Robolectric.buildActivity(SplashActivity.class).setup().visible();
        // Unlike the failed ul login in the test above, a failed dl login still opens the main
        // screen, with a warning toast.
        assertStarts(MainActivity.class);
        assertEquals("网络请求异常！部分功能暂不可用！", ShadowToast.getTextOfLatestToast());
    }

    // ── Splash ad ───────────────────────────────────────────────────

    @Test
    public void ownSplashAdShowsImageAndSkipCountdownAndItsTapOpensMainWithTheAd() {
        loggedInLaterLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        ViewGroup container = splash.findViewById(R.id.nva_splash_layout);
        ImageView logo = splash.findViewById(R.id.img_logo);
        // Waits for both the skip view and the logo's image, which is a BitmapDrawable once the ad
        // image has loaded.
        waitUntil(() -> container.getChildCount() == 3 && logo.getDrawable() instanceof BitmapDrawable);
        TextView skip = (TextView) container.getChildAt(2);
        // the 6 s countdown: 6 or 5 seconds left, by when its first tick ran
        assertTrue(skip.getText().toString().matches("跳过 [56]"));

        logo.performClick();
        Intent main = assertStarts(MainActivity.class);
        // The main screen receives the tapped ad as a serializable extra under actionType.
        AdResult ad = (AdResult) main.getSerializableExtra("actionType");
        assertEquals("own", ad.getType());
        assertTrue(ad.getImageUrl().endsWith("/img/ad-splash.png"));
    }

    @Test
    public void sdkSplashAdShowsThroughTheAdSdkThenMainScreen() {
        // Serves an ad config of type sdk in place of the server's default own ad.
        server.route("/ad/config", request -> LocalServer.ok(
                LocalServer.gson().fromJson("[{\"id\":9,\"pid\":1000,\"type\":\"sdk\",\"ct\":20}]", JsonArray.class)));
        loggedInLaterLaunch();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        ViewGroup container = splash.findViewById(R.id.nva_splash_layout);
        waitUntil(() -> container.getChildCount() == 3);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing has started while the clock stood still; 5000 ms of looper time takes the splash
        // on to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertStarts(MainActivity.class);
    }

    @Test
    public void adConfigFailureGoesOnToMainScreen() {
        // When the config request fails, the main screen still opens, with no ad shown first.
        server.route("/ad/config", request -> LocalServer.error("no config"));
        loggedInLaterLaunch();
        Robolectric.buildActivity(SplashActivity.class).setup().visible();
        assertStarts(MainActivity.class);
    }

    // ── Login screen ────────────────────────────────────────────────

    @Test
    public void phoneAndPasswordLoginOpensMainAndClosesSplash() {
        Users.User user = phoneUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        enter(login, PHONE, PASSWORD);
        assertStarts(MainActivity.class);
        // The start is seen before the finish, and waitUntil covers a finish that arrives in a
        // later task.
        waitUntil(login::isFinishing);
        assertEquals(user, server.users().byToken(TokenManager.getInstance().getToken()));
        assertEquals(PASSWORD, PrefsManager.getInstance().getString("PASSWORD", ""));
        assertEquals("ul", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
        assertTrue(broadcastSent("action.exit.splash"));
    }

    @Test
    public void wrongPasswordShowsServerError() {
        phoneUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        enter(login, PHONE, "wrong-password");
        waitUntil(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        // Each bad input is refused with a toast right away, so no waiting is needed: a five-digit
        // phone, a password with a space, and a 19-character password.
        enter(login, "12345", PASSWORD);
        assertEquals("请输入正确信息！", ShadowToast.getTextOfLatestToast());
        enter(login, PHONE, "12 34");
        assertEquals(app.getString(R.string.sign_input_current_password), ShadowToast.getTextOfLatestToast());
        enter(login, PHONE, "1234567890123456789");
        assertEquals(app.getString(R.string.sign_input_current_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRowsDeviceWeChatWeiboSignUpAndForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        login.findViewById(R.id.quick_sign_tv).performClick();
        assertStarts(SignInActivity.class);
        login.findViewById(R.id.forget_password_tv).performClick();
        assertStarts(FindPasswordActivity.class);
        login.findViewById(R.id.login_weixin_rl).performClick();
        assertEquals(app.getString(R.string.login_no_wechat), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.login_weibo_rl).performClick();
        assertStarts(MainActivity.class);
        assertEquals("tl", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
        String weiboUid = PrefsManager.getInstance().getString("THIRD_ID", "");
        assertEquals(server.users().find(u -> weiboUid.equals(u.thirdId)),
                server.users().byToken(TokenManager.getInstance().getToken()));

        // Each row that opens the main screen is tried on a fresh login screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        login.findViewById(R.id.login_qq_rl).performClick();
        assertStarts(MainActivity.class);
        // The login_qq_rl row logs in with type dl, not through a third-party id.
        assertEquals("dl", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));

        login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        goOffline();
        login.findViewById(R.id.login_weixin_rl).performClick();
        assertEquals(app.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
        // When offline, login_qq_rl still opens the main screen, while login_weixin_rl shows
        // not_network.
        login.findViewById(R.id.login_qq_rl).performClick();
        assertStarts(MainActivity.class);
    }

    @Test
    public void loginScreenClosesOnExitBroadcastAndLoginFinishEvent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        app.sendBroadcast(new Intent("action.exit.login"));
        // The broadcast reaches receivers through the main looper, so the looper must idle before
        // the check.
        idle();
        assertTrue(login.isFinishing());
        login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        EventBus.getDefault().post(new LoginFinishEvent());
        // There is no idle between post and the check, so the screen must finish during post
        // itself.
        assertTrue(login.isFinishing());
    }

    // ── QQ sign-in result ───────────────────────────────────────────

    @Test
    public void qqSignInResultReachesTheQqListenerAndAsksForTheUserInfo() {
        AtomicReference<String> asked = new AtomicReference<>();
        server.route("/user/get_user_info", request -> {
            // Records the openid and access_token parameters the app sends, so the test can wait
            // on them and then check them.
            asked.set(request.param("openid") + "/" + request.param("access_token"));
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", 0);
            reply.addProperty("nickname", "QQ用户");
            return reply;
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        Intent result = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"openid\":\"OPENID42\",\"access_token\":\"QQTOKEN\",\"expires_in\":\"7776000\"}");
        // Calls onActivityResult directly with a KEY_RESPONSE that holds openid, access_token and
        // expires_in.
        splash.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, result);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // The user-info request runs in the background after the success toast, so the test waits
        // for the route to be hit.
        waitUntil(() -> asked.get() != null);
        assertEquals("OPENID42/QQTOKEN", asked.get());

        // A cancelled result and a result carrying an error code each show their own toast.
        splash.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        splash.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6).putExtra(Tencent.KEY_ERROR_MSG, "denied"));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    // ── helpers ─────────────────────────────────────────────────────

    private Users.User phoneUser() {
        // Fills in the user that create returned, setting its fields directly.
        Users.User user = server.users().create();
        user.phone = PHONE;
        user.password = PASSWORD;
        return user;
    }

    /** Prefs of a later launch after the main screen was reached, to log in by type. */
    private static void laterLaunch(String loginType, String userName, String password) {
        // FIST_INTO_APP false skips the guide, and FIST_INTO_MAINACTIVITY true sends the splash to
        // the auto-login chosen by LOGIN_TYPE instead of to the login screen.
        PrefsManager.getInstance().put("FIST_INTO_APP", false);
        PrefsManager.getInstance().put("FIST_INTO_MAINACTIVITY", true);
        PrefsManager.getInstance().put("LOGIN_TYPE", loginType);
        PrefsManager.getInstance().put("USER_NAME", userName);
        PrefsManager.getInstance().put("PASSWORD", password);
    }

    /** A later launch with a stored token. */
    private static void loggedInLaterLaunch() {
        laterLaunch("dl", "", "");
        // Login type dl combined with a saved token takes the splash to the ad path used by the ad
        // tests.
        TokenManager.getInstance().saveToken("stored-token");
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app's network checks see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void enter(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.input_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.input_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private boolean broadcastSent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The next Activity started (waiting up to 5 s for callbacks), which must be of type. */
    private Intent assertStarts(Class<? extends Activity> type) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so the polled intent is kept in
        // next, and each call consumes exactly one start. The poll fails after about 5 s.
        waitUntil(() -> {
            next.set(shadowOf(app).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(type.getName(), next.get().getComponent().getClassName());
        return next.get();
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
