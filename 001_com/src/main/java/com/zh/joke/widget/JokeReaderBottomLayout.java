/*
 * Footer for the joke reader that passes taps and long presses on itself to a FunListener, and
 * switches between a stop button and a hand-gesture guide. The owner registers the listener, then
 * calls showFooter to pick a guide from a stored click counter, or showStopButton to show the stop
 * button in its place. Every path that shows one of the two hides the other. A firstShow flag
 * shared across showFooter calls can suppress the guide on the first call.
 */
package com.zh.joke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.joke.JokeApplication;
import com.zh.joke.R;
import com.base.util.SpUtil;

/**
 * description: 底部功能
 */
public class JokeReaderBottomLayout extends RelativeLayout {

    private View stopBtn;
    private View guideLayout;
    private TextView guideText;
    private ImageView guideImg;

    private FunListener funListener;

    /**
     * Cleared by the first showFooter call made while a listener is set; until then the guide
     * appears only if the listener's canShowGuide returns false.
     */
    private volatile boolean firstShow = true;

    public JokeReaderBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.joke_chapter_footer, this);

        stopBtn = view.findViewById(R.id.ijc_footer_stop_btn);

        guideLayout = view.findViewById(R.id.ijc_footer_guide_layout);
        guideText = (TextView) view.findViewById(R.id.ijc_footer_guide_text);
        guideImg = (ImageView) view.findViewById(R.id.ijc_footer_guide_img);

        // Both start hidden, so nothing shows until showFooter or showStopButton is called.
        stopBtn.setVisibility(View.GONE);
        guideLayout.setVisibility(View.GONE);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (funListener != null) {
                    funListener.onFooterClick();
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (funListener != null) {
                    funListener.onFooterLongClick();
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                return true;
            }
        });
    }

    /**
     * 根据引导点击次数显示点击或长按引导
     *
     * @param fromUser 为 false 时隐藏引导
     */
    public synchronized void showFooter(boolean fromUser) {
        Log.i("testJoke", "=showNormal==showFooter=" + fromUser + " ");

        stopBtn.setVisibility(View.GONE);

        // Without a listener the guide is hidden and firstShow stays true, so the first call after
        // setOnFunListener still counts as the first.
        if (funListener == null) {
            guideLayout.setVisibility(View.GONE);
        } else {
            // canShowGuide is only asked while firstShow is true; if it returns true on that first
            // call, the guide stays hidden even when fromUser is true.
            if (fromUser && (!firstShow || !funListener.canShowGuide())) {
                // The counter is only read here and never written by this view; a missing key
                // reads as 0.
                int guideClickCount = SpUtil.getInstance().getInt("JOKE_GUIDE_CLICK_CNT", 0);

                Log.i("testJoke", "showNormal==clickFirstInto= guideClickCnt=" + guideClickCount);

                // Counts of 20 or less, negatives included, give the tap guide, 21 to 30 the
                // long-press guide, and above 30 no guide; for example, a count of 25 shows the
                // long-press guide.
                if (guideClickCount <= 20) {
                    showClickGuide();
                } else if (guideClickCount > 20 && guideClickCount <= 30) {
                    showLongClickGuide();
                } else {
                    guideLayout.setVisibility(View.GONE);
                }
            } else {
                guideLayout.setVisibility(View.GONE);
            }

            firstShow = false;
        }
    }

    /**
     * This state lasts until the next showFooter call, which hides the button again.
     */
    public void showStopButton() {
        stopBtn.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.GONE);
    }

    private void showClickGuide() {
        stopBtn.setVisibility(View.GONE);
        guideLayout.setVisibility(View.VISIBLE);
        guideText.setText(getContext().getString(R.string.joke_guide_click));
        guideImg.setImageDrawable(JokeApplication.get().getResources().getDrawable(R.drawable.joke_hand_click));
    }

    private void showLongClickGuide() {
        stopBtn.setVisibility(View.GONE);
        guideLayout.setVisibility(View.VISIBLE);
        guideText.setText(getContext().getString(R.string.joke_guide_longclick));
        guideImg.setImageDrawable(JokeApplication.get().getResources().getDrawable(R.drawable.joke_hand_longpress));
    }

    /**
     * canShowGuide only matters on the first showFooter call; the two click callbacks fire on
     * every tap or long press of the whole footer.
     */
    public interface FunListener {

        boolean canShowGuide();

        void onFooterClick();

        void onFooterLongClick();
    }

    public void setOnFunListener(FunListener funListener) {
        this.funListener = funListener;
    }
}
