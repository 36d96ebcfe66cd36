/*
 * Inflates its layout into itself, finds every child once and wires the taps. The tabs mark
 * themselves selected and then tell the OnFunListener, more only tells the listener, and the user
 * button starts UserCenterActivity directly. The search hint and red dot are set at construction
 * and again whenever a caller asks, and the getters expose children for callers to wire further.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.UserCenterActivity;
import com.zh.base.util.PrefsManager;

/**
 * The title bar of the main screen (layout nv_main_title_layout): the user button with its red
 * dot, the shelf and book-city tabs, the search hint, the "more" button and, in the shelf's edit
 * mode, the text that ends it.
 */
public class MainTitleLayout extends LinearLayout {
    private View userInfoView;
    private View redDotView;
    private TextView shelfTab;
    private TextView cityTab;
    private TextView searchView;
    private View moreView;
    private TextView editModeView;
    /**
     * May stay null. Every tap checks it, so taps made before setOnFunListener change only the tab
     * selection.
     */
    private OnFunListener onFunListener;

    public interface OnFunListener {
        void toBookShelf();

        void toBookCity();

        void onMore();
    }

    public MainTitleLayout(Context context) {
        this(context, null);
    }

    public MainTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.nv_main_title_layout, this);
        userInfoView = findViewById(R.id.nvmt_userinfo);
        redDotView = findViewById(R.id.nvmt_red_dot);
        shelfTab = (TextView) findViewById(R.id.nvmt_to_shelf);
        cityTab = (TextView) findViewById(R.id.nvmt_to_city);
        searchView = (TextView) findViewById(R.id.nvmt_search);
        moreView = findViewById(R.id.nvmt_more);
        editModeView = (TextView) findViewById(R.id.nvmt_edit);
        shelfTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the callback, so the listener sees the new tab
                // already marked.
                selectBookShelf();
                if (onFunListener != null) {
                    onFunListener.toBookShelf();
                }
            }
        });
        cityTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBookCity();
                if (onFunListener != null) {
                    onFunListener.toBookCity();
                }
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFunListener != null) {
                    onFunListener.onMore();
                }
            }
        });
        // The user button opens the "me" page.
        userInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), UserCenterActivity.class));
            }
        });
        // Null shows the default hint until a hot search is passed in.
        setSearchTextView(null);
        // Runs once at construction. Nothing here watches the prefs, so after a phone is bound or
        // the reminder is seen, a caller must call refreshRedDot again.
        refreshRedDot();
    }

    public void setOnFunListener(OnFunListener listener) {
        this.onFunListener = listener;
    }

    public void selectBookShelf() {
        // After either select method, exactly one tab is selected.
        shelfTab.setSelected(true);
        cityTab.setSelected(false);
    }

    public void selectBookCity() {
        shelfTab.setSelected(false);
        cityTab.setSelected(true);
    }

    /**
     * Has the same effect as selectBookCity, because the title has no separate tab for the new
     * book city.
     */
    public void selectBookCityNew() {
        selectBookCity();
    }

    /**
     * The search box's hint: a hot search, or the default hint for null or empty text.
     */
    public void setSearchTextView(String text) {
        searchView.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.main_search_hint) : text);
    }

    public View getMoreView() {
        return moreView;
    }

    /**
     * This class never sets the tap handler or visibility of this view; callers do.
     */
    public View getEditModeTextView() {
        return editModeView;
    }

    public View getUserInfoIconView() {
        return userInfoView;
    }

    /**
     * Returns the same view as getUserInfoIconView.
     */
    public View getUserCenterView() {
        return userInfoView;
    }

    /**
     * The user button's red dot shows while no phone is bound, until the user has seen the
     * reminder (pref USER_IS_SHOW_RED_DOT).
     */
    public void refreshRedDot() {
        PrefsManager prefs = PrefsManager.getInstance();
        // Example: with USER_IS_SHOW_RED_DOT unset (read as true) and PHONE_NUMBER empty, the dot
        // shows. A saved phone number, or the pref set to false, hides it.
        boolean show = prefs.getBoolean("USER_IS_SHOW_RED_DOT", true) && TextUtils.isEmpty(prefs.getString("PHONE_NUMBER", ""));
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }
}
