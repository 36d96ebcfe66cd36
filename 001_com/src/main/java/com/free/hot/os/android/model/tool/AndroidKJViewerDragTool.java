/*
 * Reuses the pan tool's page-turn handling, changing only its name and its activation, which
 * switches the viewer's setting to the curl page turn.
 */
package com.free.hot.os.android.model.tool;

import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.tool.TextPanTool;

/**
 * Paper mode ("Text.DragTool"): pages are turned by the same taps and swipes as the pan tool,
 * with the page-turn (curl) effect instead of the plain one.
 */
public class AndroidKJViewerDragTool extends TextPanTool {

    @Override
    public Object getName() {
        return "Text.DragTool";
    }

    @Override
    public void onActivate(KJViewer viewer) {
        // A viewer without a setting is left alone.
        if (viewer.setting != null)
            viewer.setting.pageTurn.realTurn = true;
    }
}
