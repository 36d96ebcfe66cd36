/*
 * Drives AccountClient and SmsVerifyManager against a LocalServer started fresh for each test,
 * reached through the app.server system property. Each callback records a short answer string in a
 * shared list. next() pumps the Robolectric main looper until an answer arrives, so each test
 * reads outcomes in the order it made its calls. Every step waits for the previous answer before
 * the next request goes out.
 */
package com.free.hot.accountsystem.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.free.hot.accountsystem.callback.AuthCodeCallback;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.login.SmsVerifyManager;
import com.free.hot.server.AccountHandlers;
import com.free.hot.server.LocalServer;
import com.free.hot.server.Reply;
import com.free.hot.server.Users;
import com.zh.base.account.TokenManager;
import com.zh.base.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accounts end to end: the app's AccountClient and SmsVerifyManager against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountClientTest {
    private static final String PHONE = "13800138000";

    /**
     * Synchronized because callbacks may add answers from threads other than the test thread.
     * next() removes from the front, so answers are consumed first in, first out.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private LocalServer server;
    private Context context;
    private AccountClient client;

    @Before
    public void setUp() {
        server = LocalServer.start();
        // Points the app at this test's server; tearDown clears the property again.
        System.setProperty("app.server", server.url());
        // AccountConstants fixes the SMS URLs when first loaded, maybe for an earlier server.
        AccountConstants.SMS_URL = server.url("/hotnovel/account/sms/");
        AccountConstants.SMS_VALIDATE_URL = server.url("/hotnovel/account/sms/validate");
        context = RuntimeEnvironment.getApplication();
        client = AccountClient.getInstance(context);
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so no test sees another test's users or SMS
        // codes.
        server.stop();
        System.clearProperty("app.server");
    }

    private LoginCallback loginAnswer() {
        return new LoginCallback() {
            @Override
            public void onSuccess() {
                answers.add("ok");
            }

            @Override
            public void onError(String msg) {
                // The message is appended after "error ", so an empty message yields exactly
                // "error ", as one test expects.
                answers.add("error " + msg);
            }

            @Override
            public void onRelogin() {
                answers.add("relogin");
            }
        };
    }

    private AuthCodeCallback smsAnswer() {
        return new AuthCodeCallback() {
            @Override
            public void onSuccess() {
                answers.add("ok");
            }

            @Override
            public void onFailure(String msg) {
                answers.add("error " + msg);
            }
        };
    }

    /** The next callback's answer, waiting up to 5 s. */
    private String next() throws InterruptedException {
        // 250 rounds of 20 ms give the limit. Idling the main looper on each round runs the
        // callbacks posted to it.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout returns a marker instead of throwing, so the failing assertEquals shows "no
        // answer" as the actual value.
        return answers.isEmpty() ? "no answer" : answers.remove(0);
    }

    @Test
    public void deviceLoginCreatesUserAndSavesToken() throws Exception {
        // A device (IMEI) login with empty credentials.
        client.login(LoginType.LOGIN_IMEI.getValue(), "", "", "", loginAnswer());
        assertEquals("ok", next());
        // The token the client saved must belong to a user the server knows, and the saved user
        // name must be that user's name.
        Users.User user = server.users().byToken(TokenManager.getInstance().getToken());
        assertNotNull(user);
        assertEquals(user.name, TokenManager.getInstance().getUserName());
    }

    @Test
    public void phoneLoginWithWrongPasswordIsRefused() throws Exception {
        // A device account binds the phone and sets a password.
        client.login(LoginType.LOGIN_IMEI.getValue(), "", "", "", loginAnswer());
        assertEquals("ok", next());
        // A REGISTER code for the phone. The server keeps it, so lastSmsCode can read it back for
        // bindPhone.
        SmsVerifyManager.getInstance(context).fetchVerifyCode(PHONE, VerifyType.REGISTER.getValue(), smsAnswer());
        assertEquals("ok", next());
        client.bindPhone(PHONE, server.lastSmsCode(PHONE), loginAnswer());
        assertEquals("ok", next());
        client.changePassword("", "secret", loginAnswer());
        assertEquals("ok", next());

        client.login(LoginType.LOGIN_ACCOUNT.getValue(), "", "wrong", PHONE, loginAnswer());
        // The server's refusal reaches onError, so the answer carries
        // AccountHandlers.WRONG_PASSWORD.
        assertEquals("error " + AccountHandlers.WRONG_PASSWORD, next());
        client.login(LoginType.LOGIN_ACCOUNT.getValue(), "", "secret", PHONE, loginAnswer());
        assertEquals("ok", next());
    }

    @Test
    public void aBindPhoneReplyThatIsNoJsonIsAnError() throws Exception {
        client.login(LoginType.LOGIN_IMEI.getValue(), "", "", "", loginAnswer());
        assertEquals("ok", next());
        // The bindphone route is replaced with a 502 HTML reply only after the login, so only the
        // bind request sees it.
        server.route("/account/bindphone", request -> new Reply(502, "text/html",
                "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8)));
        client.bindPhone(PHONE, "1234", loginAnswer());
        // A reply that is not JSON reaches onError with an empty message, hence "error " with
        // nothing after it.
        assertEquals("error ", next());
    }

    @Test
    public void smsCodeIsSentAndChecked() throws Exception {
        SmsVerifyManager sms = SmsVerifyManager.getInstance(context);
        sms.fetchVerifyCode(PHONE, VerifyType.REGISTER.getValue(), smsAnswer());
        assertEquals("ok", next());
        // A wrong code is refused with the server's wrong-code message.
        sms.submitVerifyCode(PHONE, "", "wrong", VerifyType.REGISTER.getValue(), smsAnswer());
        assertEquals("error 验证码输入错误！", next());
        sms.submitVerifyCode(PHONE, "", server.lastSmsCode(PHONE), VerifyType.REGISTER.getValue(), smsAnswer());
        assertEquals("ok", next());
        // A correct code leaves a non-empty SMS_TOKEN in the preferences.
        assertFalse(PrefsManager.getInstance().getString("SMS_TOKEN", "").isEmpty());
    }
}
