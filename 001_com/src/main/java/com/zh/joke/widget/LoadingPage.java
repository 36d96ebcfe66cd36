/*
 * Overlay shown over a list while content loads, with a result panel and retry button when the
 * network check fails. setRetryAction shows the spinner and checks connectivity after 800 ms. The
 * retry button repeats that cycle, and when the network is up it posts the retry action to the
 * application's handler. The one-line methods at the end route other call sites onto these same
 * paths.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.joke.JokeApplication;
import com.zh.joke.R;
import com.zh.base.util.NetworkChecker;
import com.zh.joke.util.ChapterImageUtil;

public class LoadingPage extends RelativeLayout {

    private View loadingLayout;
    private View resultLayout;

    private ImageView resultIcon;
    private TextView resultInfo;
    private TextView resultBtn;


    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.joke_loading_page, this);

        loadingLayout = view.findViewById(R.id.ajr_loading_page);

        loadingLayout = view.findViewById(R.id.nvlp_loading_layout);
        resultLayout = view.findViewById(R.id.nvlp_result_layout);

        resultIcon = (ImageView) view.findViewById(R.id.nvlp_result_icon);
        resultInfo = (TextView) view.findViewById(R.id.nvlp_result_info);
        resultBtn = (TextView) view.findViewById(R.id.nvlp_result_btn);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 只做为事件拦截处理，不然事件穿透到列表
            }
        });
    }

    /**
     * A null action does nothing: the spinner is not shown and the button keeps any earlier
     * listener.
     */
    public void setRetryAction(final Runnable retryAction) {
        if (retryAction != null) {
            showLoading(null);

            resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading(retryAction);
                }
            });
        }
    }

    /**
     * Only the two inner panels are toggled and the page's own visibility is left as is, so after
     * hide() this does not bring the page back.
     */
    private void showLoading(final Runnable retryAction) {
        loadingLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        // 延迟后检查网络，有网则执行重试，否则显示网络错误
        JokeApplication.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a retry action, a connected network leaves the spinner showing and posts
                // nothing; it stays until hide() or another state call replaces it.
                if (retryAction == null && NetworkChecker.isNetworkConnected("LoadingPage")) return;
                if (NetworkChecker.isNetworkConnected("LoadingPage")) {
                    // The action runs later on the application's handler, not inside this delayed
                    // callback, and the spinner stays visible meanwhile.
                    JokeApplication.get().post(retryAction);
                    loadingLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                } else {
                    showNetworkError();
                }
            }
        }, 800L);
    }

    public void showNetworkError() {
        loadingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        ChapterImageUtil.setImage(resultIcon, R.drawable.joke_ic_loading_network);
        resultInfo.setText(getResources().getString(R.string.joke_loading_network));

        // Tapping the button does something only if setRetryAction installed its listener
        // beforehand.
        resultBtn.setText(getResources().getString(R.string.joke_loading_btn_network));
    }

    // The names other screens use for the members above.
    public void init(Runnable retryAction) { setRetryAction(retryAction); }
    public void setOnRetryListener(Runnable retryAction) { setRetryAction(retryAction); }
    public void showLoading() { showLoading(null); }
    public void loadingFailed() { showNetworkError(); }
    public void showError() { showNetworkError(); }
    /**
     * Hides the whole page; no method in this class makes it visible again.
     */
    public void hide() { setVisibility(View.GONE); }
}
