/*
 * Opens a reader screen for one joke. It reads the joke and chapter ids from the launching intent,
 * shows the joke name in the title bar, sets up a vertical list and fills it with chapters fetched
 * through JokeChapterApi.getChapters. The steps run once from onCreate in a fixed order. When no
 * chapter id is passed, ChapterLocator picks one from the joke id and the current user id.
 */
package com.zh.joke.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zh.base.account.TokenManager;
import com.zh.base.util.listener.ClickListener;
import com.zh.joke.R;
import com.zh.joke.adapter.JokeChapterReaderAdapter;
import com.zh.joke.reader.ChapterLocator;
import com.zh.joke.module.JokeChapterTO;
import com.zh.joke.network.JokeChapterApi;
import com.zh.joke.network.ResultCallback;

public class JokeReaderActivityTest extends JokeBaseActivity {

    private String jokeId;
    private String jokeName;
    private String jokeAuthor;
    private int chapterId;

    private JokeChapterReaderAdapter adapter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_joke_reader_test);

        init();
    }

    /**
     * Order matters: readIntentExtras fills jokeName and chapterId for the title and the request,
     * and initRecyclerView must create adapter before loadChapterContent, whose success callback
     * calls adapter.setData.
     */
    private void init() {
        readIntentExtras();
        initTitleBar();
        initRecyclerView();
        loadChapterContent();
    }

    private void readIntentExtras() {
        jokeId = this.getIntent().getStringExtra("JOKE_ID");
        jokeName = this.getIntent().getStringExtra("JOKE_NAME");
        jokeAuthor = this.getIntent().getStringExtra("JOKE_AUTHOR");
        // -1 is returned when the extra is missing and serves as the marker for the lookup below.
        chapterId = this.getIntent().getIntExtra("JOKE_CHAPTER_ID", -1);

        // No chapter passed in: look it up for the current user
        if (chapterId == -1) {
            chapterId = ChapterLocator.getChapterId(jokeId, TokenManager.getInstance().getUserId());
        }
    }

    private void initTitleBar() {
        findViewById(R.id.ajr_title_back).setOnClickListener(new ClickListener() {
            @Override public void onViewClick(View v) {
                JokeReaderActivityTest.this.goBack();
            }
        });

        TextView tvJokeName = (TextView) this.findViewById(R.id.ajr_title_center_jokename);
        TextView tvChapterName = (TextView) this.findViewById(R.id.ajr_title_center_chaptername);
        tvJokeName.setText(jokeName);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.ajr_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new JokeChapterReaderAdapter(this, new JokeChapterReaderAdapter.JokeReaderActionCallback() {
            @Override public void onClick() {
            }

            @Override public void onNextRecommend() {
            }

            @Override public void onItemLongClick() {
            }
        }, new Runnable() {
            @Override public void run() {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadChapterContent() {
        // Asks for up to 1000 chapters from offset 0 with the order flag true, sent as "ob" = "1";
        // the int chapterId widens to the long oid parameter.
        JokeChapterApi.getChapters(jokeId, chapterId, 0,
                1000, true,
                new ResultCallback<JokeChapterTO>() {
                    // Failures end in this empty override, so the list keeps whatever it held
                    // before.
                    @Override public void onFailure(String errorMessage) {
                    }

                    @Override public void onSuccess(JokeChapterTO result) {
                        if (result == null) {
                            return;
                        }

                        // A result without a list is skipped, so setData only receives a non-null
                        // list.
                        if (result.list != null) {
                            adapter.setData(result.list);
                        }
                    }
                });
    }
}
