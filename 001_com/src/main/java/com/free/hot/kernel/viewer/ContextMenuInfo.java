/*
 * Carries a long-press result to KJViewer.showContextMenu, which acts only when target is a
 * TextSelection.
 */
package com.free.hot.kernel.viewer;

import android.graphics.Point;

/**
 * What a long press hit (an Annotation, or selected text) and where on the view.
 */
public class ContextMenuInfo {
    public Object target;
    public Point position;

    public ContextMenuInfo(Object target, Point position) {
        this.target = target;
        this.position = position;
    }
}
