/*
 * Lets the reader pick an autoplay speed from the list stored in ReaderSettings. showAutoPlay
 * copies the stored speeds and selected index into the speeds and selectedIndex fields, then shows
 * the dialog. onCreate builds the list once, and SpeedAdapter draws each speed with a selected or
 * unselected icon. Picking a row saves the new index back to ReaderSettings and passes that speed
 * to the listener. The footer row calls the listener's onFooterClick and closes the dialog.
 */
package com.zalratec.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.R;
import com.zalratec.app.model.AutoplayConfig;
import com.zalratec.app.model.AutoplaySpeed;
import com.zalratec.app.download.ReaderSettings;
import com.zh.base.dialog.BaseDialog;
import com.zh.base.util.Logger;
import com.zh.base.util.listener.ClickListener;
import com.zh.joke.util.ChapterImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 自动播放速度设置的Dialog
 */

public class AutoPlayDialog extends BaseDialog {

    /**
     * Set by showAutoPlay. Until then, or if that call returned early, row clicks and footer
     * clicks reach no one.
     */
    private AutoPlayListener listener;

    private List<AutoplaySpeed> speeds = new ArrayList<>();
    /**
     * Index into speeds of the highlighted row. It comes from the stored config on each
     * showAutoPlay and from the tapped row after that.
     */
    private int selectedIndex = 0;

    private SpeedAdapter speedAdapter;

    public interface AutoPlayListener {
        void onSpeedSelected(int speed);

        void onFooterClick();
    }

    public AutoPlayDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_autoplay);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        ListView listView = (ListView) findViewById(R.id.dl_autoplay_recycler);
        // The footer is added before setAdapter, the order that older ListView versions require.
        // There is no header, so a row's position equals its index in speeds.
        listView.addFooterView(createFooterView());
        speedAdapter = new SpeedAdapter();
        listView.setAdapter(speedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedIndex = position;//以位置为准
                speedAdapter.notifyDataSetChanged();

                AutoplayConfig autoplayConfig = ReaderSettings.getAutoplayData();
                if (autoplayConfig != null) {
                    autoplayConfig.selectedIndex = selectedIndex;
                    ReaderSettings.setAutoplayData(autoplayConfig);
                }
                // The listener is told only when a stored config exists. With no config, the
                // highlight moves but nothing is saved or reported. The dialog stays open after a
                // pick.
                if (autoplayConfig != null) {
                    if (listener != null) {
                        listener.onSpeedSelected(speeds.get(selectedIndex).speed);
                        Logger.e("testRAD", "setOnCancelListener====" + selectedIndex + " " + speeds.get(selectedIndex).speed);
                    }
                }
            }
        });
    }

    public void showAutoPlay(AutoPlayListener listener) {
        AutoplayConfig autoplayConfig = ReaderSettings.getAutoplayData();
        // With no config or an empty speed list, the dialog isn't shown and the earlier listener
        // is kept.
        if (autoplayConfig == null || autoplayConfig.speeds == null || autoplayConfig.speeds.size() == 0) {
            return;
        }
        this.listener = listener;

        selectedIndex = autoplayConfig.selectedIndex;
        // The data is filled in before show(), so the first layout pass sees it; a dialog shown
        // again lists the stored speeds once. Before the first show the adapter is still null,
        // hence the check.
        speeds.clear();
        speeds.addAll(autoplayConfig.speeds);
        if (null != speedAdapter)
            speedAdapter.notifyDataSetChanged();
        show();
    }

    private View createFooterView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_autoplay_footer, null);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (listener != null) {
                    listener.onFooterClick();
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Reads speeds and selectedIndex straight from the dialog. getItem and getItemId carry no
     * data, so rows are known by position only.
     */
    class SpeedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return speeds.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_autoplay_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.dl_ai_img);
            TextView textView = (TextView) convertView.findViewById(R.id.dl_ai_tv);
            // Only the row at selectedIndex gets the selected icon, so notifyDataSetChanged after
            // a click moves the highlight.
            if (selectedIndex == i) {
                ChapterImageUtil.setImage(imageView, R.drawable.nv_autoplay_speed_selected);
            } else {
                ChapterImageUtil.setImage(imageView, R.drawable.nv_autoplay_speed_unselected);
            }
            textView.setText(speeds.get(i).name);
            return convertView;
        }

    }

}
