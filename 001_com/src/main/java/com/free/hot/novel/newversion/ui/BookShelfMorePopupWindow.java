/*
 * Inflates the menu once in the constructor, reads the style pref at that time to label the style
 * item, and wires three items. Each item dismisses the window before calling the listener, and
 * show drops the window below an anchor.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.zh.base.util.PrefsManager;

/**
 * The shelf's "more" menu under the title's more button: switch between cover grid and list (pref
 * BOOK_SHELF_LIST), batch delete, sync the shelf.
 */
public class BookShelfMorePopupWindow extends PopupWindow {
    private final OnClickEventListener listener;

    public interface OnClickEventListener {
        /**
         * @param list true when the shelf now shows a list, false for the cover grid
         */
        void onChangeStyle(boolean list);

        void onBatchDelete();

        void onSyncBookShelf();
    }

    public BookShelfMorePopupWindow(Activity activity, OnClickEventListener listener) {
        // Wraps its content and is focusable (last argument true), so it takes key events and a
        // back press closes it.
        super(LayoutInflater.from(activity).inflate(R.layout.nv_popup_bookshelf_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        // PopupWindow needs a background to close on outside touches on older Android versions, so
        // a transparent one is set.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View root = getContentView();
        TextView styleView = (TextView) root.findViewById(R.id.nvpm_change_style);
        // The item offers the style the shelf does not show now.
        final boolean isList = PrefsManager.getInstance().getBoolean("BOOK_SHELF_LIST", false);
        styleView.setText(isList ? R.string.main_more_grid_style : R.string.main_more_list_style);
        styleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The pref is written before the callback, so a listener that reads
                // BOOK_SHELF_LIST already sees the new style.
                PrefsManager.getInstance().putBoolean("BOOK_SHELF_LIST", !isList);
                // isList was read at construction, so this window must be built again to offer the
                // other style next time. Reusing it would switch to the same style again.
                BookShelfMorePopupWindow.this.listener.onChangeStyle(!isList);
            }
        });
        root.findViewById(R.id.nvpm_batch_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BookShelfMorePopupWindow.this.listener.onBatchDelete();
            }
        });
        root.findViewById(R.id.nvpm_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BookShelfMorePopupWindow.this.listener.onSyncBookShelf();
            }
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
