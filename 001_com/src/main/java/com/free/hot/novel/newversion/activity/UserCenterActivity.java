package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.adapter.UserMessageAdapter;
import com.free.hot.novel.newversion.adapter.model.UserMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "me" page (UserMessageAdapter), opened by the title bar's user button: the header with the
 * user (a tap opens the profile, its arrow closes the page), then reading history, clear cache,
 * feedback, rate and settings. The header shows the stored user, fetched again from the server
 * (AccountClient.getUserInfo) each time the page comes to the front.
 */
public class UserCenterActivity extends BaseActivity {

    private final List<UserMessageItem> items = new ArrayList<>();
    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_user_center);
        items.add(new UserMessageItem(0, "header", 0, ""));
        items.add(new UserMessageItem(2, "", 0, ""));
        items.add(new UserMessageItem(1, "history", android.R.drawable.ic_menu_recent_history, getString(R.string.user_center_history)));
        items.add(new UserMessageItem(1, "clean", android.R.drawable.ic_menu_delete, getString(R.string.user_center_clean)));
        items.add(new UserMessageItem(1, "feedback", android.R.drawable.ic_menu_edit, getString(R.string.user_center_feedback)));
        items.add(new UserMessageItem(1, "rate", android.R.drawable.btn_star_big_on, getString(R.string.user_center_rate)));
        items.add(new UserMessageItem(2, "", 0, ""));
        items.add(new UserMessageItem(1, "setting", android.R.drawable.ic_menu_preferences, getString(R.string.user_center_setting)));
        listView = (RecyclerView) findViewById(R.id.user_center_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        showUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountClient.getInstance(this).getUserInfo(new LoginCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUser();
                    }
                });
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onRelogin() {
                UserInfoActivity.relogin(UserCenterActivity.this);
            }
        });
    }

    /** A new adapter each time: the header's views are set up afresh for the stored user. */
    private void showUser() {
        listView.setAdapter(new UserMessageAdapter(this, items));
    }
}
