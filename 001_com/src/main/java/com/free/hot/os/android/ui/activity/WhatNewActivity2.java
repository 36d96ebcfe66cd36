package com.free.hot.os.android.ui.activity;

import android.os.Bundle;

import com.free.hot.os.android.model.KJApplicationInfo;

/**
 * The user guide: the store's guide page (extra where_whatNewActivity tells where it was opened
 * from).
 */
public class WhatNewActivity2 extends OnlineBookStoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_URL, KJApplicationInfo.nbsApi.getPageUrl(this,
                "Help/Guide?where=" + getIntent().getIntExtra("where_whatNewActivity", 0)));
        super.onCreate(savedInstanceState);
    }
}
