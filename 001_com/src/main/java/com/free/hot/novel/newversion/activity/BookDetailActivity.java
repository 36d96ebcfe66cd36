package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.model.BookInfo;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.joke.util.ChapterImageUtil;
import com.zh.joke.widget.LoadingPage;

import org.json.JSONObject;

/**
 * A book's page: its cover, name, author and introduction, loaded from the server. The extra
 * "bookid" (long) names the book.
 */
public class BookDetailActivity extends BaseActivity {
    private long bookId;
    private View contentView;
    private LoadingPage loadingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_book_detail);
        bookId = getIntent().getLongExtra("bookid", 0);
        setTitleText(R.id.nv_abd_title, getString(R.string.city_book_detail_title));
        findViewById(R.id.nv_lt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.nv_abd_content);
        loadingPage = (LoadingPage) findViewById(R.id.nv_abd_loading);
        loadingPage.setOnRetryListener(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        load();
    }

    private void load() {
        new ApiRequest().setUrl(ApiUrls.getBookDetailUrl(bookId)).execute(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                show(BookInfo.parse(data.optJSONObject("dt")));
            }

            @Override
            public void onFailure() {
                loadingPage.showError();
            }
        });
    }

    private void show(BookInfo book) {
        ChapterImageUtil.loadImage((ImageView) findViewById(R.id.nv_abd_cover), book.iconUrl);
        ((TextView) findViewById(R.id.nv_abd_name)).setText(book.name);
        ((TextView) findViewById(R.id.nv_abd_author)).setText(getString(R.string.city_book_detail_author, book.author));
        ((TextView) findViewById(R.id.nv_abd_intro)).setText(book.summary);
        loadingPage.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }
}
