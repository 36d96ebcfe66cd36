package com.free.hot.os.android.vicereading;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zh.base.config.AppConfig;
import com.zh.base.util.Logger;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads the shown page aloud with Android's TextToSpeech, from a start point of the page. It starts
 * as soon as the speech engine is ready; when a page is done the listener is told
 * (onCompleted(null)) so the reader turns the page, which at a chapter's last page opens the next
 * chapter, where the viewer starts it again (onPostOpenFile). The voices the reader names
 * ("xiaoyan" the woman's, "xiaochun" the man's, "common" the base of both) are voice files in the
 * data folder, downloaded from the app's server: properties giving the locale, pitch and rate the
 * engine speaks with. A document holds its whole chapter, so reading never runs out of loaded
 * text inside one (isChapterEnd stays false).
 */
public class ReadingHelper {
    private static final String TAG = "ReadingHelper";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private boolean ready;
    private TextDocument document;
    private OnSpeakListener listener;
    private boolean autoTurn = true;
    private boolean speaking;
    private boolean paused;
    private int startIndex;
    private int pageOffset;
    /** Id of the utterance of the part being read; an engine's word about another is stale. */
    private String utterance;
    private int utterances;
    private float startPercent;
    private float progress;
    private String volumeMark;
    private SpeakSegment current;

    /** localVoice: speak with the woman's local voice ("xiaoyan"), else the engine's own. */
    public ReadingHelper(Activity activity, final boolean localVoice) {
        tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    Logger.e(TAG, "no speech engine: " + status);
                    if (listener != null)
                        listener.onSpeakClose();
                    return;
                }
                ready = true;
                tts.setLanguage(Locale.CHINA);
                if (localVoice)
                    applyVoice("xiaoyan");
                if (document != null && !paused)
                    start();
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(final String id) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        pageDone(id, null);
                    }
                });
            }

            @Override
            public void onError(final String id) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        pageDone(id, "error");
                    }
                });
            }
        });
    }

    private static File voiceFile(String name) {
        return new File(SettingStore.getDataDir(), name + ".jet");
    }

    public static boolean hasVoice(String name) {
        return voiceFile(name).exists();
    }

    /** Fetches the common voice into the data folder. */
    public static void downloadCommonVoice(RequestCallBack<File> callback) {
        downloadVoice("common", callback);
    }

    /** Fetches voice name from the app's server (its voice host) into the data folder. */
    public static void downloadVoice(String name, RequestCallBack<File> callback) {
        new HttpUtils().download(AppConfig.host("http://voice.example") + "/jet/" + name + ".jet",
                voiceFile(name).getAbsolutePath(), callback);
    }

    /** Speaks with voice name's locale, pitch and rate; false when its file is not there. */
    private boolean applyVoice(String name) {
        File file = voiceFile(name);
        if (!file.exists())
            return false;
        Properties voice = new Properties();
        try {
            voice.load(new StringReader(FileUtils.readFileToString(file, "UTF-8")));
        } catch (IOException e) {
            Logger.e(TAG, "unreadable voice " + name + ": " + e);
            return false;
        }
        String[] locale = voice.getProperty("locale", "zh_CN").split("_");
        tts.setLanguage(locale.length > 1 ? new Locale(locale[0], locale[1]) : new Locale(locale[0]));
        tts.setPitch(Float.parseFloat(voice.getProperty("pitch", "1.0")));
        tts.setSpeechRate(Float.parseFloat(voice.getProperty("rate", "1.0")));
        return true;
    }

    private void pageDone(String id, String message) {
        if (!speaking || !id.equals(utterance))
            return;
        speaking = false;
        if (message == null && document != null) {
            progress = document.getPercent() - startPercent;
            volumeMark = Long.toString(document.getPosition());
        }
        if (message == null && !autoTurn) {
            paused = true;
            if (listener != null)
                listener.onSpeakPaused();
            return;
        }
        if (listener != null)
            listener.onCompleted(message);
    }

    /** Speaks the document's page from character index of the page (plus the page offset). */
    public void speak(TextDocument doc, int index) {
        document = doc;
        String page = doc.getPageText();
        int from = Math.max(0, Math.min(page.length(), index + pageOffset));
        current = new SpeakSegment(from, page.substring(from));
        paused = false;
        if (!ready)
            return;
        speaking = true;
        if (listener != null)
            listener.onSpeakBegin(doc.getPageIndex());
        utterance = "page" + (++utterances);
        tts.speak(current.text, TextToSpeech.QUEUE_FLUSH, null, utterance);
    }

    public void startSpeaking(TextDocument doc, int mark) {
        speak(doc, mark);
    }

    /** Starts on the document's page from the start index. */
    public void start() {
        if (document == null)
            return;
        startPercent = document.getPercent();
        progress = 0;
        speak(document, startIndex);
    }

    public void stop() {
        tts.stop();
        speaking = false;
    }

    public void pause() {
        tts.stop();
        speaking = false;
        paused = true;
        if (listener != null)
            listener.onSpeakPaused();
    }

    public void resume() {
        resume(0, true);
    }

    /** Speaks again from index of the page (fromStart), or from where the last part began. */
    public void resume(int index, boolean fromStart) {
        paused = false;
        if (listener != null)
            listener.onSpeakResumed();
        if (document != null)
            speak(document, fromStart ? index : (current == null ? index : current.start));
    }

    /** The page's start point nearest above screen height y, or null. */
    public SpeakPoint findSpeakPoint(int x, int y) {
        if (document == null)
            return null;
        PageLayout page = document.getPageLayout();
        if (page == null)
            return null;
        SpeakPoint found = null;
        List<SpeakPoint> points = page.getSpeakPoints();
        for (SpeakPoint p : points) {
            if (p.y - document.getLineHeight() <= y)
                found = p;
        }
        return found;
    }

    public void setStartPoint(SpeakPoint point) {
        startIndex = point == null ? 0 : point.getIndex();
    }

    /** The engine's own voice (the online one), at normal pitch and rate. */
    public void setCloudVoice(String engine, String voice) {
        tts.setLanguage(Locale.CHINA);
        tts.setPitch(1.0f);
        tts.setSpeechRate(1.0f);
        restartPart();
    }

    /**
     * The downloaded voice. When its file is missing it is fetched and then applied: the man's
     * ("xiaochun") by the listener, another here.
     */
    public void setLocalVoice(final String engine, final String voice) {
        if (!applyVoice(voice)) {
            if (!"xiaochun".equals(voice)) {
                downloadVoice(voice, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        setLocalVoice(engine, voice);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.e(TAG, "voice " + voice + ": " + msg);
                    }
                });
            } else if (listener != null)
                listener.onSpeakDown();
            return;
        }
        restartPart();
    }

    /** The part being read is read again in the new voice. */
    private void restartPart() {
        if (document != null && (speaking || paused))
            resume(0, false);
    }

    /** Speech rate, "50" being normal. */
    public void setSpeed(String speed) {
        try {
            tts.setSpeechRate(Math.max(0.1f, Integer.parseInt(speed) / 50f));
        } catch (NumberFormatException e) {
            return;
        }
        restartPart();
    }

    /** false: a finished page pauses the reading instead of turning the page. */
    public void setAutoTurn(boolean autoTurn) {
        this.autoTurn = autoTurn;
    }

    public void setDocument(TextDocument doc) {
        document = doc;
    }

    public void setListener(OnSpeakListener listener) {
        this.listener = listener;
    }

    public void setCurrentSegment(SpeakSegment segment) {
        current = segment;
    }

    public void setNextSegment(SpeakSegment segment) {
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    /** A document holds its whole text, so there is no part of a file to move to. */
    public void setTxtOffset(long offset) {
    }

    public void setPageOffset(int offset) {
        pageOffset = offset;
    }

    public void resetChapter() {
        progress = 0;
        startPercent = document == null ? 0 : document.getPercent();
    }

    public void setJumping(boolean jumping) {
    }

    public boolean isChapterEnd() {
        return false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The helper reads for the viewer until the viewer drops it. */
    public boolean isActive() {
        return true;
    }

    /** The character offset of the page read last, to come back to it. */
    public String getVolumeMark() {
        return volumeMark;
    }

    /** The part of the document read since the reading (re)started. */
    public float getProgress() {
        return progress;
    }
}
