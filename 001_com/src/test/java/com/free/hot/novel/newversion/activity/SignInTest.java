/*
 * Drives sign-up on SignInActivity against a LocalServer. Each test types a phone number, waits
 * for the SMS code the server stored, submits the form and then checks the server's users, the
 * token and the prefs. tearDown closes the screens and waits for their work before it stops the
 * server.
 */
package com.free.hot.novel.newversion.activity;

import static com.free.hot.novel.newversion.activity.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.free.hot.novel.R;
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

/**
 * Signing up through SignInActivity, SmsVerifyManager and AccountClient, with the local server: a
 * phone account with a password, logged in on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "13700000003";

    private LocalServer server;
    private Application app;
    private SignInActivity screen;

    @Before
    public void setUp() {
        // The server starts and the app.server property is set before recordScreens and before the
        // screen is built, so tearDown can close that screen.
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
        MainLooper.recordScreens();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
    }

    @After
    public void tearDown() {
        // Runs before server.stop so that requests the screen still has pending are answered by
        // this server.
        MainLooper.closeScreensAndSettle();
        server.stop();
        System.clearProperty("app.server");
    }

    @Test
    public void signUpMakesAPhoneAccountAndLogsIn() {
        requestCode(PHONE);
        // The code request is asynchronous; without this wait, lastSmsCode could still be null
        // when its value is typed.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        type(R.id.et_auth_code, server.lastSmsCode(PHONE));
        type(R.id.new_password_et, "secret7");
        screen.findViewById(R.id.ok_btn).performClick();

        // The asserts after this rely on the screen having finished, which happens only after the
        // sign-up call completes.
        waitUntil(() -> screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Users.User user = server.users().find(u -> PHONE.equals(u.phone));
        assertNotNull(user);
        assertEquals("secret7", user.password);
        // The token the app saved must map to the newly created user on the server.
        assertEquals(user, server.users().byToken(TokenManager.getInstance().getToken()));
        assertEquals("ul", PrefsManager.getInstance().getString("LOGIN_TYPE", ""));
        assertEquals(user.name, PrefsManager.getInstance().getString("USER_NAME", ""));
        assertEquals("secret7", PrefsManager.getInstance().getString("PASSWORD", ""));
        assertTrue(sent("action.exit.splash") && sent("action.exit.login"));
    }

    @Test
    public void wrongSmsCodeMakesNoAccount() {
        requestCode(PHONE);
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        // Picks a code that must differ from the real one: if the server sent 000000 it types
        // 111111, otherwise it types 000000.
        type(R.id.et_auth_code, server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000");
        type(R.id.new_password_et, "secret7");
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(() -> "验证码输入错误！".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused code the button is enabled again, and no user exists for the phone.
        assertTrue(screen.findViewById(R.id.ok_btn).isEnabled());
        assertNull(server.users().find(u -> PHONE.equals(u.phone)));
    }

    @Test
    public void registeredPhoneGetsNoCode() {
        // Registers the phone on the server beforehand, so the later code request is refused.
        server.users().create().phone = PHONE;
        requestCode(PHONE);
        waitUntil(() -> "该手机号已经注册！".equals(ShadowToast.getTextOfLatestToast()));
        // The server never stored a code for the phone, so none was sent.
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
        // Scans every broadcast the app has sent during the test, not only the latest one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
