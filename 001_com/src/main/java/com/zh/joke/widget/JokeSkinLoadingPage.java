/*
 * A loading page for the joke reader that behaves exactly like LoadingPage; its constructor only
 * passes its arguments through.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The joke reader's name for {@link LoadingPage}; it adds nothing.
 */
public class JokeSkinLoadingPage extends LoadingPage {

    public JokeSkinLoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
