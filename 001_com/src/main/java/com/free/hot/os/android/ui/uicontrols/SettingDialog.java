/*
 * Builds a vertical layout with a row of tabs above a frame that stacks every page, and keeps the
 * pages and their titles in two parallel lists. addPage appends to both lists, but tab buttons are
 * built only in setupTabs, so it must be called after the pages are added. Choosing a page, by tab
 * or through showPage, makes the page at that index visible and hides all the others.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of setting pages under a row of tabs: one page is shown at a time.
 */
public class SettingDialog extends Dialog {
    private final LinearLayout tabs;
    private final FrameLayout pages;
    private final List<View> pageViews = new ArrayList<View>();
    private final List<String> titles = new ArrayList<String>();
    private String name;

    public SettingDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new LinearLayout(context);
        pages = new FrameLayout(context);
        root.addView(tabs);
        root.addView(pages);
        setContentView(root);
    }

    public void addPage(View page, String title) {
        addPage(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT), title);
    }

    public void addPage(View page, FrameLayout.LayoutParams params, String title) {
        // Only the first page added starts visible, so the dialog shows page 0 until another page
        // is selected.
        page.setVisibility(pageViews.isEmpty() ? View.VISIBLE : View.GONE);
        pages.addView(page, params);
        pageViews.add(page);
        titles.add(title);
    }

    /** One tab a page. */
    public void setupTabs() {
        // Clearing first lets setupTabs run again after more pages are added without duplicating
        // the tabs.
        tabs.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            Button tab = new Button(getContext());
            tab.setText(titles.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPage(index);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * An index outside the list matches no page, so every page ends up hidden.
     */
    private void selectPage(int index) {
        for (int i = 0; i < pageViews.size(); i++)
            pageViews.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
    }

    /** Shows the dialog on page index. */
    public void showPage(int index) {
        selectPage(index);
        show();
    }
}
