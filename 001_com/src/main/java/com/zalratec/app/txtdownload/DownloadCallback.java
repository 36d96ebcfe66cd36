/*
 * onStart comes first, then one of onFailure or onSuccess.
 */
package com.zalratec.app.txtdownload;

/**
 * How a chapter file download ends, told on the main thread.
 */
public interface DownloadCallback {
    void onStart();

    void onFailure();

    void onSuccess();
}
