/*
 * The base of touch tools. Only getName must be written; the hooks default to doing nothing and to
 * returning false, so a subclass overrides just the events it handles.
 */
package com.free.hot.kernel.viewer.tool;

import android.view.MotionEvent;

import com.free.hot.kernel.viewer.KJViewer;

/**
 * A way of handling touches on the document view (turning pages, dragging, selecting). Tools are
 * known by name ("Text.PanTool", "Text.DragTool", ...), which the setting stores.
 */
public abstract class Tool {

    /**
     * Declared as Object, but ToolManager.findByName casts it to String, so a tool must return a
     * String.
     */
    public abstract Object getName();

    /** The tool becomes the active one of viewer's document. */
    public void onActivate(KJViewer viewer) {
    }

    /** A touch on the document view; true when the tool used it. */
    public boolean onTouch(KJViewer viewer, MotionEvent event) {
        return false;
    }

    /** A long press at (x, y) of the document view; true when the tool used it. */
    public boolean onLongPress(KJViewer viewer, float x, float y) {
        return false;
    }
}
