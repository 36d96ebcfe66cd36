/*
 * Shows a first-run guide as an overlay added to the Activity's decor view. The targets are set
 * first, and show then starts at step 1. Each tap calls showStep with the next step, which
 * rebuilds the vertical stack of pictures and records the view it points at. place puts the stack
 * beside that view, both right away and on every global layout, so it follows the target if it
 * moves. Step 4 calls dismiss, which removes the overlay and its layout listener.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.free.hot.novel.R;

/**
 * The shelf's first-run guide: a mask over the whole screen that points at three views in turn,
 * each with its picture beside it. A tap goes to the next step; after the third it goes away.
 */
public class UserGuideLayout extends FrameLayout {
    private final Activity activity;
    private final LinearLayout tipLayout;
    private View target1;
    private int drawable1;
    private View target2;
    private int drawable2;
    private View target3;
    private int textDrawable3;
    private int arrowUp3;
    private int arrowDown3;
    /**
     * Stays 0 until show. After that it runs from 1 to 3.
     */
    private int step;
    private boolean showing;
    /** The view the current step points at, and whether its pictures go below it. */
    private View pointed;
    private boolean below;
    private OnStateChangeListener stateChangeListener;
    /**
     * Held in a field so dismiss can unregister this same listener.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            place();
        }
    };

    public interface OnStateChangeListener {
        void onShow();

        void onStepChange(int step);

        void onDismiss();
    }

    public UserGuideLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.main_guide_mask));
        // Being clickable, the mask takes every tap, so the views under it get none while the
        // guide is up.
        setClickable(true);
        tipLayout = new LinearLayout(activity);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        // The picture stack is the mask's only child. place positions it with margins.
        addView(tipLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the mask moves the guide one step forward, and past step 3 it goes
                // away.
                showStep(step + 1);
            }
        });
        // The targets have their places only once the screen is laid out, and may move.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setTarget1(View target, int drawable) {
        target1 = target;
        drawable1 = drawable;
    }

    public void setTarget2(View target, int drawable) {
        target2 = target;
        drawable2 = drawable;
    }

    /**
     * The third step points at target with the text picture and the arrow that points at it
     * (up when the target is in the upper half of the screen, down otherwise).
     */
    public void setTarget3(View target, int textDrawable, int arrowUp, int arrowDown) {
        target3 = target;
        textDrawable3 = textDrawable;
        arrowUp3 = arrowUp;
        arrowDown3 = arrowDown;
        // If target 3 arrives while step 3 is already showing, the step is redrawn at once with
        // it.
        if (showing && step == 3) {
            showStep(3);
        }
    }

    public void setStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view at full size, so the mask covers the whole window above the
        // Activity's content.
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        if (stateChangeListener != null) {
            stateChangeListener.onShow();
        }
        showStep(1);
    }

    private void showStep(int newStep) {
        if (newStep > 3) {
            dismiss();
            return;
        }
        // The listener hears only a real step change. Redrawing the same step, as setTarget3 does,
        // doesn't report it again.
        if (step != newStep) {
            step = newStep;
            if (stateChangeListener != null) {
                stateChangeListener.onStepChange(step);
            }
        }
        // Clears the old step's pictures and target first, so nothing from the previous step is
        // left in the stack.
        tipLayout.removeAllViews();
        pointed = null;
        if (step == 1) {
            pointAt(target1, drawable1, 0, true);
        } else if (step == 2) {
            pointAt(target2, drawable2, 0, true);
        } else if (target3 != null) {
            // A target in the upper half gets its pictures below it with the up arrow. A target
            // lower down gets them above it with the down arrow.
            boolean below = isInUpperHalf(target3);
            pointAt(target3, textDrawable3, below ? arrowUp3 : arrowDown3, below);
        }
    }

    /**
     * Shows the picture (and the arrow, if any) below the target, or above it.
     */
    private void pointAt(View target, int drawable, int arrow, boolean below) {
        // pointed is set even when target is null, so place does nothing until a real target is
        // pointed at.
        pointed = target;
        this.below = below;
        if (target == null) {
            return;
        }
        // The arrow goes on the side nearest the target: first when the stack sits below it, last
        // when it sits above.
        if (below) {
            addImage(arrow);
            addImage(drawable);
        } else {
            addImage(drawable);
            addImage(arrow);
        }
        place();
    }

    /** Moves the pictures next to the pointed view where it is now. */
    private void place() {
        if (pointed == null) {
            return;
        }
        int[] location = new int[2];
        pointed.getLocationInWindow(location);
        // Measures the stack itself, because the above-the-target case needs its height before any
        // layout pass.
        tipLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // For example, take a target at y=400 that is 100 px tall, with a 300 px stack. Below
        // gives top 500. Above gives 400-300=100. A target at y=200 would give -100 when above,
        // which is clamped to 0.
        int top = below ? location[1] + pointed.getHeight() : Math.max(0, location[1] - tipLayout.getMeasuredHeight());
        LayoutParams params = (LayoutParams) tipLayout.getLayoutParams();
        // setLayoutParams requests a new layout, which fires onGlobalLayout again. Updating only
        // when the place changed keeps this from repeating forever.
        if (params.leftMargin != location[0] || params.topMargin != top) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = location[0];
            params.topMargin = top;
            tipLayout.setLayoutParams(params);
        }
    }

    private void addImage(int drawable) {
        // A resource id of 0 adds nothing, as with the arrow of steps 1 and 2.
        if (drawable != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(drawable);
            tipLayout.addView(image);
        }
    }

    private boolean isInUpperHalf(View target) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        // Compares the target's vertical centre with half the screen height. For example, y=300
        // and height 200 gives a centre of 400, and 400 < 960 on a 1920 px screen, so it is in the
        // upper half.
        return location[1] + target.getHeight() / 2 < getResources().getDisplayMetrics().heightPixels / 2;
    }

    private void dismiss() {
        showing = false;
        // Unregisters the layout listener before leaving the window, so place no longer runs for
        // this removed overlay.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (stateChangeListener != null) {
            stateChangeListener.onDismiss();
        }
    }
}
