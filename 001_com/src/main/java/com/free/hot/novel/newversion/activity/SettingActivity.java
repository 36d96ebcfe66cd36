package com.free.hot.novel.newversion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.free.hot.novel.R;
import com.free.hot.os.android.ui.activity.OnlineUpdateActivity;
import com.zh.base.util.listener.ClickListener;

/**
 * More settings, from the "me" page: the update check (OnlineUpdateActivity).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_setting);
        setTitleText(R.id.user_title, getString(R.string.user_center_setting));
        findViewById(R.id.nv_lt_back).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        findViewById(R.id.setting_update).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startActivity(new Intent(SettingActivity.this, OnlineUpdateActivity.class));
            }
        });
    }
}
