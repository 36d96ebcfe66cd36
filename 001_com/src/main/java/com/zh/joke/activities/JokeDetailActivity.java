/*
 * Shows a story's details, fetched with JokeFeedApi after the screen is first filled from the
 * intent extras, and reports back through the activity result. The result is set in onCreate, set
 * again by like() and replaced by a chapter tap. However the page ends, the caller finds the
 * latest like flag.
 */
package com.zh.joke.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zh.base.util.ToastUtils;
import com.zh.joke.R;
import com.zh.joke.module.JokeChapterItem;
import com.zh.joke.module.JokeDetail;
import com.zh.joke.network.JokeFeedApi;
import com.zh.joke.network.ResultCallback;

/**
 * A story's detail page, opened from the reader's title (extras JOKE_ID, JOKE_NAME, JOKE_AUTHOR):
 * author, like and comment counts, a like button and the story's chapters. Picking a chapter
 * answers RESULT_OK with JOKE_CHAPTER_ID; leaving answers RESULT_CANCELED. Both carry
 * JOKE_HAS_RESPONSE_CLICK_LIKE, whether the user liked the story here.
 */
public class JokeDetailActivity extends JokeBaseActivity {
    private TextView authorView;
    private View likeView;
    private TextView likeCountView;
    private TextView commentCountView;
    private ViewGroup chaptersView;

    /**
     * likeCount starts from the server's figure; once liked is set, it stays true for the rest of
     * the visit.
     */
    private int likeCount;
    private boolean liked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke_detail);
        ((TextView) findViewById(R.id.jd_name)).setText(getIntent().getStringExtra("JOKE_NAME"));
        authorView = (TextView) findViewById(R.id.jd_author);
        authorView.setText(getIntent().getStringExtra("JOKE_AUTHOR"));
        likeView = findViewById(R.id.jd_like);
        likeCountView = (TextView) findViewById(R.id.jd_like_count);
        commentCountView = (TextView) findViewById(R.id.jd_comment_count);
        chaptersView = (ViewGroup) findViewById(R.id.jd_chapters);
        findViewById(R.id.jd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });
        // Setting a result before any input means the back key or the close button still answers
        // RESULT_CANCELED with the like flag, here false.
        setResult(RESULT_CANCELED, answer());
        loadDetail(getIntent().getStringExtra("JOKE_ID"));
    }

    private void loadDetail(String jokeId) {
        // The card is completed only when the server answers; until then the name and author come
        // from the extras.
        JokeFeedApi.getJokeDetail(jokeId, 1, new ResultCallback<JokeDetail>() {
            @Override
            public void onSuccess(JokeDetail detail) {
                // The server's author replaces the one taken from the extras.
                authorView.setText(detail.getAuthor());
                likeCount = detail.getLikeCount();
                likeCountView.setText(String.valueOf(likeCount));
                commentCountView.setText(String.valueOf(detail.getCommentCount()));
                for (final JokeChapterItem chapter : detail.getChapters()) {
                    // Inflated against chaptersView without attaching, so the row gets that
                    // parent's layout params; it is then added by hand.
                    TextView row = (TextView) LayoutInflater.from(JokeDetailActivity.this)
                            .inflate(R.layout.joke_detail_chapter_item, chaptersView, false);
                    row.setText(chapter.text);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh answer() carries the current like flag alongside the chapter
                            // id, and finish() returns both.
                            setResult(RESULT_OK, answer().putExtra("JOKE_CHAPTER_ID", chapter.chapterId));
                            finish();
                        }
                    });
                    chaptersView.addView(row);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the page keeps the name and author from the extras and shows no
                // chapters.
                ToastUtils.show(JokeDetailActivity.this, getString(R.string.joke_detail_failed));
            }
        });
    }

    /** One like per visit: marks the story liked and counts it. */
    private void like() {
        if (!liked) {
            liked = true;
            likeView.setSelected(true);
            likeCountView.setSelected(true);
            // The pre-increment shows the new count, e.g. 41 from the server becomes 42.
            likeCountView.setText(String.valueOf(++likeCount));
            // Setting the result again carries liked = true back even if the user leaves without
            // picking a chapter.
            setResult(RESULT_CANCELED, answer());
        }
    }

    private Intent answer() {
        return new Intent().putExtra("JOKE_HAS_RESPONSE_CLICK_LIKE", liked);
    }
}
