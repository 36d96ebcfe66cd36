/*
 * Inflates its own layout into itself and keeps the like icon and the two count views; setData
 * writes the counts and setLiked marks the liked state.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zh.joke.R;

/**
 * The reader's bottom bar: the story's like count (marked when the user liked it) and comment
 * count.
 */
public class JokeReaderNavigationLayout extends LinearLayout {
    private final View likeIcon;
    private final TextView likeCount;
    private final TextView commentCount;

    public JokeReaderNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.joke_reader_navigation, this);
        likeIcon = findViewById(R.id.jrn_like_icon);
        likeCount = (TextView) findViewById(R.id.jrn_like_count);
        commentCount = (TextView) findViewById(R.id.jrn_comment_count);
    }

    public void setData(String jokeId, int likeCount, int commentCount, String jokeName) {
        // Counts are shown as plain decimals, for example 1200 as "1200".
        this.likeCount.setText(String.valueOf(likeCount));
        this.commentCount.setText(String.valueOf(commentCount));
    }

    public void setLiked(boolean liked) {
        // Both views get the same selected state, so any state-dependent drawable or colour they
        // use changes together.
        likeIcon.setSelected(liked);
        likeCount.setSelected(liked);
    }
}
