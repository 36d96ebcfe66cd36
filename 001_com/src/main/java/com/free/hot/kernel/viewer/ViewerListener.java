/*
 * A callback interface for viewer changes. An implementer must provide all six methods, or extend
 * ViewerListenerAdapter and override only some. Failures and quick adjustments come with their own
 * types instead of a ViewerEvent.
 */
package com.free.hot.kernel.viewer;

/**
 * Told of the viewer's changes: screen mode, information and battery, opened or failed files,
 * quick adjustments.
 */
public interface ViewerListener {
    void onChangeScreenMode(ViewerEvent info);

    void onChangeInfo(ViewerEvent info);

    void onChangeBatteryInfo(ViewerEvent info);

    void onOpenFileFailed(OpenFileError error);

    void onChangeFile(ViewerEvent info);

    void onQuickAdjustment(QuickAdjustment adjustment);
}
