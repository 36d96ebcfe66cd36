/*
 * Shows the signed-in user's profile as a list of rows built from UserSession, refreshes it from
 * the account server and uploads a new avatar. onCreate fills the rows from the stored session and
 * registers for UserInfoEvent. onResume and each event call loadUserInfo, whose success rebuilds
 * the rows on the UI thread through showUser. A picture returned for ChooseHeadDialog's album or
 * camera request is read into bytes in onActivityResult and posted by uploadHead, which on success
 * closes the dialog and reloads the user. A server answer that the session is gone goes through
 * relogin, which logs out and replaces the screen with LoginActivity.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.session.UserSession;
import com.free.hot.accountsystem.utils.ValidationUtils;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.UserInfoAdapter;
import com.free.hot.novel.newversion.adapter.model.UserInfoItem;
import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.free.hot.novel.newversion.ui.dialog.ChooseHeadDialog;
import com.zh.base.event.UserInfoEvent;
import com.zh.base.util.Logger;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.listener.ClickListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile (UserInfoAdapter): avatar, account, nickname, sex, age, phone and password,
 * with log-out as the footer. The rows show the stored user, fetched again from the server
 * (AccountClient.getUserInfo) each time the screen comes to the front and after each change the
 * adapter saves (UserInfoEvent). A new avatar picked through ChooseHeadDialog is uploaded here.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * The adapter keeps this same list; showUser clears and refills it in place, so a
     * notifyDataSetChanged is all the adapter needs to pick up new rows.
     */
    private final List<UserInfoItem> items = new ArrayList<>();
    private UserInfoAdapter adapter;

    /** True while a user-info request is out: the UserInfoEvent it posts itself starts no other. */
    private volatile boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_user_info);
        setTitleText(R.id.user_title, getString(R.string.user_info_title));
        findViewById(R.id.nv_lt_back).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        // The Runnable is the adapter's hook for the footer row and runs logout.
        adapter = new UserInfoAdapter(items, this, new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
        RecyclerView listView = (RecyclerView) findViewById(R.id.user_info_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // The rows are filled from the stored session at once, before any server answer; onResume
        // then asks the server for fresh data.
        showUser();
        // Registration comes after the adapter is set, because an event can lead to showUser,
        // which uses the adapter; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch on every return to the front means changes made on other screens show up here.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super pairs with the register in onCreate, so no event reaches the
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A change the adapter saved: shown as the server has it. */
    @Subscribe
    public void onEvent(UserInfoEvent event) {
        // An event that comes while a request is out is dropped, because that request's own answer
        // already rebuilds the rows.
        if (!loading) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // The flag is set before the call so that onEvent ignores events during the request; each
        // of the three callback branches clears it, so the next event goes through whatever the
        // outcome.
        loading = true;
        AccountClient.getInstance(this).getUserInfo(new LoginCallback() {
            @Override
            public void onSuccess() {
                loading = false;
                // showUser changes the list and notifies the adapter, so it is posted to the UI
                // thread whatever thread the callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUser();
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // On error the rows keep what they showed before.
                loading = false;
            }

            @Override
            public void onRelogin() {
                loading = false;
                // relogin posts its own UI work to the UI thread, so it can be called straight
                // from the callback.
                relogin(UserInfoActivity.this);
            }
        });
    }

    /** The rows, from the stored user; the last entry stands behind the footer. */
    private void showUser() {
        UserSession session = UserSession.getInstance();
        String phone = session.getPhone();
        // Clearing first means repeated calls rebuild the rows instead of adding to them; the
        // order of the adds below is the order of the rows, and each row carries its key string as
        // the first argument.
        items.clear();
        items.add(new UserInfoItem("userIcon", getString(R.string.user_info_icon), "", session.getAvatarUrl()));
        items.add(new UserInfoItem("userName", getString(R.string.user_info_name), session.getAccountName(), ""));
        items.add(new UserInfoItem("nickName", getString(R.string.user_info_nickname), session.getNickName(), ""));
        items.add(new UserInfoItem("userSex", getString(R.string.user_info_sex), session.getGender(), ""));
        // The age is read from PrefsManager under "USER_AGE"; the default 0 means it is not set,
        // and ageText turns that into an empty value.
        items.add(new UserInfoItem("userAge", getString(R.string.user_info_age),
                ageText(PrefsManager.getInstance().getInt("USER_AGE", 0)), ""));
        // The phone number is shown only when ValidationUtils.isValidPhone accepts it; otherwise
        // the row shows the user_message_reading_bindphone text.
        items.add(new UserInfoItem("userTel", getString(R.string.user_info_phone),
                ValidationUtils.isValidPhone(phone) ? phone : getString(R.string.user_message_reading_bindphone), ""));
        items.add(new UserInfoItem("userPassword", getString(R.string.user_info_password), "", ""));
        // The footer row has empty fields and hidden set to true.
        UserInfoItem footer = new UserInfoItem("logout", "", "", "");
        footer.hidden = true;
        items.add(footer);
        adapter.notifyDataSetChanged();
    }

    /** The age group the AgeDialog option stands for (12, 23 or 31 are sent); "" when not set. */
    private String ageText(int age) {
        // Zero or a negative value counts as not set.
        if (age <= 0) {
            return "";
        }
        // 17 and below pick the under-18 text, 18 to 28 inclusive the middle text, and 29 and up
        // the over-28 text; so 12 maps to under 18, 23 to 18–28 and 31 to over 28.
        return getString(age < 18 ? R.string.dialog_age_under_18
                : age <= 28 ? R.string.dialog_age_18_to_28 : R.string.dialog_age_over_28);
    }

    /** The footer: forgets the user and opens the login screen in place of the app's screens. */
    private void logout() {
        // The session is cleared before the login screen starts.
        UserSession.getInstance().logout();
        // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so Back from
        // the login screen cannot lead back to the profile.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * The server no longer knows the user's token: logs out and opens the login screen in place of
     * activity. Callable from any thread.
     */
    static void relogin(final Activity activity) {
        // The logout runs on the calling thread and only the toast and screen change are posted.
        // Unlike logout(), no task flags are used, so only the given activity finishes.
        UserSession.getInstance().logout();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        });
    }

    /** The picture ChooseHeadDialog asked for: from the album as a file, from the camera as a bitmap. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no intent ends here quietly, without the failure
        // toast.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        byte[] image = null;
        try {
            // An album result is a content Uri, read whole through the ContentResolver. A camera
            // result is a Bitmap under the extra "data", encoded here as PNG.
            if (requestCode == ChooseHeadDialog.REQUEST_ALBUM && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                image = IOUtils.toByteArray(in);
                in.close();
            } else if (requestCode == ChooseHeadDialog.REQUEST_CAMERA && data.getExtras() != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
                image = out.toByteArray();
            }
        } catch (IOException e) {
            // After a read error the image stays null and falls through to the failure toast; an
            // unknown request code or missing data ends the same way.
            Logger.e("UserInfoActivity", "avatar not read: " + e);
        }
        if (image == null) {
            Toast.makeText(this, R.string.user_head_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadHead(image);
    }

    /** Sends the new avatar; once the server has it, the dialog closes and the rows show it. */
    private void uploadHead(byte[] image) {
        // The raw bytes go as Base64 without line breaks in the form field "img".
        FormBody body = new FormBody.Builder()
                .add("img", Base64.encodeToString(image, Base64.NO_WRAP))
                .build();
        Request request = new Request.Builder().url(ApiUrls.getUploadHeadUrl()).post(body).build();
        // enqueue returns at once and OkHttp calls back on a background thread, so the UI work in
        // these callbacks goes through runOnUiThread or showToast.
        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With no answer from the server, the user sees the network-error text.
                showToast(getString(R.string.not_network_excption));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // "st" equal to 1 is success; optInt gives 0 when the field is missing, so a
                    // reply without it is treated as a failure.
                    if (json.optInt("st") == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.dismissHeadDialog();
                            }
                        });
                        // This runs on the OkHttp thread; loadUserInfo only starts another
                        // request, whose success posts showUser to the UI thread.
                        loadUserInfo();
                    } else if (json.optString("em").equals("请重新登陆！")) {
                        relogin(UserInfoActivity.this);
                    } else {
                        showToast(json.optString("em"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON gives the generic avatar-failure toast.
                    showToast(getString(R.string.user_head_failed));
                }
            }
        });
    }

    /**
     * This can be called from any thread, because the toast itself is posted to the UI thread.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserInfoActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
