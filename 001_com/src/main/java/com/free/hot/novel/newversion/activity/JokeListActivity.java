/*
 * Shows a joke list for one book entry. onCreate sets the layout and wires the title bar. It then
 * reads the "book" and "type" extras from the launching intent and passes the type and the book's
 * operationId to the JokeListPage view, which issues the request. initTitleBar must run before
 * requestJokes, because initTitleBar is where jokeListPage is looked up.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ui.JokeListPage;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTO;
import com.zh.joke.util.JokeUtil;

public class JokeListActivity extends BaseActivity {

    private JokeListPage jokeListPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JokeUtil.getInstance().track("");
        setContentView(R.layout.nv_activity_joke_list);
        initTitleBar();
        BookTO book = (BookTO) getIntent().getSerializableExtra("book");
        // When the launching intent carries no "type" extra, the list is requested with type 1.
        int type = getIntent().getIntExtra("type", 1);
        requestJokes(type, book.operationId);
    }

    private void initTitleBar() {
        final View titleBarView = findViewById(R.id.nva_bl_title);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.black));
        View backBtn = titleBarView.findViewById(R.id.nv_lt_back);
        TextView titleText = (TextView) titleBarView.findViewById(R.id.nv_lt_title);
        // The title text is blanked and its background drawable is shown as the title instead.
        titleText.setText("");
        titleText.setBackgroundResource(R.drawable.joke_ic_dianqu);

        jokeListPage = (JokeListPage) findViewById(R.id.nva_bl_page);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestJokes(int type, int operationId) {
        jokeListPage.request(type, operationId);
    }
}
