/*
 * Shows a centred line of white text on the reader bar colour, with 4 dp padding. setCurChapter
 * only stores the number; the text changes only when setPageInfo formats it with the page numbers,
 * so setCurChapter has to come first.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.base.R;
import com.zh.base.manager.ScreenManager;

/**
 * A thin line at the bottom of the page about an online chapter: its number and its pages.
 */
public class BottomTipBar extends TextView {
    /**
     * Stays 0 until setCurChapter is called; it is read only by setPageInfo.
     */
    private int chapter;

    public BottomTipBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.reader_bar_bg));
        int padding = ScreenManager.dp2px(4);
        setPadding(padding, padding, padding, padding);
    }

    public void setCurChapter(int chapter) {
        this.chapter = chapter;
    }

    /** Shows the chapter set last with page of pages. */
    public void setPageInfo(int page, int pages) {
        setText(getResources().getString(R.string.reader_tip_page_info, chapter, page, pages));
    }
}
