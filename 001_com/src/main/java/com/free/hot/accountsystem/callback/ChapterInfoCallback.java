/*
 * Receives either the raw chapter-info reply text or a failure signal with no detail.
 */
package com.free.hot.accountsystem.callback;

/**
 * The answer of ChapterInfoManager.queryChapters, on the main thread.
 */
public interface ChapterInfoCallback {
    /** The server's whole JSON reply as text. */
    void onSuccess(String json);

    void onFailed();
}
