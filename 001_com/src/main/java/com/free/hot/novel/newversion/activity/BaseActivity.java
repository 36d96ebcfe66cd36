package com.free.hot.novel.newversion.activity;

import android.widget.TextView;

import com.free.hot.novel.R;
import com.zh.base.activity.BaActivity;

/**
 * Base of the novel screens: a {@link BaActivity} that can also set the text of an included
 * title bar.
 */
public class BaseActivity extends BaActivity {

    /** Sets {@code text} on the title TextView ({@code nv_lt_title}) of the title bar {@code titleBarId}. */
    protected void setTitleText(int titleBarId, String text) {
        ((TextView) findViewById(titleBarId).findViewById(R.id.nv_lt_title)).setText(text);
    }
}
