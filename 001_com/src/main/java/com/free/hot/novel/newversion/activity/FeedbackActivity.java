package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.novel.R;
import com.free.hot.novel.newversion.net.HttpManager;
import com.free.hot.novel.newversion.net.api.ApiUrls;
import com.zh.base.util.listener.ClickListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback to the server (ApiUrls.getFeedbackUrl) with where it was written:
 * extra "from_activity" ("setting" from the "me" page, "reader" from the reader, which also gives
 * "book_id", "chapter_index" and "feedback_content", the book and chapter to start the text with).
 * The screen closes once the server has it.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEt;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_feedback);
        setTitleText(R.id.user_title, getString(R.string.user_center_feedback));
        findViewById(R.id.nv_lt_back).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        contentEt = (EditText) findViewById(R.id.feedback_et);
        String content = getIntent().getStringExtra("feedback_content");
        if (content != null) {
            contentEt.setText(content);
            contentEt.setSelection(content.length());
        }
        sendBtn = (Button) findViewById(R.id.ok_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = contentEt.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, R.string.user_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String from = getIntent().getStringExtra("from_activity");
        FormBody body = new FormBody.Builder()
                .add("content", content)
                .add("from", from == null ? "" : from)
                .add("bid", String.valueOf(getIntent().getLongExtra("book_id", 0)))
                .add("idx", String.valueOf(getIntent().getIntExtra("chapter_index", 0)))
                .build();
        Request request = new Request.Builder().url(ApiUrls.getFeedbackUrl()).post(body).build();
        sendBtn.setEnabled(false);
        HttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSent(false, getString(R.string.not_network_excption));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    onSent(json.optInt("st") == 1, json.optString("em"));
                } catch (JSONException e) {
                    onSent(false, getString(R.string.not_network_excption));
                }
            }
        });
    }

    private void onSent(final boolean ok, final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    Toast.makeText(FeedbackActivity.this, R.string.user_feedback_thanks, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    sendBtn.setEnabled(true);
                    Toast.makeText(FeedbackActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
