/*
 * Builds the read-aloud bar in code: a radio row of three voices, a speed seek bar, and a row with
 * pause/resume, select-start and quit. Every event goes to one OnEventListener. Voice taps, quit
 * and resume all pass through performItemClick, which first checks a voice and stores it as a 0/1
 * preference and then calls onItemClick. The paused flag and the pause label change together, only
 * in setPauseState. downloadVoice fetches a file on an OkHttp worker thread and posts back to the
 * main looper to pick the voice.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.zh.base.manager.ScreenManager;
import com.zh.base.util.Logger;
import com.zh.base.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The read-aloud bar: quit, the voice (online, woman, man), pause and resume, the speed and
 * "start from a line". Its taps go to the OnEventListener.
 */
public class ReadingSetBar extends LinearLayout {

    /**
     * Every call to the listener is guarded by a null check, so the bar works with no listener
     * set; the bar ignores the value returned by onItemClick.
     */
    public interface OnEventListener {
        /** A tap on the view of viewId (0: resume). */
        boolean onItemClick(int viewId);

        void onSpeedChanged(int progress);

        void onVoiceSelected(String voiceName);

        void onPause();

        void onSelectStart();
    }

    /**
     * Stores 0 for the online voice and 1 for either local voice, so the woman and man voices are
     * not told apart.
     */
    private static final String PREF_VOICE = "READING_VOICE_LOCAL";
    private static final OkHttpClient client = new OkHttpClient();

    private final RadioGroup voices;
    private final TextView pauseView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnEventListener listener;
    private boolean paused;

    public ReadingSetBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.reader_bar_bg));
        int padding = ScreenManager.dp2px(8);
        setPadding(padding, padding, padding, padding);

        voices = new RadioGroup(context);
        voices.setOrientation(HORIZONTAL);
        addVoice(R.id.rb_voice_online, R.string.reader_voice_online);
        addVoice(R.id.rb_voice_woman, R.string.reader_voice_woman);
        addVoice(R.id.rb_voice_boy, R.string.reader_voice_man);
        addView(voices);

        SeekBar speed = new SeekBar(context);
        speed.setMax(100);
        // Starts at the middle of 0 to 100; the listener hears only when a drag ends, so there is
        // one change per gesture, not one per step.
        speed.setProgress(50);
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSpeedChanged(seekBar.getProgress());
                }
            }
        });
        addView(speed);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        pauseView = addButton(buttons, R.string.reader_reading_pause, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When paused, the tap resumes by sending id 0 through performItemClick to
                // onItemClick(0); otherwise it asks the listener to pause. In both cases the state
                // then flips, so the label alternates between pause and resume.
                if (paused) {
                    performItemClick(0);
                } else if (listener != null) {
                    listener.onPause();
                }
                setPauseState(!paused);
            }
        });
        addButton(buttons, R.string.reader_reading_select, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectStart();
                }
            }
        });
        addButton(buttons, R.string.reader_reading_quit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quit takes the same path as a voice tap, but its id skips the voice branch and
                // goes straight to the listener.
                performItemClick(R.id.quit_reading);
            }
        }).setId(R.id.quit_reading);
        addView(buttons);
    }

    /**
     * Each radio button calls performItemClick from its own click listener, and the group has no
     * change listener, so the voices.check calls made in code raise no event.
     */
    private void addVoice(final int id, int textRes) {
        RadioButton button = new RadioButton(getContext());
        button.setId(id);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(id);
            }
        });
        voices.addView(button);
    }

    private TextView addButton(LinearLayout row, int textRes, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = ScreenManager.dp2px(8);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** Acts as a tap on the view of id: a voice is checked and kept as the preference. */
    public void performItemClick(int id) {
        // Only the three voice ids touch the radio group and the preference; 0 and the quit id
        // pass straight to the listener. For example, rb_voice_boy checks the man button and
        // stores 1.
        if (id == R.id.rb_voice_online || id == R.id.rb_voice_woman || id == R.id.rb_voice_boy) {
            voices.check(id);
            PrefsManager.getInstance().putInt(PREF_VOICE, id == R.id.rb_voice_online ? 0 : 1);
        }
        if (listener != null) {
            listener.onItemClick(id);
        }
    }

    public void setPauseState(boolean paused) {
        this.paused = paused;
        pauseView.setText(paused ? R.string.reader_reading_resume : R.string.reader_reading_pause);
    }

    public void show(int animRes) {
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
    }

    public void hide(int animRes) {
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        setVisibility(GONE);
    }

    public boolean getShowStatus() {
        return getVisibility() == VISIBLE;
    }

    /** 1: a local voice is chosen, 0: the online voice. */
    public int getSharePreference() {
        // Defaults to 1 when nothing is stored, so a fresh install starts with a local voice.
        return PrefsManager.getInstance().getInt(PREF_VOICE, 1);
    }

    /** Checks the voice of the preference (1 local, 0 online). */
    public void setLocalVoiceButtonSelect(int preference) {
        // Any value other than 1 selects the online voice, and 1 always maps to the woman button,
        // so a stored man choice comes back checked as woman.
        voices.check(preference == 1 ? R.id.rb_voice_woman : R.id.rb_voice_online);
    }

    /** The pause button follows whether the voice is speaking. */
    public void setSpeaking(boolean speaking, boolean animate) {
        // The paused state is the inverse of speaking, so the label reads pause while the voice
        // speaks.
        setPauseState(!speaking);
    }

    /** Back to the start state: not paused, the preferred voice checked. */
    public void reset() {
        // Sets the label back to pause and rechecks the stored voice without notifying the
        // listener, because voices.check does not go through performItemClick.
        setPauseState(false);
        setLocalVoiceButtonSelect(getSharePreference());
    }

    /** The reader went to the background while reading aloud: the reading pauses. */
    public void onViewerPause() {
        // Asks the listener to pause and then sets the paused state directly instead of toggling
        // it, so calling this twice still leaves the bar paused.
        if (listener != null) {
            listener.onPause();
        }
        setPauseState(true);
    }

    /** Downloads the voice name from url into the data folder, then picks the voice of viewId. */
    public void downloadVoice(String url, final String name, final int viewId) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("ReadingSetBar", "voice " + name + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A failed status is logged and the method returns without creating the file;
                    // the outer finally still closes the response.
                    if (!response.isSuccessful()) {
                        Logger.e("ReadingSetBar", "voice " + name + ": HTTP " + response.code());
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    // The file is named after the voice with a .jet suffix, goes in the settings
                    // data folder, and overwrites any file of that name.
                    OutputStream out = new FileOutputStream(new File(SettingStore.getDataDir(), name + ".jet"));
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream; a
                        // 20000-byte body is written as 8192, 8192 and 3616 bytes.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    response.close();
                }
                // Reached only after a successful copy, because an exception thrown by the copy
                // leaves onResponse before this point; the voice is picked on the main looper
                // because performItemClick changes views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        performItemClick(viewId);
                    }
                });
            }
        });
    }
}
