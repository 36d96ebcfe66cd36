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
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zh.base.config.AppConfig;

import java.io.File;
import java.util.List;

/**
 * Reads the shown page aloud with Android's TextToSpeech, from a start point of the page; when
 * the page is done the listener is told (onCompleted(null)) so the reader can turn the page.
 * Voices named by the reader ("xiaoyan", "xiaochun", "common") are voice files in the data
 * folder.
 */
public class ReadingHelper {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private TextDocument document;
    private OnSpeakListener listener;
    private boolean active = true;
    private boolean speaking;
    private boolean paused;
    private boolean chapterEnd;
    private int startIndex;
    private int pageOffset;
    private long txtOffset;
    private float progress;
    private String volumeMark;
    private SpeakPoint startPoint;
    private SpeakSegment current;

    public ReadingHelper(Activity activity, boolean localVoice) {
        tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        pageDone(null);
                    }
                });
            }

            @Override
            public void onError(String id) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        pageDone("error");
                    }
                });
            }
        });
    }

    public static boolean hasVoice(String name) {
        return new File(SettingStore.getDataDir(), name + ".jet").exists();
    }

    /** Fetches the common voice into the data folder. */
    public static void downloadCommonVoice(RequestCallBack<File> callback) {
        new HttpUtils().download(AppConfig.server() + "/voice/common.jet",
                SettingStore.getDataDir() + "/common.jet", callback);
    }

    private void pageDone(String message) {
        speaking = false;
        if (message == null && document != null) {
            progress = document.getPercent();
            volumeMark = Long.toString(document.getPosition());
            chapterEnd = document.isLastPage();
        }
        if (listener != null)
            listener.onCompleted(message);
    }

    /** Speaks the document's page from character index of the page. */
    public void speak(TextDocument doc, int index) {
        document = doc;
        String page = doc.getPageText();
        int from = Math.max(0, Math.min(page.length(), index + pageOffset));
        current = new SpeakSegment(from, page.substring(from));
        speaking = true;
        paused = false;
        chapterEnd = false;
        if (listener != null)
            listener.onSpeakBegin(doc.getPageIndex());
        tts.speak(current.text, TextToSpeech.QUEUE_FLUSH, null, "page");
    }

    public void startSpeaking(TextDocument doc, int mark) {
        speak(doc, mark);
    }

    public void start() {
        if (document != null)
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
        startPoint = point;
        startIndex = point == null ? 0 : point.getIndex();
    }

    public void setCloudVoice(String engine, String voice) {
    }

    public void setLocalVoice(String engine, String voice) {
    }

    /** Speech rate, "50" being normal. */
    public void setSpeed(String speed) {
        try {
            tts.setSpeechRate(Math.max(0.1f, Integer.parseInt(speed) / 50f));
        } catch (NumberFormatException e) {
        }
    }

    public void setAutoTurn(boolean autoTurn) {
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

    public void setTxtOffset(long offset) {
        txtOffset = offset;
    }

    public void setPageOffset(int offset) {
        pageOffset = offset;
    }

    public void resetChapter() {
        chapterEnd = false;
        progress = 0;
    }

    public void setJumping(boolean jumping) {
    }

    public boolean isChapterEnd() {
        return chapterEnd;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isActive() {
        return active;
    }

    public String getVolumeMark() {
        return volumeMark;
    }

    public float getProgress() {
        return progress;
    }

    /** Stops and frees the speech engine. */
    public void shutdown() {
        active = false;
        tts.shutdown();
    }
}
