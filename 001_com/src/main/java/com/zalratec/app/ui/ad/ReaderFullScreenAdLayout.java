/*
 * Full-screen reader ad view that holds a single text view from its layout. It fetches no ad
 * content, because requestAd only logs.
 */
package com.zalratec.app.ui.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.R;
import com.zh.base.util.Logger;

/**
 * Description: 阅读器全屏广告
 */

public class ReaderFullScreenAdLayout extends BaseAdLayout {

    private TextView adText;

    public ReaderFullScreenAdLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nv_layout_reader_fullscreen_ad, this);
        adText = (TextView) view.findViewById(R.id.nvl_rfa_tv);
    }

    @Override
    protected void requestAd() {
        Logger.e("testRBAL", "=ReaderFullScreenAdLayout==requestAd==");
    }

    /**
     * Recolours the ad text. The view is inflated in the constructor, so adText is set before any
     * call here.
     */
    public void applyTextColor(int color) {
        adText.setTextColor(color);
    }
}
