/*
 * Drives the user screens (the "me" page, profile, phone binding, password change, feedback and
 * settings) under Robolectric against a LocalServer started fresh for each test, which the app
 * reaches through the app.server system property. setUp logs in a device user and then looks up
 * that user's server-side record by the stored token. Tests can therefore seed fields on the
 * record before opening a screen and read them back afterwards to see what the app sent. The
 * helpers open an activity and idle the main looper, fetch a RecyclerView row by scrolling to it
 * first, and pop intents the application started. tearDown closes the recorded screens before the
 * server stops.
 */
package com.free.hot.novel.newversion.activity;

import static com.free.hot.novel.newversion.activity.MainLooper.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.os.android.ui.activity.OnlineUpdateActivity;
import com.free.hot.server.LocalServer;
import com.free.hot.server.UserHandlers;
import com.free.hot.server.Users;
import com.zh.base.account.TokenManager;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.util.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The user's pages ("me" page, profile, phone binding, password, feedback, settings) through the
 * app's own classes, with a device user logged in on the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    /**
     * Phone number used for binding; the server's last SMS code is looked up under this same
     * number.
     */
    private static final String PHONE = "13700000021";

    private LocalServer server;
    private Application app;
    /**
     * The server's own record of the logged-in user, shared by reference, so writes made by server
     * handlers are visible here and direct assignments seed what the screens load.
     */
    private Users.User user;

    @Before
    public void setUp() {
        server = LocalServer.start();
        // Set before the login below, so the AccountClient request already goes to this server.
        System.setProperty("app.server", server.url());
        // Called before any screen is opened, paired with closeScreensAndSettle in tearDown.
        MainLooper.recordScreens();
        app = RuntimeEnvironment.getApplication();
        // One-element array so the anonymous callback can flip a flag that the lambda passed to
        // waitUntil reads.
        final boolean[] loggedIn = {false};
        // Device login with empty string arguments; only onSuccess sets the flag, so an error or
        // relogin answer leaves it false and setUp keeps waiting.
        AccountClient.getInstance(app).login(LoginType.LOGIN_IMEI.getValue(), "", "", "", new LoginCallback() {
            @Override
            public void onSuccess() {
                loggedIn[0] = true;
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onRelogin() {
            }
        });
        waitUntil(() -> loggedIn[0]);
        // Resolves the record through the token the login just stored, so it is exactly the user
        // the app is acting as.
        user = server.users().byToken(TokenManager.getInstance().getToken());
    }

    @After
    public void tearDown() {
        // Screens of one test must not answer the events of the next (the event bus outlives them).
        MainLooper.closeScreensAndSettle();
        // Runs after the screens are closed, so no screen is still talking to a stopped server.
        server.stop();
        // Cleared so the address of this stopped server does not carry into the next test.
        System.clearProperty("app.server");
    }

    @Test
    public void mePageShowsTheUserAndOpensItsRows() throws Exception {
        // Seeded before the page opens, so the first profile load returns these values; sex "0" is
        // shown by the girl drawable asserted below.
        user.nickName = "读书人";
        user.sex = "0";
        // A cached chapter file; its disappearance is the sign that the cache-clearing row really
        // deleted files.
        File cached = new File(ReaderPaths.CHAPTER_DIR, ".1001/1.txt");
        cached.getParentFile().mkdirs();
        new FileWriter(cached).append("第一章").close();
        UserCenterActivity page = open(UserCenterActivity.class, new Intent());
        RecyclerView list = page.findViewById(R.id.user_center_list);
        // The header is filled from the server answer, so the test waits for the nickname before
        // checking the rest of the header.
        waitUntil(() -> "读书人".equals(text(row(list, 0), R.id.name_tv)));
        View header = row(list, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.sex_iv).getVisibility());
        assertEquals(R.drawable.btn_girl, shadowOf(((ImageView) header.findViewById(R.id.sex_iv)).getDrawable()).getCreatedFromResId());
        // The seeded user has no phone, so the phone text invites binding instead of showing a
        // number.
        assertEquals(app.getString(R.string.user_message_reading_bindphone), text(header, R.id.tel_tv));

        // Each click is followed at once by nextStarted, which consumes the intent queue in order;
        // skipping one would make the next assertion read the wrong intent.
        header.findViewById(R.id.tel_tv).performClick();
        assertEquals(BindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        header.performClick();
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Row positions on this page as used here: 0 header, 2 history, 3 cache, 4 feedback, 5
        // rating, 7 settings.
        row(list, 2).performClick();
        assertEquals(ReadHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(list, 4).performClick();
        Intent feedback = nextStarted();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback opened from this page carries the "setting" origin, unlike the "reader" origin
        // in feedbackFromTheReaderIsSent.
        assertEquals("setting", feedback.getStringExtra("from_activity"));
        row(list, 5).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        row(list, 7).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Confirming with btn_left shows the start toast at once, but the file is removed later,
        // hence the wait.
        row(list, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertEquals(app.getString(R.string.toast_setting_clean_start_cache), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !cached.exists());

        // The arrow in the header row closes the page itself rather than opening another screen.
        row(list, 0).findViewById(R.id.arrow_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void profileSavesNicknameSexAndAgeAndShowsTheServersAnswer() {
        UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.user_info_list);
        // Row 1 showing the account name marks that the profile answer has arrived. Profile row
        // positions used below: 0 avatar, 1 name, 2 nickname, 3 sex, 4 age, 5 phone, 7 logout
        // footer.
        waitUntil(() -> user.name.equals(text(row(list, 1), R.id.info_tv)));

        row(list, 2).findViewById(R.id.item_rl).performClick();
        // The input " 新 昵称 " is saved as "新昵称": every space is removed, inner ones included, not
        // just the ends.
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.input)).setText(" 新 昵称 ");
        nickname.findViewById(R.id.btn_left).performClick();
        waitUntil(() -> "新昵称".equals(user.nickName) && "新昵称".equals(text(row(list, 2), R.id.info_tv)));

        // Option index 1 sends sex "0", which the row then shows as "女".
        row(list, 3).findViewById(R.id.item_rl).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.option_list)).getChildAt(1).performClick();
        waitUntil(() -> "0".equals(user.sex) && "女".equals(text(row(list, 3), R.id.info_tv)));

        // Option index 2 sends age 31 and the row shows the dialog_age_over_28 label.
        row(list, 4).findViewById(R.id.item_rl).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.option_list)).getChildAt(2).performClick();
        waitUntil(() -> user.age == 31 && app.getString(R.string.dialog_age_over_28).equals(text(row(list, 4), R.id.info_tv)));
        // Later saves must not overwrite the fields saved earlier in the same screen.
        assertEquals("新昵称", user.nickName);
        assertEquals("0", user.sex);
    }

    @Test
    public void nicknameEmptyOrOverTwelveCharactersIsNotSent() {
        UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.user_info_list);
        typeNickname(list, "   ");
        assertEquals(app.getString(R.string.nickname_not_right), ShadowToast.getTextOfLatestToast());
        // Thirteen characters are rejected as too long.
        typeNickname(list, "一二三四五六七八九十一二三");
        assertEquals(app.getString(R.string.nickname_length_not_enough), ShadowToast.getTextOfLatestToast());
        // Thirteen characters with one space become twelve once the space is stripped, so length
        // is checked after stripping and this one is sent.
        typeNickname(list, "一二三四五六 七八九十一二");
        waitUntil(() -> "一二三四五六七八九十一二".equals(user.nickName));
    }

    @Test
    public void profileUploadsTheChosenAvatar() throws Exception {
        UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.user_info_list);
        // Avatar flow: the album choice starts an ACTION_PICK for result; the test then registers
        // bytes for a content URI and hands that URI back as the picked image.
        row(list, 0).findViewById(R.id.item_rl).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.head_album).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver answers openInputStream for this URI with these exact bytes,
        // standing in for the gallery.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The choice dialog closes once the upload finishes.
        waitUntil(() -> !choose.isShowing());

        // The uploaded image's URL ends up in the USER_IMG_URL preference; fetching it through the
        // app's own OkHttp client must return the same bytes.
        String avatar = PrefsManager.getInstance().getString("USER_IMG_URL", "");
        try (Response response = HttpManager.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(avatar).build()).execute()) {
            assertArrayEquals(image, response.body().bytes());
        }
    }

    @Test
    public void profileFooterLogsOut() {
        UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.user_info_list);
        waitUntil(() -> user.name.equals(text(row(list, 1), R.id.info_tv)));
        // Row 7 is the logout footer.
        row(list, 7).performClick();
        // Idle so work the logout posts to the main looper runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Logout leaves the token and the stored user name as empty strings, not null.
        assertEquals("", TokenManager.getInstance().getToken());
        assertEquals("", PrefsManager.getInstance().getString("USER_NAME", ""));
    }

    @Test
    public void reloginAnswerToAChangeLogsOutAndOpensLogin() {
        UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.user_info_list);
        waitUntil(() -> user.name.equals(text(row(list, 1), R.id.info_tv)));
        // Issuing a new token on the server makes the app's token stale, so the next change is
        // answered with a relogin.
        server.users().newToken(user);
        // Option index 0 of the sex dialog triggers that change request.
        row(list, 3).findViewById(R.id.item_rl).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.option_list)).getChildAt(0).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", TokenManager.getInstance().getToken());
        // The stale request is not applied: sex stays at the empty value a fresh device user
        // starts with.
        assertEquals("", user.sex);
    }

    @Test
    public void bindPhoneWithTheSmsCode() {
        BindPhoneActivity screen = open(BindPhoneActivity.class, new Intent());
        type(screen, R.id.phone_number_et, PHONE);
        screen.findViewById(R.id.get_auth_code_btn).performClick();
        // The code is issued by the server after the button's request, so the test waits and reads
        // it from there instead of assuming a value.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        type(screen, R.id.et_auth_code, server.lastSmsCode(PHONE));
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(PHONE, user.phone);
        assertEquals(PHONE, PrefsManager.getInstance().getString("PHONE_NUMBER", ""));
    }

    @Test
    public void bindPhoneWithAWrongCodeShowsTheErrorAndStays() {
        BindPhoneActivity screen = open(BindPhoneActivity.class, new Intent());
        type(screen, R.id.phone_number_et, PHONE);
        screen.findViewById(R.id.get_auth_code_btn).performClick();
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        // Chooses a six-digit code that is sure to differ from the one issued.
        type(screen, R.id.et_auth_code, server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(() -> "验证码输入错误！".equals(ShadowToast.getTextOfLatestToast()));
        // Idle after the toast so a delayed finish, if any were posted, would already show in
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Neither the server record nor the PHONE_NUMBER preference takes the number after a wrong
        // code.
        assertEquals("", user.phone);
        assertEquals("", PrefsManager.getInstance().getString("PHONE_NUMBER", ""));
    }

    @Test
    public void boundPhoneCountsAsBoundOnBothPages() {
        // Seeded before either page opens, so both load a user who already has a phone.
        user.phone = PHONE;
        UserCenterActivity page = open(UserCenterActivity.class, new Intent());
        RecyclerView centerList = page.findViewById(R.id.user_center_list);
        // On the "me" page a bound phone swaps the bind prompt for the edit icon.
        waitUntil(() -> row(centerList, 0).findViewById(R.id.edit_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(centerList, 0).findViewById(R.id.tel_tv).getVisibility());

        UserInfoActivity screen = open(UserInfoActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.user_info_list);
        assertEquals(PHONE, text(row(list, 5), R.id.info_tv));
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.red_dot).getVisibility());
        // Row 5 of the profile shows the number with no red dot; tapping it only toasts and starts
        // no screen.
        row(list, 5).findViewById(R.id.item_rl).performClick();
        assertEquals("您已经绑定了手机号码！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void changePassword() {
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, new Intent());
        // The old password field is left empty here.
        type(screen, R.id.new_password_et, "secret7");
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("secret7", user.password);
        // A successful change is stored both on the server and in the PASSWORD preference.
        assertEquals("secret7", PrefsManager.getInstance().getString("PASSWORD", ""));
    }

    @Test
    public void changePasswordShowsAWrongOldPassword() {
        // The server holds a different password, so the old password typed below does not match
        // it.
        user.password = "oldpass1";
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, new Intent());
        type(screen, R.id.old_password_et, "wrong11");
        type(screen, R.id.new_password_et, "secret7");
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("oldpass1", user.password);
    }

    @Test
    public void feedbackFromTheReaderIsSent() {
        // Extras as the reader would send them; feedback_content pre-fills the text box.
        Intent intent = new Intent()
                .putExtra("from_activity", "reader")
                .putExtra("book_id", 1001L)
                .putExtra("chapter_index", 2)
                .putExtra("feedback_content", "《书》 - 第二章\n");
        FeedbackActivity screen = open(FeedbackActivity.class, intent);
        EditText content = screen.findViewById(R.id.feedback_et);
        assertEquals("《书》 - 第二章\n", content.getText().toString());
        content.append("有错别字");
        screen.findViewById(R.id.ok_btn).performClick();
        waitUntil(screen::isFinishing);
        // Everything the server's feedback handler received; exactly one entry means a single
        // submission.
        List<UserHandlers.Feedback> received = UserHandlers.of(server).feedback();
        assertEquals(1, received.size());
        assertEquals(user.name, received.get(0).user);
        assertEquals("reader", received.get(0).from);
        assertEquals(1001L, received.get(0).bookId);
        // The int chapter_index extra arrives on the server as a long.
        assertEquals(2L, received.get(0).chapterIndex);
        // The sent text is the pre-filled line followed by what the user appended.
        assertEquals("《书》 - 第二章\n有错别字", received.get(0).content);
    }

    @Test
    public void settingsOpenTheUpdateCheck() {
        SettingActivity screen = open(SettingActivity.class, new Intent());
        screen.findViewById(R.id.setting_update).performClick();
        assertEquals(OnlineUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Opens the nickname dialog from profile row 2, types the value and confirms; it does not wait
     * for any reply.
     */
    private void typeNickname(RecyclerView list, String nickname) {
        row(list, 2).findViewById(R.id.item_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(nickname);
        dialog.findViewById(R.id.btn_left).performClick();
    }

    /**
     * Pops the oldest intent started through the application; returns null when nothing was
     * started, which boundPhoneCountsAsBoundOnBothPages relies on.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() runs the activity through create, start and resume; idling then runs what those
     * steps posted, but network replies may still be pending, so callers wait.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Scrolls first because RecyclerView only keeps view holders for laid-out positions; without
     * it findViewHolderForAdapterPosition returns null for off-screen rows and itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of a TextView child by id, for rows and headers alike.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
