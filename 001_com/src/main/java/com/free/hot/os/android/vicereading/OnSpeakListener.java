package com.free.hot.os.android.vicereading;

/**
 * Told how reading aloud goes: begun on a page, paused, resumed, a page done (message null) or
 * failed (message), cut, closed, a voice to download.
 */
public interface OnSpeakListener {
    void onSpeakResumed();

    void onSpeakPaused();

    void onSpeakBegin(int pageIndex);

    void onCompleted(String message);

    void onSpeakCut(boolean isSpeaking);

    void onSpeakClose();

    void onSpeakDown();
}
