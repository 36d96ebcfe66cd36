package com.free.hot.os.android.ui.activity;

import android.os.Bundle;

import com.free.hot.os.android.model.KJApplicationInfo;

/**
 * The reader's feedback screen: the store's feedback page.
 */
public class FeedbackActivity extends OnlineBookStoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_URL, KJApplicationInfo.nbsApi.getPageUrl(this, "User/Feedback"));
        super.onCreate(savedInstanceState);
    }
}
