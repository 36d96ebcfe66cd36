/*
 * Lets background work for the viewer hand over the loading dialog it is showing.
 */
package com.free.hot.kernel.viewer;

import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

/**
 * What is running for the viewer in the background (an open in progress), with the loading
 * dialog it shows.
 */
public interface KJViewerCallback {
    LoadingDialog getLoadingDialog();
}
