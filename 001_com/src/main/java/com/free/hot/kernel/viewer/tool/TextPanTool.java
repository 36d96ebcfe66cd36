/*
 * Turns a press and release into one viewer command. A press records its start point, and the
 * release compares the movement with a tenth of the view width to pick a swipe, a tap, or nothing.
 * A swipe sends 116 or 117 by its direction, and a tap goes to onTap, which sends a command by
 * which third was hit. Cancel drops the press. Activating the tool turns off real page turning.
 */
package com.free.hot.kernel.viewer.tool;

import android.view.MotionEvent;

import com.free.hot.kernel.viewer.KJViewer;

/**
 * Turns pages of a text document by a tap or a swipe. A tap in the left third goes back a page,
 * one in the right third forward, one in the middle shows or hides the bars (command 120). A
 * horizontal swipe longer than a tenth of the width turns the page: to the left forward, to the
 * right back.
 */
public class TextPanTool extends Tool {
    /**
     * The start of the press in progress; it is valid only while down is true.
     */
    private float downX;
    private float downY;
    private boolean down;

    @Override
    public Object getName() {
        return "Text.PanTool";
    }

    @Override
    public void onActivate(KJViewer viewer) {
        // Turning real (curl) turning off means this tool always pages with the turn effect.
        if (viewer.setting != null)
            viewer.setting.pageTurn.realTurn = false;
    }

    @Override
    public boolean onTouch(KJViewer viewer, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            down = true;
            return true;
        case MotionEvent.ACTION_UP:
            // A release with no recorded press, for example after a cancel, is not used.
            if (!down)
                return false;
            down = false;
            int width = viewer.getViewWidth();
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // With width 1080 the limit is 108: dx -200 and dy 50 is a left swipe and sends 116,
            // while dx 150 and dy 30 sends 117.
            if (Math.abs(dx) > width / 10f && Math.abs(dx) > Math.abs(dy)) {
                viewer.onViewerCmd(dx < 0 ? 116 : 117);
            } else if (Math.abs(dx) <= width / 10f && Math.abs(dy) <= width / 10f) {
                onTap(viewer, event.getX(), width);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            down = false;
            return true;
        default:
            // Move events are reported as used only while a press is being tracked.
            return down;
        }
    }

    protected void onTap(KJViewer viewer, float x, int width) {
        // With width 900: x below 300 sends 117 and x above 600 sends 116; anything from 300 to
        // 600 inclusive sends 120.
        if (x < width / 3f)
            viewer.onViewerCmd(117);
        else if (x > width * 2 / 3f)
            viewer.onViewerCmd(116);
        else
            viewer.onViewerCmd(120);
    }
}
