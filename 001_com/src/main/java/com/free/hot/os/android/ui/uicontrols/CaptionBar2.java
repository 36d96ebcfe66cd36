/*
 * Builds a horizontal bar of text views in the constructor: back, a title that takes the spare
 * width, the percent text and the action items. Taps go through fire to the BarEventListener.
 * "More" instead opens a PopupMenu whose entries depend on dropList, and its picks also go through
 * fire, with the menu id as the event. The items SparseArray links the public item keys to views
 * for setItemVisibility. show calls refresh, so the bookmark text is asked for again each time the
 * bar appears.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.base.R;
import com.zh.base.manager.ScreenManager;

/**
 * The reader's top bar: back, the book's name (or a passing info text), the read percent, and the
 * items listen (0), buy chapter (3), search (5), bookmark status, and more (31) with its drop-down
 * list. Taps go to the BarEventListener as bar events.
 */
public class CaptionBar2 extends LinearLayout {

    /** Gives the bookmark item its text ("added" or "add bookmark"). */
    public interface OnFunListener {
        /**
         * Called on each refresh; the returned text replaces the bookmark item's text.
         */
        String getStatusText();
    }

    /** The reader's name for OnFunListener. */
    public interface BookmarkStatusProvider extends OnFunListener {
    }

    /**
     * Keys are the item numbers used by setItemVisibility (0, 3, 5, 10, 31), not the events those
     * items fire. Back and the bookmark item are not in it, so setItemVisibility cannot hide them.
     */
    private final SparseArray<View> items = new SparseArray<>();
    private final TextView titleView;
    private final TextView percentView;
    private final TextView bookmarkView;
    private BarEventListener eventListener;
    private OnFunListener funListener;
    /**
     * Starts at 2, so until setDropList is called, "more" lists search, download, share and file
     * info.
     */
    private int dropList = 2;

    public CaptionBar2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // a strip at the top of the reader's frame, which adds it without layout params
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setBackgroundColor(getResources().getColor(R.color.reader_bar_bg));
        int padding = ScreenManager.dp2px(8);
        setPadding(padding, padding, padding, padding);

        // Back fires bar event 5 through the listener like any other item.
        TextView back = addItem(R.string.reader_caption_back, 5);
        back.setId(R.id.back);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setTextSize(16);
        // Width 0 with weight 1 makes the title take all the width the other items leave, which
        // pushes them to the right end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        percentView.setPadding(padding, 0, padding, 0);
        addView(percentView);
        // Key 10 lets setItemVisibility hide the percent text.
        items.put(10, percentView);
        items.put(0, addItem(R.string.reader_caption_listen, 0));
        // The keys differ from the fired events: buy chapter is key 3 but fires 8, and search is
        // key 5 but fires 6.
        items.put(3, addItem(R.string.reader_caption_buy, 8));
        items.put(5, addItem(R.string.reader_caption_search, 6));
        // Fires event 7; refresh replaces its text with the OnFunListener's answer.
        bookmarkView = addItem(R.string.reader_bookmark_add, 7);
        // Created with event 0, but the listener set below replaces the one addItem gave it,
        // because a view keeps only one click listener, so a tap opens the drop list instead of
        // firing 0.
        TextView more = addItem(R.string.reader_caption_more, 0);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropList(v);
            }
        });
        items.put(31, more);
    }

    /**
     * Each call appends to the bar, so the order of calls fixes the left-to-right order of the
     * items.
     */
    private TextView addItem(int textRes, final int event) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTextColor(Color.WHITE);
        int padding = ScreenManager.dp2px(8);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(v, event);
            }
        });
        addView(item);
        return item;
    }

    private void fire(View view, int event) {
        // Taps made before setOnEventListener are dropped silently.
        if (eventListener != null) {
            eventListener.onEvent(view, event);
        }
    }

    /** The drop-down list of "more": its items depend on the kind of book set by setDropList. */
    private void showDropList(final View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        Menu menu = popup.getMenu();
        // Type 4 gets no search, types 1 and 2 add download, every type gets share and file info,
        // and only 4 adds rotate; for type 3 the list is search, share, file info.
        if (dropList != 4) {
            menu.add(0, 6, 0, R.string.reader_caption_search);
        }
        if (dropList == 1 || dropList == 2) {
            menu.add(0, 2, 0, R.string.reader_download);
        }
        menu.add(0, 3, 0, R.string.reader_share);
        menu.add(0, 18, 0, R.string.reader_file_info);
        if (dropList == 4) {
            menu.add(0, 19, 0, R.string.reader_rotate);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu id (6, 2, 3, 18 or 19) becomes the event, with the "more" view passed
                // as the view.
                fire(anchor, item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    public void setOnEventListener(BarEventListener listener) {
        eventListener = listener;
    }

    public void setOnFunListener(OnFunListener listener) {
        funListener = listener;
    }

    public void show() {
        // Refreshing before making the bar visible means the bookmark text is current when it
        // appears.
        refresh();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void playAnimation(int animRes) {
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
    }

    /** Shows or hides item 0 (listen), 3 (buy chapter), 5 (search), 10 (percent) or 31 (more). */
    public void setItemVisibility(int item, int visibility) {
        View view = items.get(item);
        // Keys not in the map give null and are ignored.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public boolean getListenIsVisible() {
        // Key 0 is always put by the constructor, so get never returns null here.
        return items.get(0).getVisibility() == VISIBLE;
    }

    public void setPrcent(String percent) {
        percentView.setText(percent);
    }

    /** The kind of book the "more" list is for: 1 KOT, 2 text, 3 HTML/EPUB, 4 image/PDF. */
    public void setDropList(int type) {
        dropList = type;
    }

    /** The text of the title place: the book's name, or a passing value such as "50%". */
    public void setInfo(String info, long percent) {
        titleView.setText(info);
    }

    public void onBack() {
        ((Activity) getContext()).onBackPressed();
    }

    /** Asks the OnFunListener for the bookmark item's text again. */
    public void refresh() {
        // Without a listener, the bookmark item keeps its last text, at first the "add bookmark"
        // string.
        if (funListener != null) {
            bookmarkView.setText(funListener.getStatusText());
        }
    }
}
