/*
 * Builds a vertical bar in the constructor, from top to bottom: a hidden font panel, a hidden
 * brightness panel, a chapter row with previous and next around a seek bar, an info row of chapter
 * and percent text, and two rows of buttons. Buttons send either a bar event to the
 * BarEventListener or a function number to the OnFunListener. dispatch then turns function numbers
 * into calls on the reader's FunListener, with seeks encoded as FUNCTION_SEEK_CHAPTER plus the
 * chapter. Font and brightness changes act on the viewer given to setViewer and do nothing before
 * it is set. setProgress sets the chapter count that setPage then shows.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.ReaderViewFrame;
import com.zalratec.app.catalogue.CatalogueManager;
import com.zh.base.manager.ScreenManager;
import com.zh.base.module.BookEntry;

import java.util.List;

/**
 * The reader's bottom bar: previous and next chapter around a chapter seek bar, the read percent,
 * and the buttons of the reader's functions. Bar buttons go to the BarEventListener as bar events
 * (13 next chapter, 14 previous, 4 catalogue, 2 download, 11 day/night, 15 font panel, 16
 * brightness panel, 20 page-turn menu, 17 more settings); the reader's own functions (bookmark,
 * comment, book detail, share, feedback, autoplay, exit, seek) go to the OnFunListener as function
 * numbers.
 */
public class KReaderBottomNew extends LinearLayout {

    /**
     * Implemented by the reader to receive the FUNCTION_ numbers and the seek codes above
     * FUNCTION_SEEK_CHAPTER.
     */
    public interface OnFunListener {
        void onFunction(int function);
    }

    /**
     * Function numbers 1 to 7 never clash with seek codes, which start at 10001 because chapters
     * start at 1.
     */
    public static final int FUNCTION_FEEDBACK = 1;
    public static final int FUNCTION_BOOK_DETAIL = 2;
    public static final int FUNCTION_COMMENT = 3;
    public static final int FUNCTION_SHARE = 4;
    public static final int FUNCTION_BOOKMARK = 5;
    public static final int FUNCTION_AUTOPLAY = 6;
    public static final int FUNCTION_EXIT = 7;
    /** A seek to chapter n is reported as FUNCTION_SEEK_CHAPTER + n. */
    public static final int FUNCTION_SEEK_CHAPTER = 10000;

    private final TextView percentView;
    private final TextView chapterView;
    private final SeekBar chapterBar;
    private final TextView nightView;
    /**
     * The font and brightness panels are never shown together: showFontPanel and
     * showBrightnessPanel each hide the other.
     */
    private final LinearLayout fontPanel;
    private final LinearLayout brightnessPanel;
    private final SeekBar brightnessBar;
    /**
     * Both button rows sit in this one container so setShowBookType can hide them together.
     */
    private final LinearLayout functionRows;
    private BarEventListener eventListener;
    private OnFunListener funListener;
    /**
     * Null until setViewer; the font and brightness handlers check it and do nothing before then.
     */
    private AndroidKJViewer viewer;

    public KReaderBottomNew(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.reader_bar_bg));
        int padding = ScreenManager.dp2px(8);
        setPadding(padding, padding, padding, padding);

        fontPanel = row();
        addButton(fontPanel, R.string.reader_font_smaller, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps are 2 dp each, converted to pixels inside changeFontSize.
                changeFontSize(-2);
            }
        });
        addButton(fontPanel, R.string.reader_font_bigger, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(2);
            }
        });
        // Both panels start hidden and appear only through showFontPanel or showBrightnessPanel.
        fontPanel.setVisibility(GONE);
        addView(fontPanel);

        brightnessPanel = row();
        brightnessBar = new SeekBar(context);
        // Progress from 0 to 100 is passed to setBrightness and stored as-is in
        // setting.basic.brightness.
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply brightness, so the setProgress call in showBrightnessPanel
                // does not apply it again.
                if (fromUser && viewer != null) {
                    viewer.setBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (viewer != null) {
                    // Saving only when the drag ends writes the setting once per drag, not on
                    // every step.
                    viewer.setting.basic.brightness = seekBar.getProgress();
                    viewer.saveSetting();
                }
            }
        });
        // The weighted seek bar fills the whole brightness row.
        brightnessPanel.addView(brightnessBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        brightnessPanel.setVisibility(GONE);
        addView(brightnessPanel);

        LinearLayout progressRow = row();
        addEventButton(progressRow, R.string.reader_prev_chapter, 14);
        chapterBar = new SeekBar(context);
        chapterBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is 0-based while shown chapters are 1-based: progress 4 with max 19
                    // shows "chapter 5 of 20". Only the label changes during the drag.
                    showChapter(progress + 1, seekBar.getMax() + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is reported once, on release, as 10000 + progress + 1; releasing at
                // progress 4 sends 10005, which dispatch turns into onSeekChapter(5).
                function(FUNCTION_SEEK_CHAPTER + seekBar.getProgress() + 1);
            }
        });
        progressRow.addView(chapterBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addEventButton(progressRow, R.string.reader_next_chapter, 13);
        addView(progressRow);

        LinearLayout infoRow = row();
        chapterView = new TextView(context);
        chapterView.setTextColor(Color.WHITE);
        // The chapter text takes the spare width, so the percent text sits at the right end of the
        // row.
        infoRow.addView(chapterView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        infoRow.addView(percentView);
        addView(infoRow);

        functionRows = new LinearLayout(context);
        functionRows.setOrientation(VERTICAL);
        LinearLayout first = row();
        addEventButton(first, R.string.reader_catalogue, 4);
        addEventButton(first, R.string.reader_download, 2);
        addFunctionButton(first, R.string.reader_autoplay, FUNCTION_AUTOPLAY);
        // Kept so setnightModel can swap this button's label between night and day.
        nightView = addEventButton(first, R.string.reader_night, 11);
        addEventButton(first, R.string.reader_font, 15);
        addEventButton(first, R.string.reader_brightness, 16);
        functionRows.addView(first);
        LinearLayout second = row();
        addFunctionButton(second, R.string.reader_bookmark, FUNCTION_BOOKMARK);
        addFunctionButton(second, R.string.reader_comment, FUNCTION_COMMENT);
        addFunctionButton(second, R.string.reader_book_detail, FUNCTION_BOOK_DETAIL);
        addFunctionButton(second, R.string.reader_share, FUNCTION_SHARE);
        addFunctionButton(second, R.string.reader_feedback, FUNCTION_FEEDBACK);
        addEventButton(second, R.string.reader_turn_method, 20);
        addEventButton(second, R.string.kr_new_reader_setting, 17);
        addFunctionButton(second, R.string.reader_exit, FUNCTION_EXIT);
        functionRows.addView(second);
        addView(functionRows);
    }

    /**
     * Hands a function number to the matching method of the reader's FunListener (see the
     * FUNCTION_ constants).
     */
    public static void dispatch(int function, ReaderViewFrame.FunListener listener) {
        // Seek codes are checked before the switch; 10000 itself and any unknown number fall
        // through to default and do nothing.
        if (function > FUNCTION_SEEK_CHAPTER) {
            listener.onSeekChapter(function - FUNCTION_SEEK_CHAPTER);
            return;
        }
        switch (function) {
        case FUNCTION_FEEDBACK:
            listener.onFeedback();
            break;
        case FUNCTION_BOOK_DETAIL:
            listener.onBookDetail();
            break;
        case FUNCTION_COMMENT:
            listener.onComment();
            break;
        case FUNCTION_SHARE:
            listener.onShare();
            break;
        case FUNCTION_BOOKMARK:
            listener.onAddBookmark();
            break;
        case FUNCTION_AUTOPLAY:
            listener.onAutoPlay();
            break;
        case FUNCTION_EXIT:
            listener.onExit();
            break;
        default:
            break;
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    /**
     * Every button gets weight 1 in its row, so width is shared evenly with the row's other
     * weighted views; in the chapter row, previous, the seek bar and next each take a third.
     */
    private TextView addButton(LinearLayout row, int textRes, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = ScreenManager.dp2px(6);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Returns the button so the caller can keep it, as done for the night button.
     */
    private TextView addEventButton(LinearLayout row, int textRes, final int event) {
        return addButton(row, textRes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onEvent(v, event);
                }
            }
        });
    }

    private void addFunctionButton(LinearLayout row, int textRes, final int function) {
        addButton(row, textRes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                function(function);
            }
        });
    }

    private void function(int function) {
        // Functions sent before setOnFunListener are dropped.
        if (funListener != null) {
            funListener.onFunction(function);
        }
    }

    private void changeFontSize(int dp) {
        // Needs both a viewer and its setting; otherwise the tap is ignored.
        if (viewer == null || viewer.setting == null) {
            return;
        }
        // The step goes through ScreenManager.dp2px like the 10 and 40 bounds, so the size and its
        // bounds share one unit.
        float size = viewer.setting.theme.fontStyle.size + ScreenManager.dp2px(dp);
        // A step that would leave the 10 to 40 range is dropped whole, not clamped, so near a
        // bound the size stays where it was.
        if (size < ScreenManager.dp2px(10) || size > ScreenManager.dp2px(40)) {
            return;
        }
        viewer.setting.theme.fontStyle.size = size;
        viewer.refresh(true, null);
        viewer.saveSetting();
    }

    private void showChapter(int chapter, int count) {
        chapterView.setText(getResources().getString(R.string.reader_chapter_of, chapter, count));
    }

    public void setOnEventListener(BarEventListener listener) {
        eventListener = listener;
    }

    public void setOnFunListener(OnFunListener listener) {
        funListener = listener;
    }

    public void setViewer(AndroidKJViewer viewer) {
        this.viewer = viewer;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Hides the bar and its panels. */
    public void hide() {
        // The panels are hidden too, so the next show starts with both closed.
        fontPanel.setVisibility(GONE);
        brightnessPanel.setVisibility(GONE);
        setVisibility(GONE);
    }

    /** The day/night button offers the other mode: "night" by day. */
    public void setnightModel(boolean isDay) {
        nightView.setText(isDay ? R.string.reader_night : R.string.reader_day);
    }

    /**
     * 1 KOT, 2 text, 5 scraped book: all functions; 3 HTML/EPUB and 4 image/PDF have no chapters,
     * so the chapter and function rows are hidden.
     */
    public void setShowBookType(int type) {
        // Types 3 and 4 hide only the seek bar and both button rows; the previous and next buttons
        // and the info row stay visible. Any other number, including 1, 2 and 5, shows everything.
        int visibility = type == 3 || type == 4 ? GONE : VISIBLE;
        chapterBar.setVisibility(visibility);
        functionRows.setVisibility(visibility);
    }

    public void showFontPanel() {
        // Opening one panel hides the other; the bar's other rows are left as they are.
        brightnessPanel.setVisibility(GONE);
        fontPanel.setVisibility(VISIBLE);
    }

    public void showBrightnessPanel() {
        fontPanel.setVisibility(GONE);
        if (viewer != null && viewer.setting != null) {
            // A negative stored brightness is shown as 0.
            brightnessBar.setProgress(Math.max(0, viewer.setting.basic.brightness));
        }
        brightnessPanel.setVisibility(VISIBLE);
    }

    public boolean isFontPanelShown() {
        // The bar itself must be visible too, so a panel marked visible inside a hidden bar does
        // not count.
        return getVisibility() == VISIBLE && fontPanel.getVisibility() == VISIBLE;
    }

    public boolean isBrightnessPanelShown() {
        return getVisibility() == VISIBLE && brightnessPanel.getVisibility() == VISIBLE;
    }

    public void setPercent(String percent) {
        percentView.setText(percent);
    }

    /** Sets the chapter bar to chapterIndex of the chapters of bookId's catalogue (once loaded). */
    public void setProgress(long bookId, int chapterIndex) {
        List<BookEntry> catalogue = CatalogueManager.getInstance().getCatalogue(bookId);
        // When the catalogue is not loaded or is empty, the seek bar keeps its previous max and
        // only its position is set.
        if (catalogue != null && catalogue.size() > 0) {
            // Max is the last 0-based index: 20 chapters give max 19.
            chapterBar.setMax(catalogue.size() - 1);
        }
        // setPage runs even without a catalogue, so the label then uses the old max.
        setPage(chapterIndex);
    }

    /** Puts the chapter bar on chapter (first = 1). */
    public void setPage(int chapter) {
        // Chapter 1 or lower puts the bar at 0, while the label still shows the number given, so
        // chapter 0 reads as "chapter 0 of n".
        chapterBar.setProgress(Math.max(0, chapter - 1));
        // The count comes from the bar's max, so it reflects this book's catalogue only after
        // setProgress has set that max.
        showChapter(chapter, chapterBar.getMax() + 1);
    }
}
