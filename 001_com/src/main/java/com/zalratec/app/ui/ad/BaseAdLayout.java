/*
 * Base for the reader's ad views. show makes the view visible. hide calls requestAd only if the
 * view was on screen, then sets it to GONE.
 */
package com.zalratec.app.ui.ad;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BaseAdLayout extends LinearLayout {

    public BaseAdLayout(Context context) {
        super(context);
    }

    public void show(int height) {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (isShown()) {
            requestAd();
        }
        setVisibility(View.GONE);
    }

    protected abstract void requestAd();


}
