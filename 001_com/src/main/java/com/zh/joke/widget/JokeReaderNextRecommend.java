/*
 * Either leaves this row as an empty tap-through area or fills it with the next-story
 * recommendation. bindClickListeners and bindRecommend both change the same inflated views, and
 * each sets the content view's visibility. Whichever of the two was called last decides what the
 * row shows.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zh.base.util.StringUtils;
import com.zh.joke.R;
import com.zh.joke.module.JokeChapterItem;

/**
 * The last row of the reader. While the chapter runs it is an empty area that taps go through
 * (bindClickListeners); at the chapter's end it recommends the next story with a button that
 * opens it (bindRecommend), or says there is none.
 */
public class JokeReaderNextRecommend extends LinearLayout {

    /**
     * Called from the next button's click. bindRecommend sets a new click listener on every bind,
     * replacing the previous one.
     */
    public interface NextRecommendListener {
        void onNext();
    }

    /**
     * The recommendation block. bindClickListeners hides it on request, and bindRecommend always
     * makes it visible.
     */
    private final View content;
    private final TextView nameView;
    private final TextView chapterView;
    private final TextView nextButton;

    public JokeReaderNextRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as the parent attaches the layout's children here, so the
        // findViewById calls below search the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.joke_reader_next_recommend, this);
        content = findViewById(R.id.jrnr_content);
        nameView = (TextView) findViewById(R.id.jrnr_name);
        chapterView = (TextView) findViewById(R.id.jrnr_chapter);
        nextButton = (TextView) findViewById(R.id.jrnr_next);
    }

    /**
     * Shows the next story of item; the button calls listener.onNext. afterShown runs once the
     * row has its new size (the reader scrolls to it).
     */
    public void bindRecommend(JokeChapterItem item, final NextRecommendListener listener, Runnable afterShown) {
        content.setVisibility(VISIBLE);
        // A next story exists only when the item is enabled and has a non-empty jokeId. A disabled
        // item that has an id still shows the none text and no button.
        boolean hasNext = !item.disabled && !StringUtils.isEmpty(item.jokeId);
        if (hasNext) {
            nameView.setText(item.jokeName);
            chapterView.setText(getContext().getString(R.string.joke_next_chapter, item.chapterId));
        } else {
            nameView.setText(R.string.joke_next_none);
            // Cleared so that a chapter line from an earlier bind does not stay next to the none
            // message.
            chapterView.setText("");
        }
        nextButton.setVisibility(hasNext ? VISIBLE : GONE);
        // Set even when the button is GONE, where it cannot be tapped.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNext();
            }
        });
        // Posted rather than called directly, so afterShown runs on a later turn of the main loop
        // instead of inside this call.
        post(afterShown);
    }

    /** The row before the chapter's end: the recommendation hidden when hideRecommend, taps passed on. */
    public void bindClickListeners(boolean hideRecommend, OnClickListener clickListener, OnLongClickListener longClickListener) {
        // Leaves the name, chapter and button alone, so only a later bindRecommend refreshes them.
        content.setVisibility(hideRecommend ? GONE : VISIBLE);
        // The listeners go on the row itself rather than on content, so a tap anywhere in the row
        // reaches them.
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);
    }
}
