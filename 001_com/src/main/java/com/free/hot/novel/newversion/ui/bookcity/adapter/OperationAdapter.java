/*
 * Feeds the grid of an operation module. Each cell is inflated once and reused. getView fills it
 * from the item, or from the item's ad if the item is a downloaded ad. It also resets the click
 * handling, since a recycled cell may have shown the other kind before.
 */
package com.free.hot.novel.newversion.ui.bookcity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.zh.base.ad.AdData;
import com.zh.base.module.ModuleItem;
import com.zh.joke.util.ChapterImageUtil;

import java.util.List;

/**
 * The cells of an operation module's grid: each book's cover and name. A cell that holds an SDK
 * ad (a downloaded item) shows the ad's image and title, reports each showing, and hands a tap to
 * the ad itself.
 */
public class OperationAdapter extends BaseAdapter {
    private List<ModuleItem> list;
    private final Activity activity;

    public OperationAdapter(List<ModuleItem> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void changeBookList(List<ModuleItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModuleItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is. Every field is rebound below, so nothing from its last
        // item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.book_city_module_operation_item, parent, false);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bcm_operation_item_cover);
        TextView name = (TextView) convertView.findViewById(R.id.bcm_operation_item_name);
        ModuleItem item = list.get(position);
        if (item.isDownloaded()) {
            final AdData ad = item.getListener();
            ChapterImageUtil.loadImage(cover, ad.getImageUrl());
            name.setText(ad.getTitle());
            // Called on every bind, so a cell scrolled back into view reports another showing.
            ad.onShow(convertView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.onClick(v);
                }
            });
        } else {
            ChapterImageUtil.loadImage(cover, item.getIconUrl());
            name.setText(item.getName());
            // setOnClickListener makes a view clickable, so clickable is turned off after it. That
            // way a book cell doesn't swallow the tap, and the grid's own item click gets it.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
