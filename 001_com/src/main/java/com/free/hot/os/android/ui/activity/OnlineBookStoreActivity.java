/*
 * Shows a store URL in a WebView that fills the screen. open packs the URL, an optional POST body,
 * a source tag and a title resource into the intent, and onCreate reads them back. onCreate sets
 * the title when it is not 0, then POSTs the body when one was given and otherwise does a plain
 * load.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page of the online store, shown in a web view, with its title.
 */
public class OnlineBookStoreActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_FROM = "from";
    /**
     * These keys are shared by open and onCreate; WhatNewActivity2 writes EXTRA_URL into the
     * intent before this onCreate reads it.
     */
    public static final String EXTRA_TITLE = "title";

    /** Opens url; titleRes 0 keeps the app's title. */
    public static void open(Activity activity, String url, String postData, String from, int titleRes) {
        Intent intent = new Intent(activity, OnlineBookStoreActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_POST, postData);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_TITLE, titleRes);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra(EXTRA_TITLE, 0);
        if (title != 0)
            setTitle(title);
        WebView web = new WebView(this);
        // A plain WebViewClient keeps link clicks inside this view instead of handing them to
        // another app.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        String post = getIntent().getStringExtra(EXTRA_POST);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // The body is sent as its bytes in the platform's default charset; with no body, the URL
        // is loaded as a GET.
        if (post != null)
            web.postUrl(url, post.getBytes());
        else
            web.loadUrl(url);
    }
}
