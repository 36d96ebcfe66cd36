/*
 * Drives FindPasswordActivity through its widgets against a fresh LocalServer in each test, using
 * MainLooper.waitUntil to wait for server or UI state instead of fixed delays. The full path
 * requests a code, checks it and sets a new password. It then checks the server record, the saved
 * token, the login type, the broadcasts and the started MainActivity. The other tests cover a
 * wrong code and a phone the server does not know.
 */
package com.free.hot.novel.newversion.activity;

import static com.free.hot.novel.newversion.activity.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.server.LocalServer;
import com.free.hot.server.Users;
import com.zh.base.account.TokenManager;
import com.zh.base.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;

/**
 * Finding the password through FindPasswordActivity, SmsVerifyManager and AccountClient, with the
 * local server: the SMS code, its check, the new password and the login that follows, which a
 * connectivity change on the main screen keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    private static final String PHONE = "13900000002";

    private LocalServer server;
    private Application app;
    private FindPasswordActivity screen;

    @Before
    public void setUp() {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        // Paired with closeScreensAndSettle in tearDown.
        MainLooper.recordScreens();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().visible().get();
    }

    @After
    public void tearDown() {
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    @Test
    public void smsCodeThenNewPasswordLogsInOnMainScreen() {
        // The user exists only on the server, with the phone and an old password that the flow
        // replaces.
        Users.User user = server.users().create();
        user.phone = PHONE;
        user.password = "old-password";
        requestCode(PHONE);
        // The request is asynchronous; it counts as handled once the server holds a code for the
        // phone.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        Button getCode = screen.findViewById(R.id.get_auth_code_btn);
        assertFalse(getCode.isEnabled());
        // After a code is sent, the button is disabled and shows the first value of its countdown.
        assertEquals("60s", getCode.getText().toString());

        type(R.id.et_auth_code, server.lastSmsCode(PHONE));
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(() -> screen.findViewById(R.id.new_password_ll).getVisibility() == View.VISIBLE);
        // A passed check swaps the first form for the new-password form.
        assertEquals(View.GONE, screen.findViewById(R.id.first_rl).getVisibility());

        type(R.id.new_password_et, "new-password");
        screen.findViewById(R.id.ok_btn_new).performClick();
        // Waits for both the MainActivity start and this screen finishing.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null && screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The server record is the same object the test holds, so the reset shows on it directly.
        assertEquals("new-password", user.password);
        assertEquals(user, server.users().byToken(TokenManager.getInstance().getToken()));
        // The login that follows the reset saves the login type "ul".
        assertEquals("ul", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
        // The flow broadcasts exit actions aimed at the splash and login screens.
        assertTrue(sent("action.exit.splash") && sent("action.exit.login"));

        // The main screen's connectivity receiver keeps the reset account signed in.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A connectivity change is broadcast while MainActivity is alive; its receiver may make
        // account requests.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Dispatcher calls = HttpManager.getInstance().getOkHttpClient().dispatcher();
        // Waits until the app's OkHttp dispatcher has no running or queued calls, so any request
        // the broadcast started has finished before the token is checked.
        waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals(user, server.users().byToken(TokenManager.getInstance().getToken()));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        server.users().create().phone = PHONE;
        requestCode(PHONE);
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        // Picks a code that is sure to differ from the real one.
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(R.id.et_auth_code, wrong);
        screen.findViewById(R.id.ok_btn).performClick();
        // The refusal shows the server's wrong-code message as a toast.
        waitUntil(() -> "验证码输入错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.new_password_ll).getVisibility());
    }

    @Test
    public void unknownPhoneGetsNoCodeAndTheButtonComesBack() {
        // No user is created here, so the server does not know the phone.
        requestCode(PHONE);
        waitUntil(() -> "该手机号未注册！".equals(ShadowToast.getTextOfLatestToast()));
        Button getCode = screen.findViewById(R.id.get_auth_code_btn);
        assertTrue(getCode.isEnabled());
        // The button is enabled again with its original label, since no countdown started.
        assertEquals(app.getString(R.string.sign_get_auth_word), getCode.getText().toString());
        // The server recorded no code for the phone.
        assertNull(server.lastSmsCode(PHONE));
    }

    private void requestCode(String phone) {
        type(R.id.phone_number_et, phone);
        screen.findViewById(R.id.get_auth_code_btn).performClick();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private boolean sent(String action) {
        // Looks through the broadcasts the application sent during the test, matching on action
        // only.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
