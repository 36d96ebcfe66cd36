/*
 * Lists each voice with a button. An installed voice shows a disabled "installed" label; any other
 * shows a download button. A click disables the button and asks ReadingHelper to download the
 * voice. On either outcome showState checks again whether the voice is present, and a failed
 * download first deletes the voice's file and shows a toast.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.free.hot.os.android.ui.uicontrols.Toaster;
import com.free.hot.os.android.vicereading.ReadingHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * The official plugins: the read-aloud voices, each shown as installed or with a button that
 * downloads it from the app's server.
 */
public class OfficialPluginPage extends SettingPage {
    /** The voice files and their names. */
    private static final String[] VOICES = { "xiaoyan", "xiaochun", "common" };
    /**
     * Matched to VOICES by index, so both arrays must keep the same order and length.
     */
    private static final int[] NAMES = { R.string.reader_voice_woman, R.string.reader_voice_man,
            R.string.cmds_voice_common };

    public OfficialPluginPage(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        for (int i = 0; i < VOICES.length; i++) {
            final String voice = VOICES[i];
            addTitle(NAMES[i]);
            // The listener is attached afterwards because the anonymous class needs the final
            // button in order to disable and relabel it.
            final Button button = addButton(R.string.cmds_voice_download, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled first, so further taps cannot start a second download while one
                    // runs.
                    button.setEnabled(false);
                    ReadingHelper.downloadVoice(voice, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            showState(button, voice);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Deletes whatever the failed download left at the voice's path.
                            new File(voicePath(voice)).delete();
                            Toaster.show(getContext(), R.string.cmds_voice_failed);
                            showState(button, voice);
                        }
                    });
                }
            });
            // Sets the initial label from what is installed now.
            showState(button, voice);
        }
    }

    private static String voicePath(String voice) {
        // For example, voice "common" gives <data dir>/common.jet.
        return SettingStore.getDataDir() + "/" + voice + ".jet";
    }

    private static void showState(Button button, String voice) {
        boolean installed = ReadingHelper.hasVoice(voice);
        button.setText(installed ? R.string.cmds_voice_installed : R.string.cmds_voice_download);
        button.setEnabled(!installed);
    }
}
