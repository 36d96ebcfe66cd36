/*
 * Shows one joke chapter as a feed of messages revealed one at a time, by a tap or by a timer in
 * auto mode, inside a RecyclerView that fills from the bottom. Pages of 20 messages are fetched
 * through JokeChapterApi into the queue chapterTO.list; showNextMessage takes the head of that
 * queue through getMessage and inserts it just above the trailing next-joke item, and fetches more
 * when ten or fewer remain. A saved JokeRecord restores the read position by placing already-read
 * messages at once, and scrolling near the top fetches earlier ones. The flags loading, lastPage,
 * messageInitialized and nextChapterPending are shared by these paths, and onActivityResult resets
 * the last three when another chapter is chosen. On pause the read count is saved and the read
 * time is reported, and the toolbars slide in or out as the content grows or the user scrolls
 * back.
 */
package com.zh.joke.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.zh.base.event.ReaderClosedEvent;
import com.zh.base.manager.ReadHistoryManager;
import com.zh.base.account.TokenManager;
import com.zh.base.util.AppUtils;
import com.zh.base.manager.ScreenManager;
import com.zh.base.util.Logger;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.StringUtils;
import com.zh.base.util.ToastUtils;
import com.zh.base.util.listener.ClickListener;
import com.zh.joke.JokeApplication;
import com.zh.joke.R;
import com.zh.joke.adapter.JokeChapterListAdapter;
import com.zh.joke.api.ApiUrls;
import com.zh.joke.module.JokeChapterItem;
import com.zh.joke.module.JokeChapterTO;
import com.zh.joke.module.JokeDetailInfo;
import com.zh.joke.module.JokeRecord;
import com.zh.joke.module.JokeShelfItem;
import com.zh.joke.network.JokeChapterApi;
import com.zh.joke.network.JokeFeedApi;
import com.zh.joke.network.ResultCallback;
import com.zh.joke.record.JokeRecordManager;
import com.zh.joke.shelf.JokeShelfManager;
import com.zh.joke.theme.ThemeManager;
import com.zh.joke.util.JokeItemFactory;
import com.zh.joke.util.ScrollSpeedLinearLayoutManger;
import com.zh.joke.widget.JokeReaderGuideLayout;
import com.zh.joke.widget.JokeReaderNavigationLayout;
import com.zh.joke.widget.JokeSkinLoadingPage;
import com.zh.joke.widget.NavigationBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After loadFirstPage the adapter holds a header item first and a next-joke item last, and shown
 * messages are inserted between them; the loading flag keeps only one page request in flight.
 */
public class JokeReaderActivity extends JokeBaseActivity {

    /**
     * Chooses what requestChapterPage does with a page: FIRST_PAGE_WITH_HISTORY places read
     * messages at once and queues the rest, FIRST_PAGE queues and shows the first message,
     * DO_NOTHING only queues, AUTO_NEXT_MESSAGE queues and then shows one, and INSERT_HEAD puts
     * the page above what is shown without touching the queue.
     */
    enum LoadType {
        FIRST_PAGE_WITH_HISTORY, FIRST_PAGE, DO_NOTHING, AUTO_NEXT_MESSAGE, INSERT_HEAD
    }

    private RecyclerView recyclerView;

    /**
     * Background behind the list: a tap shows the next message and a long press starts auto mode.
     */
    private View recyclerBgLayout;

    private JokeChapterListAdapter adapter;

    private LinearLayoutManager layoutManager;

    private String jokeName, author;

    private String jokeId;

    /**
     * Chapter being read; comes from the intent, from the last chapter in the saved record, or
     * from the detail screen's result.
     */
    private int chapterId;

    /**
     * First page of the chapter as returned by the server, null until it arrives. Its list is the
     * queue of fetched messages not yet shown: getMessage removes from the front and later pages
     * are appended at the end.
     */
    private JokeChapterTO chapterTO;

    private View titleLayout;

    private JokeSkinLoadingPage loadingPage;

    private TextView jokeNameView;

    private TextView chapterNameView;

    private ImageView collectionView;

    private JokeReaderGuideLayout bottomLayout;

    private JokeReaderNavigationLayout bottomNavigationLayout;

    private ImageView skinSwitchView;

    /**
     * Item that leads to the following joke; its added flag marks that it already sits in the
     * adapter, so getMessage must not hand it out again.
     */
    private JokeChapterItem nextJoke;

    /**
     * 为防止连点
     */
    private long lastActionTime = 0L;

    private View pbLayout;

    /**
     * Progress bar whose width updateProgressBar sets from the last shown message index.
     */
    private View pb;

    /**
     * Set in onResume, so the time reported by saveReadHistory covers only the span since the last
     * resume.
     */
    private long enterTime = 0L;

    /**
     * Set before every page request and cleared in every callback path, so a second request is
     * refused while one is in flight.
     */
    private volatile boolean loading = false;

    /**
     * Becomes true once a forward page comes back short and stays true until onActivityResult
     * loads another chapter; no further forward pages are requested after that.
     */
    private volatile boolean lastPage = false;

    /**
     * Stays false until the history page has been placed, so scrolling near the top cannot fetch
     * earlier pages before then; a chapter read from the start never turns it on.
     */
    private volatile boolean headLoadEnabled = false;

    /**
     * Mirrors the server's collected state; changed only by the detail reply or a successful
     * collect or cancel call.
     */
    private boolean collected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before the views are built because initViews and loadFirstPage use
        // jokeId, jokeName and chapterId, and loadFirstPage needs the adapter that initViews
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke_reader);

        // Keeps the screen on while reading, which also keeps auto mode running without the
        // display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        readIntentExtras();
        initViews();
        loadFirstPage();
        reportBookRead();
        StatisticsManager.getInstance().logReaderEnter("");
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        jokeId = intent.getStringExtra("JOKE_ID");
        jokeName = intent.getStringExtra("JOKE_NAME");
        author = intent.getStringExtra("JOKE_AUTHOR");
        // -1 means no chapter was given; the last chapter this user read of this joke is used
        // instead.
        chapterId = intent.getIntExtra("JOKE_CHAPTER_ID", -1);
        if (chapterId == -1) {
            chapterId = JokeRecordManager.getLastChapterIndex(jokeId, TokenManager.getInstance().getUserName());
        }
    }

    private void initViews() {
        // Only fills the title when a name was passed; updateChapterHeader later replaces it with
        // the name from the server.
        initSkinSwitch();
        initFloatGuide();
        titleLayout = findViewById(R.id.ajr_title_layout);
        loadingPage = (JokeSkinLoadingPage) findViewById(R.id.ajr_loading_page);
        View back = findViewById(R.id.ajr_title_back);
        collectionView = (ImageView) findViewById(R.id.ajr_title_collection);
        View centerLayout = findViewById(R.id.ajr_title_center_layout);
        jokeNameView = (TextView) findViewById(R.id.ajr_title_center_jokename);
        chapterNameView = (TextView) findViewById(R.id.ajr_title_center_chaptername);
        recyclerView = (RecyclerView) findViewById(R.id.ajr_recyclerview);
        recyclerBgLayout = findViewById(R.id.ajr_recyclerview_bglayout);
        pbLayout = findViewById(R.id.ajr_pb_layout);
        bottomNavigationLayout = (JokeReaderNavigationLayout) findViewById(R.id.ajr_bottom_navigation_layout);
        pb = findViewById(R.id.ajr_pb);

        if (!StringUtils.isEmpty(jokeName)) {
            jokeNameView.setText(jokeName);
        }
        back.setOnClickListener(clickListener);
        centerLayout.setOnClickListener(clickListener);
        // The list must exist before loadChapterInfo and loadFirstPage, which both add to or read
        // from it.
        initRecyclerView();
        initGuideLayout();
        loadChapterInfo();
    }

    private void initFloatGuide() {
        final View guideView = findViewById(R.id.ajr_float_guide_layout);
        // The hint shows on the first visit only: after 3 seconds, or half a second after a touch,
        // the flag is cleared and the view hidden.
        if (PrefsManager.getInstance().getBoolean("JOKE_FLOAT_FIRST_GUIDE", true)) {
            guideView.setVisibility(View.VISIBLE);
            JokeApplication.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrefsManager.getInstance().putBoolean("JOKE_FLOAT_FIRST_GUIDE", false);
                    guideView.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            guideView.setVisibility(View.GONE);
        }
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    JokeApplication.get().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrefsManager.getInstance().putBoolean("JOKE_FLOAT_FIRST_GUIDE", false);
                            guideView.setVisibility(View.GONE);
                        }
                    }, 500);
                }
                // Returning false lets the touch reach the views below, so the hint never blocks
                // reading.
                return false;
            }
        });
    }

    private void initSkinSwitch() {
        skinSwitchView = (ImageView) findViewById(R.id.ajr_skin_switch);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skinSwitchView.getLayoutParams();
        // Lifts the switch above the system navigation bar by that bar's height.
        params.bottomMargin = NavigationBarUtils.getNavigationBarHeight();
        skinSwitchView.setLayoutParams(params);
        // The current theme is logged only once the user has pressed the switch at least once, as
        // recorded in the preference.
        if (PrefsManager.getInstance().getBoolean("JOKE_THEME_ISCLICKED", false)) {
            if (ThemeManager.isDayMode()) {
                StatisticsManager.getInstance().logThemeMode("日间");
            } else {
                StatisticsManager.getInstance().logThemeMode("夜间");
            }
        }
        skinSwitchView.setSelected(ThemeManager.isDayMode());
        skinSwitchView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                PrefsManager.getInstance().putBoolean("JOKE_THEME_ISCLICKED", true);
                ThemeManager.toggleMode();
                // Selected state tracks day mode after the toggle, so the icon reflects the new
                // mode.
                skinSwitchView.setSelected(ThemeManager.isDayMode());
            }
        });
    }


    private void loadChapterInfo() {
        collectionView.setSelected(collected);
        // Shows zero likes and comments until the detail request returns; on error those zeros and
        // the collection state stay as they are.
        bottomNavigationLayout.setData(jokeId, 0, 0, jokeName);
        collectionView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The same button toggles: it calls the collect or cancel request depending on the
                // last known state.
                if (collected) {
                    cancelCollectJoke();
                } else {
                    collectJoke();
                }
            }
        });
        JokeFeedApi.requestJokeDetail(jokeId, 1, 0, new ResultCallback<JokeDetailInfo>() {
            @Override
            public void onSuccess(JokeDetailInfo to) {
                author = to.getAuthor();
                bottomNavigationLayout.setData(jokeId, to.getLikeCount(), to.getCommentCount(), jokeName);
                collected = to.isCollected();
                collectionView.setSelected(collected);
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    private void collectJoke() {
        JokeChapterApi.collect(jokeId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // State and icon change only when the server answers true; a false answer or an
                // error leaves both unchanged with no message.
                if (result) {
                    collected = true;
                    collectionView.setSelected(collected);
                    ToastUtils.show(JokeReaderActivity.this, getString(R.string.toast_collection_success));
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    private void cancelCollectJoke() {
        JokeChapterApi.cancelCollect(jokeId, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // As with collecting, only a true answer clears the state and shows the toast.
                if (result) {
                    collected = false;
                    collectionView.setSelected(collected);
                    ToastUtils.show(JokeReaderActivity.this, getString(R.string.toast_collection_cancel_success));
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    /**
     * Posts a JSON body with the token, platform, app version code and a one-entry bidList
     * counting one read of this joke; a null jokeId is sent as an empty string and the reply is
     * ignored.
     */
    private void reportBookRead() {
        String url = ApiUrls.getShortBookCountUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        List<Map> list = new ArrayList<>();
        Map map = new HashMap();
        map.put("ShortBookId", jokeId == null ? "" : jokeId);
        map.put("Qty", "1");
        list.add(map);
        JSONArray array = new JSONArray(list);
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("bidList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(JSON, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void initRecyclerView() {
        // Stacking from the end keeps short content pinned to the bottom, as in a chat, with new
        // messages appearing just above the next-joke item.
        layoutManager = new ScrollSpeedLinearLayoutManger(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new JokeChapterListAdapter(this,
                new JokeChapterListAdapter.JokeChapterActionListener() {
                    long lastClickTime = 0;

                    @Override
                    public void onClick() {
                        Log.i("testJoke", "initRecyclerView==onClick=");
                        onGuideClick();
                    }

                    @Override
                    public void onLongPress() {
                        onGuideCancel();
                    }

                    @Override
                    public void onNextChapter() {
                        goNextChapter();
                    }
                }, new Runnable() {
            @Override
            public void run() {
                // Given to the adapter so it can bring the last row into view.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Any touch on the list while auto mode runs stops it; returning false leaves the
                // gesture to the list, so scrolling still works.
                if (e.getAction() == MotionEvent.ACTION_DOWN && guideVisible) {
                    hideGuide();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // When the first or second row comes into view, earlier messages are fetched;
                // loadPreviousPage refuses while another request is in flight.
                if (firstVisibleItem <= 1 && headLoadEnabled) {
                    loadPreviousPage();
                }
                Logger.e("testJoke", "mRecyclerView==onScrolled===dy>>" + dy + "<"
                        + " isShown=" + bottomLayout.isShown());
                // A negative dy means the user scrolled back toward earlier messages, which brings
                // the toolbars back.
                if (dy < 0) {
                    showToolbarsAnimated();
                }
            }
        });
    }

    /**
     * 进入下一个故事
     */
    private void goNextChapter() {
        Log.i("testC", "nextChapter==NextRecommend=1==");
        long currentTime = System.currentTimeMillis();
        // lastActionTime is shared with showNextMessage, so a message shown less than a second ago
        // also blocks this call.
        if (currentTime - lastActionTime < 1000) {
            Log.i("testC", "nextChapter==NextRecommend=2==");
            return;
        }
        lastActionTime = currentTime;
        Log.i("testC", "nextChapter==NextRecommend=3==");
        // Nothing happens until requestNextChapter has produced an item.
        if (nextJoke == null) {
            Log.i("testC", "nextChapter==NextRecommend=4==");
            return;
        }
        // For the same joke the current reader is finished so the next chapter replaces it; for
        // another joke the new reader opens on top and this one stays in the back stack.
        if (TextUtils.equals(nextJoke.jokeId, jokeId)
                && !StringUtils.isEmpty(jokeId)) {
            final Intent intent = new Intent(JokeReaderActivity.this, JokeReaderActivity.class);
            intent.putExtra("JOKE_ID", nextJoke.jokeId);
            intent.putExtra("JOKE_CHAPTER_ID", nextJoke.chapterId);
            startActivity(intent);
            finish();
        } else {
            final Intent intent = new Intent(JokeReaderActivity.this, JokeReaderActivity.class);
            intent.putExtra("JOKE_ID", nextJoke.jokeId);
            intent.putExtra("JOKE_CHAPTER_ID", nextJoke.chapterId);
            startActivity(intent);
        }
    }

    /**
     * 初始化底部引导
     */
    private void initGuideLayout() {
        bottomLayout = (JokeReaderGuideLayout) findViewById(R.id.ajr_bottom_layout);
        // Starts in manual mode; showGuide switches it to auto mode later.
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setOnFunListener(new JokeReaderGuideLayout.JokeReaderGuideListener() {
            @Override
            public void onClick() {
                onGuideClick();
            }

            @Override
            public void onDismiss() {
                onGuideCancel();
            }

            @Override
            public boolean onSwipe() {
                // Swipes on the guide are not consumed.
                return false;
            }
        });
        bottomLayout.showManualMode(true);
        recyclerBgLayout.setOnClickListener(clickListener);
        // A long press on the background switches to auto mode. Returning true keeps the finger's
        // lift from also being a tap, which would end auto mode at once.
        recyclerBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showGuide();
                return true;
            }
        });
    }

    private void onGuideClick() {
        hideGuide();
        // Counts taps in the click-count preference before hiding auto mode and showing one
        // message.
        PrefsManager.getInstance().updateCount("JOKE_GUIDE_CLICK_CNT", 100);
        bottomLayout.showManualMode(true);
        showNextMessage();
    }

    private void onGuideCancel() {
        // The count is updated through the limited call only when it lies between 21 and 30; then
        // the guide returns to manual mode and showGuide starts auto mode.
        final int clickCount = PrefsManager.getInstance().getInt("JOKE_GUIDE_CLICK_CNT", 0);
        if (clickCount > 20 && clickCount <= 30) {
            PrefsManager.getInstance().updateCountLimited("JOKE_GUIDE_CLICK_CNT", 100, 100);
        } else {
            PrefsManager.getInstance().updateCount("JOKE_GUIDE_CLICK_CNT", 100);
        }
        bottomLayout.showManualMode(true);
        showGuide();
    }

    /**
     * 加载首页
     */
    private synchronized void loadFirstPage() {
        // With no network the error page and a retry that calls this method again are shown, but a
        // request is still attempted below.
        if (!NetworkChecker.isConnected()) {
            loadingPage.setVisibility(View.VISIBLE);
            loadingPage.showError();
            loadingPage.setOnRetryListener(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage();
                }
            });
        } else {
            loadingPage.showLoading();
        }
        // If a request is already in flight nothing more is done.
        if (!loading) {
            loading = true;
            final JokeRecord record = JokeRecordManager.getRecord(jokeId, chapterId,
                    TokenManager.getInstance().getUserName());
            int historyPos = 0;
            if (record != null) {
                // The number of messages read last time, as saved by onPause from
                // adapter.getReadCount.
                historyPos = record.getMsgRead();
            }
            // Header and next-joke items are added only on the first load; a retry after a failure
            // finds messageInitialized already true and adds neither again.
            if (!messageInitialized) addHeaderMessage();
            updateNextJokeMessage();
            if (historyPos >= 1) {
                headLoadEnabled = false;
                // Starts the page up to ten messages before the saved position. Example: 35 read
                // gives messages 25 onward, 20 of them; 4 read gives a start of 0.
                int firstPos = historyPos - 10;
                if (firstPos <= 0) {
                    firstPos = 0;
                }
                Log.i("testJoke", "firstPage=1=" + firstPos + "-" + (firstPos + 20) + " historyPos=" + historyPos);
                requestChapterPage(firstPos, 20, true, historyPos,
                        LoadType.FIRST_PAGE_WITH_HISTORY);
            } else {
                Log.i("testJoke", "firstPage=2=" + 0 + "-" + 20);
                requestChapterPage(0, 20, true, -1, LoadType.FIRST_PAGE);
            }
        }
    }

    /**
     * 加载前一页
     */
    private synchronized void loadPreviousPage() {
        // Uses the index of the first message on screen as the start of the earlier page.
        if (!loading) {
            loading = true;
            final int tempFirstMsgId = findFirstMessageId();
            Log.i("testJoke", "prePage=endPos=" + tempFirstMsgId);
            // No message shown (-1) or the first one already at index 0 means there is nothing
            // earlier, so the flag is released and no request is made.
            if (tempFirstMsgId <= 0) {
                loading = false;
                return;
            }
            requestChapterPage(tempFirstMsgId, 20, false, -1, LoadType.INSERT_HEAD);
        }
    }

    /**
     * 加载后一页
     */
    private synchronized void loadNextPage(LoadType loadType) {
        if (!loading) {
            loading = true;
            // Continues from the last queued message, or from the last shown one when the queue is
            // empty.
            final int tempLastMsgId = getLastMessageId();
            Log.i("testJoke", "nextPage==" + tempLastMsgId + "-" + (tempLastMsgId + 20));
            requestChapterPage(tempLastMsgId, 20, true, -1, loadType);
        }
    }

    private synchronized void requestChapterPage(int startPos, final int count,
                                                 final boolean autoPushToList, final int positioningIndex,
                                                 final LoadType loadType) {
        onPageStart();
        // Every success and error path below must clear loading, or later requests would be
        // refused.
        JokeChapterApi.requestChapterMessages(jokeId, chapterId, startPos, count, autoPushToList,
                new ResultCallback<JokeChapterTO>() {
                    @Override
                    public void onSuccess(JokeChapterTO result) {
                        // A null reply or list clears the flag but leaves the loading page as it
                        // was.
                        if (result == null) {
                            loading = false;
                            return;
                        }
                        if (result.list == null) {
                            loading = false;
                            return;
                        }
                        final int len = result.list.size();
                        if (loadType == LoadType.FIRST_PAGE_WITH_HISTORY) {
                            chapterTO = result;
                            Log.i("testJoke", "request=11==mJokeChapterTO.getTotalNum()="
                                    + chapterTO.getTotalNum() + "  positioningIndex=" + positioningIndex);
                            // The next-joke item is queued right away only when this first page
                            // already turned out to be the last one.
                            requestNextChapter(chapterTO.getJokeTypeId(), isLastPage(len, count), len <= count);
                            updateChapterHeader();
                            final Iterator<JokeChapterItem> iterator = chapterTO.list.iterator();
                            // Read messages go after the header at position 1 and before the
                            // trailing next-joke item, which sits at itemCount - 1.
                            int headIndex = adapter.getItemCount() - 1;
                            if (headIndex < 1) {
                                headIndex = 1;
                            }
                            while (iterator.hasNext()) {
                                JokeChapterItem to = iterator.next();
                                // Moves messages up to the saved position into the list at once
                                // and leaves the rest queued. Example: saved 35 with a page of 25
                                // to 44 places 25 to 35 and keeps 36 to 44 for later taps.
                                if (to.messageIndex <= positioningIndex) {
                                    adapter.insert(headIndex, to);
                                    ++headIndex;
                                    iterator.remove();
                                }
                            }
                            // Earlier pages may now be fetched from the top, since the history has
                            // been placed.
                            headLoadEnabled = true;
                            JokeApplication.get().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // With force set this call cannot hide the toolbars, so they
                                    // stay after the jump to the saved position.
                                    updateFooter(true, false);
                                }
                            }, 300);
                        } else if (loadType == LoadType.FIRST_PAGE) {
                            chapterTO = result;
                            Log.i("testJoke", "request=22==mJokeChapterTO.getTotalNum()="
                                    + chapterTO.getTotalNum() + "  positioningIndex=" + positioningIndex);
                            requestNextChapter(chapterTO.getJokeTypeId(), isLastPage(len, count), len <= count);
                            updateChapterHeader();
                            // Without history the first message is shown at once, so the reader
                            // never opens on an empty chapter.
                            showNextMessage();
                        } else if (loadType == LoadType.DO_NOTHING) {
                            // A prefetch while messages are still queued: the new page only
                            // lengthens the queue.
                            chapterTO.list.addAll(result.list);
                            if (isLastPage(len, count) && nextJoke == null) {
                                addNextChapterMessage();
                            }
                        } else if (loadType == LoadType.AUTO_NEXT_MESSAGE) {
                            chapterTO.list.addAll(result.list);
                            if (isLastPage(len, count) && nextJoke == null) {
                                addNextChapterMessage();
                            }
                            // The queue was empty when a message was asked for, so one is shown
                            // now that more have arrived.
                            showNextMessage();
                        } else if (loadType == LoadType.INSERT_HEAD) {
                            // Each item goes to the current first message position, from the last
                            // item backward, so the page keeps its own order above what was
                            // already shown.
                            for (int i = result.list.size() - 1; i >= 0; --i) {
                                adapter.insert(adapter.getFirstMessagePosition(),
                                        result.list.get(i));
                            }
                        }
                        loading = false;
                        loadingPage.hide();
                    }

                    @Override
                    public void onError(String errMsg) {
                        loading = false;
                        // When offline the error page and its retry stay visible.
                        if (NetworkChecker.isConnected()) loadingPage.hide();
                    }

                    // Pages fetched at the head never mark the end. Example: asking for 20 and
                    // getting 12 sets lastPage, and the flag then stays true.
                    private boolean isLastPage(int len, int count) {
                        if (loadType != LoadType.INSERT_HEAD && len < count) {
                            Log.i("testJoke", "isLastPage==status="
                                    + loadType + " " + len + "-" + count);
                            lastPage = true;
                        }
                        return lastPage;
                    }
                });
    }

    private int findFirstMessageId() {
        // Scans from the top and returns the first message item's index, or -1 when no message is
        // shown.
        int firstMsgId = -1;
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            final JokeChapterItem item = adapter.getItem(i);
            if (item.isMessage()) {
                Log.i("testJoke", "getFirstMessageId==" + item.messageIndex);
                firstMsgId = item.messageIndex;
                break;
            }
        }
        return firstMsgId;
    }

    private int getLastMessageId() {
        // Returns 0 before the first page is known.
        int lastMsgId = 0;
        if (chapterTO != null && chapterTO.list != null) {
            final int size = chapterTO.list.size();
            if (size <= 0) {
                lastMsgId = -1;
                // The loop stops above position 0, the header, and gives -1 when no message is
                // shown.
                for (int i = adapter.getItemCount() - 1; i > 0; --i) {
                    final JokeChapterItem item = adapter.getItem(i);
                    if (item.isMessage()) {
                        lastMsgId = item.messageIndex;
                        break;
                    }
                }
            } else {
                lastMsgId = chapterTO.list.get(size - 1).messageIndex;
            }
        }

        return lastMsgId;
    }

    private void onPageStart() {

    }

    private void updateFooter(boolean force, boolean show) {
        // Logs the two values compared below.
        Log.i("testJoke", "notifyFooterItem==" + recyclerView.computeVerticalScrollRange()
                + "==" + (recyclerBgLayout.getHeight()
                + JokeApplication.get().getResources()
                .getDimension(R.dimen.joke_chapter_title)));
        // show forces the toolbars in; otherwise they hide only once the content is taller than
        // the background plus the chapter title height, and not when force is set. Example: a 1600
        // px background and a 48 px title hide them at a range of 1648 px.
        if (show) {
            showToolbarsAnimated();
        } else if (recyclerView.computeVerticalScrollRange() >= recyclerBgLayout.getHeight()
                + JokeApplication.get().getResources()
                .getDimension(R.dimen.joke_chapter_title) && (!force)) {
            hideToolbarsAnimated();
        }
    }

    /**
     * 加载下个故事
     */
    private void requestNextChapter(int jokeTypeId,
                                    final boolean autoPushToList, final boolean showNextMessage) {
        // Asks for the item that follows this chapter. When the call fails, a placeholder from
        // JokeItemFactory is used, so nextJoke is non-null after either answer.
        JokeChapterApi.requestNextJoke(jokeId, chapterId, jokeTypeId,
                new ResultCallback<JokeChapterItem>() {
                    @Override
                    public void onSuccess(JokeChapterItem result) {
                        nextJoke = result;
                        // Marks the item as the end-of-chapter type that showNextMessage and
                        // updateNextJokeMessage look for.
                        nextJoke.type = JokeItemFactory.TYPE_NEXT;
                        nextJoke.disabled = false;
                        // sameJoke tells the item whether it leads to another chapter of this
                        // joke; goNextChapter makes the same test.
                        if (TextUtils.equals(nextJoke.jokeId, jokeId) && !StringUtils.isEmpty(jokeId)) {
                            nextJoke.sameJoke = true;
                        } else {
                            nextJoke.sameJoke = false;
                        }
                        Log.i("testJoke", "requestNextJoke=autoPushToList="
                                + autoPushToList + " " + chapterTO.list.size());
                        // After 400 ms the item is queued behind the last message, and one message
                        // is shown if asked; nothing is queued when the first page was not the
                        // last.
                        JokeApplication.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (autoPushToList && chapterTO != null) {
                                    addNextChapterMessage();
                                    if (showNextMessage) {
                                        showNextMessage();
                                    }
                                    Log.i("testJoke", "requestNextJoke=1="
                                            + chapterTO.list.size());
                                }
                            }
                        }, 400);
                    }

                    @Override
                    public void onError(String errMsg) {
                        nextJoke = JokeItemFactory.createNextItem();
                        nextJoke.type = JokeItemFactory.TYPE_NEXT;
                        JokeApplication.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (autoPushToList && chapterTO != null) {
                                    addNextChapterMessage();
                                    if (showNextMessage) {
                                        showNextMessage();
                                    }
                                    Log.i("testJoke", "requestNextJoke=1="
                                            + chapterTO.list.size());
                                }
                            }
                        }, 400);
                    }
                });
    }

    /**
     * 更新故事标题
     */
    private void updateChapterHeader() {
        // The server's joke name replaces the name from the intent and is used later by
        // openDetail, onPause and the history entries.
        jokeNameView.setText(jokeName = chapterTO.jokeName);
        // The chapter line is shown only when a description exists.
        if (!StringUtils.isEmpty(chapterTO.chapterDesc)) {
            chapterNameView.setVisibility(View.VISIBLE);
            chapterNameView.setText(chapterTO.chapterDesc);
        } else {
            chapterNameView.setVisibility(View.GONE);
        }
        StatisticsManager.getInstance().logJokeName(chapterTO.jokeName);
    }


    private void openDetail() {
        // Opened with request code 110, whose result onActivityResult handles, including a switch
        // to another chapter.
        final Intent intent = new Intent(JokeReaderActivity.this, JokeDetailActivity.class);
        intent.putExtra("JOKE_ID", jokeId);
        intent.putExtra("JOKE_NAME", jokeName);
        intent.putExtra("JOKE_AUTHOR", author);
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.slide_in_top, 0);
    }

    /**
     * 使用按钮的监听器统一处理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back button, the title center and the background.
            switch (v.getId()) {
                case R.id.ajr_title_back:
                    StatisticsManager.getInstance().logTitleClick("返回");
                    closePage();
                    break;
                case R.id.ajr_title_center_layout:
                    StatisticsManager.getInstance().logTitleClick("详情页");
                    openDetail();
                    break;
                case R.id.ajr_recyclerview_bglayout:
                    // A tap on the background leaves auto mode and shows one message by hand.
                    hideGuide();
                    showNextMessage();
                    break;
                default:
                    break;
            }
        }
    };

    private void addHeaderMessage() {
        adapter.add(JokeItemFactory.createHeaderItem());
    }

    /**
     * Set once the header and next-joke items are in the adapter; cleared only when
     * onActivityResult loads another chapter.
     */
    private volatile boolean messageInitialized = false;

    private synchronized void updateNextJokeMessage() {
        // After the first call, the last adapter item is refreshed from nextJoke when it is an
        // end-of-chapter item and nextJoke is not yet in the list.
        if (messageInitialized) {
            if (nextJoke != null && (!nextJoke.added)) {
                final int pos = adapter.getItemCount() - 1;
                if (pos >= 0) {
                    final JokeChapterItem to = adapter.getItem(pos);
                    if (to.type == JokeItemFactory.TYPE_NEXT) {
                        // The item's own disabled flag is kept across the copy, so the refresh
                        // changes content but not whether it can be used.
                        boolean isDisabled = to.disabled;
                        nextJoke.copyTo(to);
                        to.disabled = isDisabled;
                        adapter.notifyItemChanged(pos);
                    }
                }
            }
        } else {
            // First call: the real next item is added if it is already known and marked added;
            // otherwise a placeholder takes its place until the refresh above fills it.
            messageInitialized = true;
            if (nextJoke == null) {
                final JokeChapterItem placeholder = JokeItemFactory.createNextItem();
                adapter.add(placeholder);
            } else {
                nextJoke.added = true;
                adapter.add(nextJoke);
            }
        }
    }


    /**
     * Set when the end-of-chapter item is reached, so that step runs once and the toolbars are no
     * longer hidden; reset by onActivityResult.
     */
    volatile boolean nextChapterPending = false;

    /**
     * Delay before the next auto step, taken from the delay of the last shown message; showGuide
     * sets it to 1 ms for an immediate first step.
     */
    private long scrollDelay = 1000L;

    /**
     * 显示下个消息
     */
    private synchronized void showNextMessage() {
        if (!NetworkChecker.isConnected()) {
            // With no network a toast is shown and nothing is taken from the queue.
            ToastUtils.show(this, "暂无网络");
        } else {
            long currentTime = System.currentTimeMillis();
            // Calls within 500 ms of the last are dropped. In auto mode, with a message delay of
            // 300 ms the next step is dropped and rescheduled, so the message after it appears
            // about 600 ms later.
            if (currentTime - lastActionTime <= 500L) {
                return;
            }
            lastActionTime = currentTime;
            final JokeChapterItem to = getMessage();
            if (to == null) {
                Log.i("testJoke", "nextMessage=to=null");
            } else {
                // lastPos is the trailing next-joke item; messages are inserted just before it.
                final int lastPos = adapter.getItemCount() - 1;
                Log.i("testJoke", "nextMessage=lastPos=" + lastPos + " getItemCount=" + adapter.getItemCount());
                if (lastPos >= 0) {
                    scrollDelay = to.delay;
                    // Reaching the end-of-chapter item fills the last slot, hides the bottom
                    // guide, shows the toolbars and ends auto mode, but only the first time.
                    if (to.type == JokeItemFactory.TYPE_NEXT) {
                        Log.i("testJoke", "nextMessage=TYPE_NEXT=");
                        if (!nextChapterPending) {
                            nextChapterPending = true;
                            updateNextJokeMessage();
                            adapter.onChapterEnd();
                            bottomLayout.setVisibility(View.GONE);
                            updateProgressBar();
                            updateFooter(false, true);
                            JokeApplication.get().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                }
                            }, 250);
                            hideGuide();
                        }
                    } else {
                        // A normal message goes above the next-joke item; then the progress bar
                        // and toolbars are updated and the list scrolls to the end 250 ms later.
                        adapter.insert(lastPos, to);
                        updateNextJokeMessage();
                        updateProgressBar();
                        updateFooter(false, false);
                        JokeApplication.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }, 250);
                    }
                }
            }
        }
    }

    /**
     * Returns the next item to show or null. Null also comes back when a page request was just
     * started, in which case the AUTO_NEXT_MESSAGE reply shows the message later.
     */
    private synchronized JokeChapterItem getMessage() {
        JokeChapterItem to = null;
        if (chapterTO != null) {
            Log.i("testJoke", "getMessage=mJokeChapterTO.list.size()=" + chapterTO.list.size());
            if (chapterTO.list.size() > 0) {
                try {
                    // Taking a message may start a prefetch of the next page.
                    to = chapterTO.list.removeFirst();
                    Log.i("testJoke", "getMessage=to.type=" + to.type);
                    loadMoreIfNeeded(LoadType.DO_NOTHING);
                } catch (Exception e) {
                }
            } else {
                Log.i("testJoke", "getMessage=mIsLastPage=" + lastPage);
                // An empty queue before the last page means more messages must be fetched first.
                if (!lastPage) {
                    loadMoreIfNeeded(LoadType.AUTO_NEXT_MESSAGE);
                    to = null;
                } else {
                    if (nextJoke == null) {
                        to = null;
                    } else {
                        // At the end, the next-joke item is handed out only if it is not already
                        // in the list; otherwise nothing is left to show.
                        if (nextJoke.added) {
                            Log.i("testJoke", "getMessage=addNextJokeChapterMessage=2=");
                            to = null;
                        } else {
                            to = nextJoke;
                        }
                    }
                }
            }
        }
        return to;
    }

    /**
     * Appends the next-joke item to the queue so it comes out after the last message; it does
     * nothing before both chapterTO and nextJoke exist or once the item is in the list.
     */
    private synchronized void addNextChapterMessage() {
        if (chapterTO != null && nextJoke != null && (!nextJoke.added)) {
            Log.i("testJoke", "=addNextJokeChapterMessage=");
            chapterTO.list.add(nextJoke);
        }
    }

    private synchronized void loadMoreIfNeeded(LoadType loadType) {
        // Prefetches when ten or fewer messages remain queued. Example: a page of 20 triggers the
        // next request after the tenth message is taken. chapterTO must be non-null here, as
        // getMessage checks.
        if ((!loading) && (!lastPage) && chapterTO.list.size() <= 10) {
            loadNextPage(loadType);
        }
    }

    private void updateProgressBar() {
        // Runs only after getMessage returned an item, so chapterTO is known to be non-null.
        final ViewGroup.LayoutParams lp = pb.getLayoutParams();
        final int readPos = getReadPosition();
        // The bar fills the width for a read position at or past the total. With a total of 0 any
        // non-negative position takes this branch, so the division does not see zero. Example:
        // position 30 of 120 on a 1080 px screen gives 270 px.
        if (readPos >= chapterTO.getTotalNum()) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = readPos * ScreenManager.getScreenWidth()
                    / chapterTO.getTotalNum();
        }
        pb.setLayoutParams(lp);
    }

    private int getReadPosition() {
        // Walks up from the last row and returns the index of the last shown message, or 0 when no
        // message is shown.
        int progress = 0;
        for (int i = adapter.getItemCount() - 1; i >= 0; --i) {
            final JokeChapterItem item = adapter.getItem(i);
            if (item.isMessage()) {
                progress = item.messageIndex;
                break;
            } else {
                progress = 0;
            }
        }
        return progress;
    }

    /**
     * True while auto mode runs; the pending auto step checks it before acting.
     */
    private boolean guideVisible = false;

    private void showGuide() {
        // Auto mode starts once: the guide shows auto mode and a step is posted with a 1 ms delay,
        // so the first message comes at once.
        if (!guideVisible) {
            guideVisible = true;
            bottomLayout.showAutoMode();
            updateFooter(false, false);
            scrollDelay = 1L;
            scheduleAutoMessage();
        }
    }

    private void hideGuide() {
        // Leaving auto mode does not remove the pending step; its run sees guideVisible false and
        // does nothing.
        if (guideVisible) {
            guideVisible = false;
            bottomLayout.showManualMode(true);
            updateFooter(false, false);
        }
    }

    /** The pending step of the auto loop, so a new loop replaces it and leaving ends it. */
    private Runnable autoMessage;

    private void scheduleAutoMessage() {
        // Stops the loop when auto mode is off or the last message's delay is zero or less.
        if (guideVisible && scrollDelay > 0) {
            // Removing the previous step first keeps a single chain running even if this is called
            // again.
            JokeApplication.get().removeCallbacks(autoMessage);
            JokeApplication.get().postDelayed(autoMessage = new Runnable() {
                @Override
                public void run() {
                    // Each step shows one message and then schedules the next with the delay that
                    // message set.
                    if (guideVisible) {
                        showNextMessage();
                        scheduleAutoMessage();
                    }
                }
            }, scrollDelay);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the detail screen is cancelled with data, only the like state is carried over.
        if (resultCode == RESULT_CANCELED && data != null) {
            boolean liked = data.getBooleanExtra("JOKE_HAS_RESPONSE_CLICK_LIKE", false);
            if (bottomNavigationLayout != null) {
                bottomNavigationLayout.setLiked(liked);
            }
        } else if (resultCode == RESULT_OK && requestCode == 110) {
            // A chosen chapter is read from the result, -1 when absent, and the like state is
            // carried over.
            int chapterId = data.getIntExtra("JOKE_CHAPTER_ID", -1);
            boolean liked = data.getBooleanExtra("JOKE_HAS_RESPONSE_CLICK_LIKE", false);
            if (bottomNavigationLayout != null) {
                bottomNavigationLayout.setLiked(liked);
            }
            // Only a different chapter resets the reader; the reset clears the queue, the list,
            // the next item and the flags before loading the first page again.
            if (this.chapterId != chapterId) {
                this.chapterId = chapterId;
                chapterTO = null;
                nextJoke = null;
                adapter.clear();
                lastPage = false;
                // Turning auto mode off here makes any pending auto step inert.
                guideVisible = false;
                headLoadEnabled = false;
                messageInitialized = false;
                nextChapterPending = false;
                bottomLayout.setVisibility(View.VISIBLE);
                loadFirstPage();
            }
        }
    }

    /**
     * Posts the read time in seconds for this joke in the same JSON envelope as reportBookRead;
     * the reply is ignored.
     */
    private void reportShortBookRead(String time) {
        String url = ApiUrls.getShortBookTimeUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        List<Map> list = new ArrayList<>();
        Map map = new HashMap();
        map.put("CreateOn", "");
        map.put("ShortBookId", jokeId);
        map.put("ReadShortBookTime", time);
        list.add(map);
        JSONArray array = new JSONArray(list);
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("bidList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(JSON, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Posts a summary of short-book reads: book count and time are sent as "0" alongside the given
     * count and time.
     */
    private void reportReadStats(final String shortBookCount, final String shortBookTime) {
        String url = ApiUrls.getReadStatsUrl();
        RequestParams params = new RequestParams();
        params.addFormDataPart("Content-Type", "application/json");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        List<Map> list = new ArrayList<>();
        Map map = new HashMap();
        map.put("ReadBookCount", "0");
        map.put("ReadBookTime", "0");
        map.put("ReadShortBookCount", shortBookCount);
        map.put("ReadShortBookTime", shortBookTime);

        list.add(map);
        JSONArray array = new JSONArray(list);
        try {
            jsonObject.put("tk", TokenManager.getInstance().getToken());
            jsonObject.put("ak", "android");
            jsonObject.put("vsn", String.valueOf(AppUtils.getVersionCode()));
            jsonObject.put("bidList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setRequestBody(JSON, jsonObject.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void saveReadHistory() {
        StatisticsManager.getInstance().logChapterName(jokeName + chapterId);
        // Logs the time since enterTime in whole minutes above 60 seconds and in seconds
        // otherwise. Example: 150 s gives "2m", 60 s gives "60s".
        StatisticsManager.getInstance().logReadDuration(String.valueOf((System.currentTimeMillis() - enterTime) / 1000 > 60 ?
                (System.currentTimeMillis() - enterTime) / 1000 / 60 + "m" :
                (System.currentTimeMillis() - enterTime) / 1000 + "s"));

        List<JokeShelfItem> list = JokeShelfManager.getInstance().getShelfList();
        if (list == null) {
            list = new ArrayList<>();
        }
        final JokeShelfItem jokeShelfItem = new JokeShelfItem();
        jokeShelfItem.setJokeId(jokeId);
        jokeShelfItem.setShortBook(true);
        boolean onShelf = false;
        // A joke already on the shelf is reported with a count of 0, so only the first read of it
        // counts.
        for (int i = 0; i < list.size(); i++) {
            final JokeShelfItem item = list.get(i);
            final String id = item.getJokeId();
            if (TextUtils.equals(jokeId, id)) {
                reportReadStats("0", String.valueOf((System.currentTimeMillis() - enterTime) / 1000));//以秒为单位
                reportShortBookRead(String.valueOf((System.currentTimeMillis() - enterTime) / 1000));
                onShelf = true;
                break;
            }
        }
        // A joke not yet on the shelf is reported with a count of 1 and then added to the shelf,
        // which is saved.
        if (!onShelf) {
            reportReadStats("1", String.valueOf((System.currentTimeMillis() - enterTime) / 1000));
            reportShortBookRead(String.valueOf((System.currentTimeMillis() - enterTime) / 1000));
            list.add(jokeShelfItem);
            JokeShelfManager.getInstance().saveShelfList(list);
        }
    }

    /**
     * Set while the title animation runs, so show and hide never start on top of each other.
     */
    private volatile boolean animating = false;

    private synchronized void showToolbarsAnimated() {
        // Slides the title in from the top and the navigation and skin switch in from the bottom
        // over 180 ms, only when the title is not showing and no animation is running; each view
        // is made visible when its animation ends.
        if (titleLayout != null && (!titleLayout.isShown()) && (!animating)) {
            final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            animation1.setFillAfter(true);
            animation1.setDuration(180);
            animation1.setInterpolator(new DecelerateInterpolator());
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    titleLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            titleLayout.startAnimation(animation1);

            final Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation3.setFillAfter(true);
            animation3.setDuration(180);
            animation3.setInterpolator(new DecelerateInterpolator());
            animation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomNavigationLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomNavigationLayout.startAnimation(animation3);

            final Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            animation5.setFillAfter(true);
            animation5.setDuration(180);
            animation5.setInterpolator(new DecelerateInterpolator());
            skinSwitchView.startAnimation(animation5);
            animation5.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    skinSwitchView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private synchronized void hideToolbarsAnimated() {
        // Hiding is skipped at the end of a chapter, so the toolbars stay while the next-joke item
        // is shown; the slide out takes 600 ms.
        if ((!nextChapterPending) && titleLayout != null && titleLayout.isShown() && (!animating)) {
            final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            animation1.setFillAfter(true);
            animation1.setDuration(600);
            titleLayout.startAnimation(animation1);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // Once hidden, the kept end transform is cleared and the view is laid out
                    // again at the bounds read just before.
                    titleLayout.setVisibility(View.GONE);
                    final int left = titleLayout.getLeft();
                    final int top = titleLayout.getTop();
                    final int width = titleLayout.getWidth();
                    final int height = titleLayout.getHeight();
                    titleLayout.clearAnimation();
                    titleLayout.layout(left, top, left + width, top + height);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation2.setFillAfter(true);
            animation2.setDuration(600);
            bottomNavigationLayout.startAnimation(animation2);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomNavigationLayout.setVisibility(View.GONE);
                    final int left = bottomNavigationLayout.getLeft();
                    final int top = bottomNavigationLayout.getTop();
                    final int width = bottomNavigationLayout.getWidth();
                    final int height = bottomNavigationLayout.getHeight();
                    bottomNavigationLayout.clearAnimation();
                    bottomNavigationLayout.layout(left, top, left + width, top + height);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation3.setFillAfter(true);
            animation3.setDuration(600);
            skinSwitchView.startAnimation(animation3);
            animation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    skinSwitchView.setVisibility(View.GONE);
                    skinSwitchView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The read position is saved only after a first page has loaded; loadFirstPage reads the
        // saved count back as the place to resume.
        if (this.chapterTO != null) {
            final JokeRecord jokeRecord = new JokeRecord();
            jokeRecord.setJokeId(jokeId);
            jokeRecord.setChapterIndex(chapterId);
            jokeRecord.setUserName(TokenManager.getInstance().getUserName());
            jokeRecord.setLastReadTime(System.currentTimeMillis());
            jokeRecord.setMsgRead(adapter.getReadCount());
            jokeRecord.setIsLastReadChapter(1);
            jokeRecord.setTitle(jokeName);
            JokeRecordManager.saveRecord(jokeRecord);
        }
        // The read time is reported on every pause, timed from the last onResume.
        saveReadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enterTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending auto step is removed, so it cannot run after the activity is gone.
        JokeApplication.get().removeCallbacks(autoMessage);
        EventBus.getDefault().post(new ReaderClosedEvent());
    }

    @Override
    public void onBackPressed() {
        // A history entry is added only when a chapter was loaded; its label is built from
        // chapterId.
        if (chapterTO != null) {
            ReadHistoryManager.addHistory(0L, jokeName, "",
                    chapterId, System.currentTimeMillis(), " 第" + chapterId + "话",
                    3, jokeId);
        }
        // Leaves through closePage rather than the default back handling.
        closePage();
    }

}
