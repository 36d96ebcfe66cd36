/*
 * The interface the viewer uses to reach its view. The boolean that handleCmd returns is how the
 * view reports that it took a command.
 */
package com.free.hot.kernel.viewer;

/**
 * The view that shows the viewer's document: it is bound to the viewer, applies the setting,
 * may take a command before the viewer does, and repaints on request.
 */
public interface ViewerOwner {
    void bindViewer(KJViewer viewer, boolean bind);

    void applySetting();

    boolean handleCmd(int cmd);

    void repaint();
}
