package com.free.hot.os.android.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.free.hot.kernel.viewer.BaseTextDocument;
import com.free.hot.kernel.viewer.Document;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.ViewerOwner;
import com.free.hot.kernel.viewer.WorkRect;
import com.free.hot.kernel.viewer.setting.AnimationFx;
import com.free.hot.os.android.model.AndroidTextDocumentRender;

/**
 * The view of a text document: it draws the viewer's current page, hands taps, swipes and long
 * presses to the viewer's tools, turns pages with the page-turn animation, and maps the volume
 * keys to page turns when the setting asks for it. Back is told to the key listener.
 */
public class AndroidKJFileView extends View implements ViewerOwner {
    /** Told when back is pressed on the view. */
    public interface OnKeyEventListener {
        void onBackKey();
    }

    private KJViewer viewer;
    private final AndroidTextDocumentRender render = new AndroidTextDocumentRender();
    private final GestureDetector gestures;
    private OnKeyEventListener keyListener;
    private BitmapAnimator animator;

    public AndroidKJFileView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (viewer != null) {
                    // the long press ends the touch tool's gesture: its release is no tap
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    viewer.onTouch(cancel);
                    cancel.recycle();
                    viewer.onLongPress(e.getX(), e.getY());
                }
            }
        });
    }

    @Override
    public void bindViewer(KJViewer viewer, boolean bind) {
        if (bind) {
            this.viewer = viewer;
            viewer.setOwner(this);
            if (getWidth() > 0 && getHeight() > 0)
                viewer.initWorkArea(new WorkRect(0, 0, getWidth(), getHeight()));
            applySetting();
        } else {
            if (viewer.getOwner() == this)
                viewer.setOwner(null);
            if (this.viewer == viewer)
                this.viewer = null;
        }
    }

    public KJViewer getViewer() {
        return viewer;
    }

    @Override
    public void applySetting() {
        if (viewer != null)
            viewer.changeViewBkg(this, false);
        invalidate();
    }

    /** Turns pages itself (with the animation); other commands are left to the viewer. */
    @Override
    public boolean handleCmd(int cmd) {
        if (cmd != 105 && cmd != 106 && cmd != 116 && cmd != 117)
            return false;
        if (viewer == null || !(viewer.doc instanceof BaseTextDocument))
            return false;
        endAnimation();
        AnimationFx fx = viewer.getAnimationFX(cmd);
        boolean animate = fx != null && fx.type != 0 && getWidth() > 0 && getHeight() > 0;
        Bitmap before = animate ? viewer.createScreenShots(this) : null;
        Document doc = viewer.doc;
        long pos = viewer.getTxtPos();
        boolean done = viewer.turnPage(cmd);
        boolean moved = viewer.doc == doc && viewer.getTxtPos() != pos;
        if (before != null) {
            if (moved)
                animator = viewer.createBmpAnimator(before, BitmapAnimator.capture(this), fx);
            else
                before.recycle();
        }
        invalidate();
        return done;
    }

    private void endAnimation() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    public void refreshPage() {
        invalidate();
    }

    public void setKeyEvent(OnKeyEventListener listener) {
        keyListener = listener;
    }

    public void setHasAddedBookmark(AndroidTextDocumentRender.OnFunListener listener) {
        render.setOnFunListener(listener);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewer != null && w > 0 && h > 0)
            viewer.initWorkArea(new WorkRect(0, 0, w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            if (!animator.isEnded()) {
                viewer.bmpAnimatorDraw(this, canvas, animator);
                return;
            }
            animator = null;
        }
        render.draw(canvas, viewer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewer == null)
            return super.onTouchEvent(event);
        gestures.onTouchEvent(event);
        viewer.onTouch(event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyListener != null) {
            keyListener.onBackKey();
        } else if (viewer != null && viewer.setting != null && viewer.setting.keyMapping.nextPageKey != 0) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                viewer.onViewerCmd(viewer.setting.keyMapping.nextPageKey);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                viewer.onViewerCmd(viewer.setting.keyMapping.prevPageKey);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
