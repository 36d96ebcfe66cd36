/*
 * Handles touches for text selection on a TextDocument. A long press finds the text offset under
 * the finger and takes the first matching case, in order: an annotation there, the current
 * selection, or else a new selection of the pressed line. Every touch event is consumed, and a
 * finger lifted after a press returns the viewer to normal mode.
 */
package com.free.hot.os.android.model.tool;

import android.graphics.Point;
import android.view.MotionEvent;

import com.free.hot.kernel.viewer.Annotation;
import com.free.hot.kernel.viewer.ContextMenuInfo;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.kernel.viewer.TextLine;
import com.free.hot.kernel.viewer.TextSelection;
import com.free.hot.kernel.viewer.tool.Tool;

/**
 * Text selection ("Text.SelTool"): a long press on an annotation opens its menu, one inside the
 * selection offers it as an annotation, one elsewhere selects the line pressed. A tap while
 * selecting ends the selection.
 */
public class AndroidKJViewerTxtSelTool extends Tool {
    private boolean downWhileSelecting;

    @Override
    public Object getName() {
        return "Text.SelTool";
    }

    @Override
    public boolean onLongPress(KJViewer viewer, float x, float y) {
        if (!(viewer.doc instanceof TextDocument))
            return false;
        TextDocument doc = (TextDocument) viewer.doc;
        long offset = doc.offsetAt(x, y);
        // A negative offset means no text under the point; returning false leaves the press
        // unhandled.
        if (offset < 0)
            return false;
        Point at = new Point((int) x, (int) y);
        Annotation anno = doc.getAnnotations().find(offset);
        TextSelection sel = doc.getSelection();
        // An annotation wins over the selection when both cover the offset.
        if (anno != null) {
            viewer.showContextMenu(new ContextMenuInfo(anno, at));
        } else if (sel != null && offset >= sel.start && offset < sel.end) {
            viewer.showContextMenu(new ContextMenuInfo(sel, at));
        } else {
            PageLayout page = doc.getPageLayout();
            TextLine line = page.lineAt(y, doc.getLineHeight());
            doc.select(line.start, line.end);
            // The viewer redraws so the new selection highlight appears.
            viewer.refresh(false, null);
        }
        return true;
    }

    @Override
    public boolean onTouch(KJViewer viewer, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // This is set on every down, so any down followed by an up ends the selection.
            downWhileSelecting = true;
            return true;
        case MotionEvent.ACTION_UP:
            if (downWhileSelecting)
                viewer.setNormalMode();
            downWhileSelecting = false;
            return true;
        default:
            return true;
        }
    }
}
