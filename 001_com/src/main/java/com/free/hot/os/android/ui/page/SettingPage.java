/*
 * Base for setting pages: a vertical LinearLayout with helpers that append a title and one row
 * (slider, radio group, check box or button) and bind it to an OnValueListener. Rows are built
 * with the current value without firing their listener. User actions then call the listener, which
 * changes viewer.setting and saves it, going through applyTheme when the text must be laid out
 * again. Subclasses override refresh to re-sync rows when the setting changes under them. Rows for
 * page mode, turn effect, volume keys, status bar and brightness live here so that several pages
 * can offer them.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.util.UpdateInfo;

/**
 * A page of a setting dialog acting on the viewer's setting. Its rows (a slider, a choice, a
 * switch, a button) write the setting; each change is shown on the page and saved at once.
 */
public class SettingPage extends LinearLayout {
    /** Told of the value a row was set to (a slider's position, a choice's index). */
    public interface OnValueListener {
        void onValue(int value);
    }

    /**
     * Fixed at construction and shared with subclasses, whose listeners edit its setting directly.
     */
    protected final AndroidKJViewer viewer;

    public SettingPage(Context context, AndroidKJViewer viewer) {
        super(context);
        this.viewer = viewer;
        setOrientation(VERTICAL);
        // 12 dp on every side; for example, 24 px at density 2.
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
    }

    /** Shows the setting's current values again. */
    public void refresh() {
    }

    /** The text is laid out again in the changed theme, and the setting is saved. */
    protected void applyTheme() {
        // Called after every theme edit, so each slider step both lays out the text again and
        // writes the setting.
        viewer.fireChangeThemeEvent(null);
        viewer.saveSetting();
    }

    protected int dp(float value) {
        // Truncates rather than rounds: 12 at density 1.5 gives 18, and 10 at density 1.33 gives
        // 13.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    protected TextView addTitle(int titleRes) {
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setPadding(0, dp(8), 0, dp(4));
        addView(title);
        return title;
    }

    /** A slider 0..max at value; the listener hears each position the user moves it to. */
    protected SeekBar addSlider(int titleRes, int max, int value, final OnValueListener listener) {
        addTitle(titleRes);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A programmatic setProgress has fromUser false and is ignored, so pages can
                // position sliders in refresh without feedback.
                if (fromUser)
                    listener.onValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release reports the final position again, so the listener hears it a second
                // time after the drag.
                listener.onValue(seekBar.getProgress());
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** One of labels, checked at index checked (-1 none); the listener hears the index chosen. */
    protected RadioGroup addChoices(int titleRes, int[] labels, int checked, OnValueListener listener) {
        CharSequence[] texts = new CharSequence[labels.length];
        for (int i = 0; i < labels.length; i++)
            texts[i] = getContext().getText(labels[i]);
        return addChoices(titleRes, texts, checked, listener);
    }

    protected RadioGroup addChoices(int titleRes, CharSequence[] labels, int checked, final OnValueListener listener) {
        // A titleRes of 0 skips the title row.
        if (titleRes != 0)
            addTitle(titleRes);
        RadioGroup group = new RadioGroup(getContext());
        // More than four labels stack vertically: the nine gradient labels form a column, while
        // the four faces sit in a row.
        group.setOrientation(labels.length > 4 ? VERTICAL : HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            RadioButton button = new RadioButton(getContext());
            // RadioGroup.check needs an id on each button, and generateViewId gives unique ones.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            // Uses a click listener rather than the group's change listener, so only a user tap
            // reaches it; tapping an already checked choice reports its index again.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onValue(index);
                }
            });
            group.addView(button);
        }
        check(group, checked);
        addView(group);
        return group;
    }

    /** Checks choice index of group (-1 none) without telling its listener. */
    protected static void check(RadioGroup group, int index) {
        // Any index outside the group's children, including -1, clears the check.
        if (index >= 0 && index < group.getChildCount())
            group.check(group.getChildAt(index).getId());
        else
            group.clearCheck();
    }

    protected CheckBox addSwitch(int labelRes, boolean checked, final OnValueListener listener) {
        CheckBox box = new CheckBox(getContext());
        box.setText(labelRes);
        // Checked before the listener is set, so the starting value is not reported.
        box.setChecked(checked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A check reports 1 and an uncheck reports 0.
                listener.onValue(isChecked ? 1 : 0);
            }
        });
        addView(box);
        return box;
    }

    protected Button addButton(int labelRes, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(labelRes);
        // A null listener is allowed; callers such as OfficialPluginPage set one later on the
        // returned button.
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    // ---- rows offered on more than one page ----

    /** Turning pages by tap and swipe (tool 0) or dragging the text like paper (tool 1). */
    protected RadioGroup addPageModeRow() {
        return addChoices(R.string.cmds_page_mode, new int[] { R.string.turn_page_mode, R.string.drag_mode },
                viewer.isPaperMode() ? 1 : 0, new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // Does nothing while no book is open.
                        if (!viewer.isOpen())
                            return;
                        // Passes the index itself as the mode: 0 turns pages, 1 drags.
                        viewer.onCmd_ChoosePageModel(value);
                        viewer.saveSetting();
                    }
                });
    }

    /** The page-turn effect: none, slide, curl, fade. */
    protected RadioGroup addTurnEffectRow() {
        // Stays -1 when the stored type is not in TURN_TYPES; index i of TURN_TYPES matches label
        // i.
        int checked = -1;
        for (int i = 0; i < TURN_TYPES.length; i++) {
            if (TURN_TYPES[i] == viewer.setting.page.turnEffect.type)
                checked = i;
        }
        return addChoices(R.string.cmds_turn_effect, new int[] { R.string.reader_turn_none,
                R.string.reader_turn_slide, R.string.reader_turn_curl, R.string.reader_turn_fade }, checked,
                new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // Passes the type, not the index: choice 2 (curl) passes 3.
                        viewer.setting.page.setTurnEffect(TURN_TYPES[value]);
                        viewer.saveSetting();
                    }
                });
    }

    /** AnimationFx types of the turn-effect choices. */
    private static final int[] TURN_TYPES = { 0, 14, 3, 1 };

    /** The volume keys turn pages: down (116) the next, up (117) the previous; off is 0. */
    protected CheckBox addVolumeKeyRow() {
        // The switch state is judged from prevPageKey alone.
        return addSwitch(R.string.cmds_volume_keys, viewer.setting.keyMapping.prevPageKey == 117,
                new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // The live and the saved key mapping get the same key so that they stay
                        // equal. Turning the switch off writes 0 to both.
                        viewer.setting.keyMapping.prevPageKey = viewer.setting.savedKeyMapping.prevPageKey = value == 1 ? 117 : 0;
                        viewer.setting.keyMapping.nextPageKey = viewer.setting.savedKeyMapping.nextPageKey = value == 1 ? 116 : 0;
                        viewer.saveSetting();
                    }
                });
    }

    /** The status bar stays shown over the page. */
    protected CheckBox addStatusBarRow() {
        return addSwitch(R.string.cmds_status_bar, viewer.setting.basic.showStatusBar, new OnValueListener() {
            @Override
            public void onValue(int value) {
                viewer.setting.basic.showStatusBar = value == 1;
                // Applied to the activity at once as well as stored in the setting.
                UpdateInfo.setStatusBar(viewer.getActivity(), value == 1);
                viewer.saveSetting();
            }
        });
    }

    /** The screen's brightness 0..100. */
    protected SeekBar addBrightnessRow() {
        // A negative stored brightness shows the slider at 0.
        return addSlider(R.string.reader_brightness, 100, Math.max(0, viewer.setting.basic.brightness),
                new OnValueListener() {
                    @Override
                    public void onValue(int value) {
                        // The viewer applies each value and saves it, on every slider step and
                        // again on release.
                        viewer.setBrightness(value);
                        viewer.saveSetting();
                    }
                });
    }
}
