/*
 * Gives every ViewerListener method an empty body, so a subclass overrides only the events it
 * needs and silently drops the rest. It keeps no state and passes nothing on.
 */
package com.free.hot.kernel.viewer;

/**
 * A ViewerListener that does nothing, to override in part.
 */
public class ViewerListenerAdapter implements ViewerListener {
    @Override
    public void onChangeScreenMode(ViewerEvent info) {
    }

    @Override
    public void onChangeInfo(ViewerEvent info) {
    }

    @Override
    public void onChangeBatteryInfo(ViewerEvent info) {
    }

    @Override
    public void onOpenFileFailed(OpenFileError error) {
    }

    @Override
    public void onChangeFile(ViewerEvent info) {
    }

    @Override
    public void onQuickAdjustment(QuickAdjustment adjustment) {
    }
}
