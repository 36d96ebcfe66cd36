/*
 * Hosts the app's main screen, a horizontally scrolling recycler with the bookshelf at position 0
 * and the book city at position 1, under a title layout whose tab highlight follows the pager.
 * selectTab only updates the title state and currentTab, so each caller that changes page also
 * scrolls viewPager itself. onCreate builds the title and pager first, then registers receivers
 * and schedules a delayed shelf sync and upgrade check on the shared handler. It then starts a
 * one-time guide and handles an action passed in the launch intent. currentTab is saved and
 * restored across recreation, and restoredFromState suppresses the upgrade dialog after a restore.
 * Every receiver registered in onCreate is released in onDestroy.
 */
package com.free.hot.novel.newversion.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.zh.base.config.AppConfig;
import com.base.util.SpUtil;
import com.base.Session;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.ads.ActionInfo;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.adapter.BookShelfAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OwnRecyclerView;
import com.free.hot.novel.newversion.net.ApiCallback;
import com.free.hot.novel.newversion.net.ApiRequest;
import com.free.hot.novel.newversion.network.api.ApiUrl;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.ToastUtil;
import com.free.hot.os.android.util.LogUtil;
import com.free.hot.novel.newversion.util.AppFlags;
import com.free.hot.novel.newversion.ui.BookShelfMorePopupWindow;
import com.free.hot.novel.newversion.ui.BookShelfPage;
import com.free.hot.novel.newversion.ui.CustomAlertDialog;
import com.free.hot.novel.newversion.ui.MainTitleLayout;
import com.free.hot.novel.newversion.ui.UpgradeDialog;
import com.free.hot.novel.newversion.ui.UserGuideLayout;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTO;
import com.zh.joke.util.AppInitializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    MainTitleLayout titleLayout;
    OwnRecyclerView viewPager;
    BookShelfAdapter adapter;
    /**
     * Set in onRestoreInstanceState and read by the runnable that checkUpgrade posts 1000 ms
     * later, so a restored activity skips the upgrade dialog.
     */
    boolean restoredFromState = false;
    private UserGuideLayout userGuideLayout;
    // remaining attempts to load the hot search hint
    private static int searchRetryCount = 2;
    /**
     * True only when registerNetworkReceiver actually registered networkReceiver; onDestroy checks
     * it, because Android throws when unregistering a receiver that was never registered.
     */
    boolean networkReceiverRegistered = false;

    private ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * Lets the network-error toast appear at most once per activity instance, even across the
     * search retries.
     */
    private boolean showNetworkError = true;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Auto-login runs on a connectivity broadcast that reports a network only while no
            // user is logged in, so a login made since (this one or the user's) is kept.
            if (NetworkChecker.isNetworkAvailable("MainActivity") && Session.getInstance().getUserId().equals("")) {
                autoLogin();
            }
        }
    };
    /**
     * Last position passed to selectTab; written to the saved state under "TAB_INDEX_DEFAULT".
     */
    private int currentTab = 0;
    /**
     * Switches to the book city when another component broadcasts "to_book_city"; it is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver bookCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), "to_book_city")) {
                    selectTab(1);
                    viewPager.scrollToPosition(1);
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        LogUtil.log("main", "==onCreate===");
        AppConfig.getInstance().load();
        setContentView(R.layout.nv_activity_main);
        initTitleLayout();
        initViewPager();
        // selectTab needs titleLayout from initTitleLayout, and loadBookShelf and
        // initBookShelfGuide use the adapter created in initViewPager, so this order must be kept.
        selectTab(0);
        registerExitReceiver();
        registerReceiver(bookCityReceiver, new IntentFilter("to_book_city"));
        AppFlags.setFlag(false);
        AppInitializer.init();
        loadBookShelf();
        checkUpgrade();
        registerNetworkReceiver();
        initBookShelfGuide();
        dispatchActionIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The default of -1 falls outside 0..1, so an intent without the extra leaves the page
        // unchanged.
        int position = intent.getIntExtra("select_position", -1);
        if (position >= 0 && position <= 1) {
            LogUtil.log("selectTitleTab", "=onNewIntent=" + position);
            if (viewPager != null) {
                LogUtil.log("selectTitleTab", "=onNewIntent=1=" + position);
                selectTab(position);
                viewPager.scrollToPosition(position);
            }
        }
    }

    private void initBookShelfGuide() {
        // Defaults to true, so the guide shows until it is dismissed once, which stores false.
        boolean toInit = SpUtil.getInstance().getBoolean("SHOW_BOOKSHELF_GUIDE", true);
        if (toInit) {
            userGuideLayout = new UserGuideLayout(this);
            userGuideLayout.setTarget1(findViewById(R.id.nvmt_userinfo), R.drawable.bookshelf_guide1);
            userGuideLayout.setTarget2(findViewById(R.id.nvmt_to_city), R.drawable.bookshelf_guide2);
            userGuideLayout.setStateChangeListener(new UserGuideLayout.OnStateChangeListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onStepChange(int step) {

                }

                @Override
                public void onDismiss() {
                    SpUtil.getInstance().put("SHOW_BOOKSHELF_GUIDE", false);
                    // Detaches the layout hook, so shelf pages stop being scrolled to the bottom
                    // for the guide.
                    adapter.setLayoutListener(null);
                    userGuideLayout = null;
                }
            });
            userGuideLayout.show(this);
            // On each shelf page layout, scroll the page to the bottom so its add button is
            // visible, then aim the guide's third step at that button. The null check stops the
            // targeting once the guide is dismissed.
            adapter.setLayoutListener(new BookShelfAdapter.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(BookShelfPage page) {
                    LogUtil.log("==== BookShelfPage onLayoutChange() ====");
                    if (!page.isScrollToBottom()) {
                        page.scrollToBottom();
                    }
                    if (userGuideLayout != null) {
                        userGuideLayout.setTarget3(page.getAddBtnView(), R.drawable.bookshelf_guide_text3, R.drawable.bookshelf_guide_arow_up, R.drawable.bookshelf_guide_arow_down);
                    }
                }
            });
        }
    }

    private void dispatchActionIntent() {
        Intent intent = getIntent();
        // An ActionInfo under "actionType" is copied into a BookTO, so the same dispatcher that
        // handles book city clicks opens it.
        ActionInfo actionInfo = (ActionInfo) intent.getSerializableExtra("actionType");
        if (actionInfo != null) {
            BookTO book = new BookTO();
            book.setOperationId(actionInfo.getOperationId());
            book.setBookId(actionInfo.getBookId());
            book.setName(actionInfo.getName());
            book.setSummary(actionInfo.getSummary());
            book.setIconUrl(actionInfo.getIconUrl());
            book.setClickType(actionInfo.getClickType());
            book.setClickWebViewUrl(actionInfo.getClickWebViewUrl());
            BookCityOnClickDispatcher.dispatch(this, book);
        }
    }

    private void registerNetworkReceiver() {
        String userId = Session.getInstance().getUserId();
        // Listens for connectivity only when the session has an empty user id at creation, so a
        // logged-in user never triggers auto-login.
        if (userId.equals("")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
            networkReceiverRegistered = true;
        }
    }

    private void autoLogin() {
        // Records the "dl" login type before the IMEI login; every callback is empty, so the
        // outcome is not acted on here.
        SpUtil.getInstance().put("LOGIN_TYPE", "dl");
        AccountClient.getInstance(this).login(LoginType.LOGIN_IMEI.getValue(),
                "", "", SpUtil.getInstance().getString("USER_NAME", ""), new LoginCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onRelogin() {
                    }
                });
    }

    private void loadBookShelf() {
        // Syncs the shelf 500 ms after creation on the shared handler, after layout has been set
        // up.
        ApplicationInfo.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.sync();
            }
        }, 500);
    }

    private void checkUpgrade() {
        // With no network, no upgrade check is scheduled at all. Otherwise the dialog's runnable
        // closes this activity through finish().
        if (NetworkChecker.isAvailable()) {
            ApplicationInfo.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("main", "==postDelayed===" + restoredFromState);
                    if (!restoredFromState) {
                        UpgradeDialog upgradeDialog = new UpgradeDialog(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        upgradeDialog.upgrade(false, null);
                    }
                }
            }, 1000);
        }
    }

    private void registerExitReceiver() {
        // The first-entry flag is written each time the receivers are registered, that is, on each
        // creation.
        SpUtil.getInstance().put("FIST_INTO_MAINACTIVITY", true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.exit");
        registerReceiver(exitReceiver, filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.log("main", "==onRestoreInstanceState===" + (savedInstanceState == null));

        if (savedInstanceState != null) {
            restoredFromState = true;
            // A bundle without the key restores the bookshelf, position 0.
            int position = savedInstanceState.getInt("TAB_INDEX_DEFAULT", 0);
            selectTab(position);
            viewPager.scrollToPosition(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TAB_INDEX_DEFAULT", currentTab);
    }

    private void initTitleLayout() {
        // Stores the current time on each creation of the title layout.
        SpUtil.getInstance().put("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
        titleLayout = (MainTitleLayout) findViewById(R.id.nva_main_title_layout);
        titleLayout.setOnFunListener(new MainTitleLayout.OnFunListener() {
            @Override
            public void toBookShelf() {
                viewPager.scrollToPosition(0);
            }

            @Override
            public void toBookCity() {
                viewPager.scrollToPosition(1);
            }

            @Override
            public void onMore() {
                showMoreMenu();
            }
        });
        loadSearchText();
    }

    private void initViewPager() {
        viewPager = (OwnRecyclerView) findViewById(R.id.nva_main_vp);
        // A horizontal LinearLayoutManager whose canScrollHorizontally always returns true.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        };
        viewPager.setLayoutManager(layoutManager);
        viewPager.setFlingFactor(0.1f);
        viewPager.setTriggerOffset(0.1f);
        viewPager.setHasFixedSize(true);

        adapter = new BookShelfAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.log("selectTitleTab", newState + "<><>" + viewPager.getCurrentPosition());
                // The tab is updated only when scrolling comes to rest, using the pager's settled
                // position, so swipes also move the title highlight.
                if (newState == OwnRecyclerView.SCROLL_STATE_IDLE) {
                    selectTab(viewPager.getCurrentPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void selectTab(int position) {
        LogUtil.log("selectTitleTab", "==" + position);
        this.currentTab = position;
        // Positions other than 0 and 1 update currentTab but leave the title untouched.
        if (position == 0) {
            titleLayout.selectBookShelf();
        } else if (position == 1) {
            titleLayout.selectBookCity();
        }
    }

    private void loadSearchText() {
        // Each call spends one attempt before sending. Retries come only from the callbacks, and
        // each checks the remaining count again.
        if (searchRetryCount >= 0) {
            searchRetryCount--;
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUrl(ApiUrl.getHotSearch()).send(new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONArray dt = jsonObject.optJSONArray("dt");
                    // A missing or empty "dt" array leaves the current hint unchanged and does not
                    // retry.
                    if (dt != null && dt.length() != 0) {
                        List<String> values = new ArrayList<String>();
                        for (int i = 0; i < dt.length(); i++) {
                            JSONObject item = dt.optJSONObject(i);
                            // Collects each item's "bn" string; only the first one becomes the
                            // search hint.
                            values.add(item.optString("bn"));
                        }
                        if (values.size() == 0) {
                            if (searchRetryCount >= 0) {
                                loadSearchText();
                            } else {
                                titleLayout.setSearchTextView(null);
                            }
                        } else {
                            titleLayout.setSearchTextView(values.get(0));
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (searchRetryCount >= 0) {
                        loadSearchText();
                    } else {
                        titleLayout.setSearchTextView(null);
                    }
                    // runOnUiThread puts the toast on the main thread, whichever thread delivers
                    // the failure.
                    if (showNetworkError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = getString(R.string.not_network_excption);
                                Toast toast = Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                        // Cleared after the first failure, so later retries or failures in this
                        // instance show no toast.
                        showNetworkError = false;
                    }
                }
            });
        }
    }

    private void showMoreMenu() {
        // Style change re-renders the adapter, batch delete goes to the adapter, and shelf sync
        // runs only with a network; otherwise it shows an error toast.
        BookShelfMorePopupWindow moreWindow = new BookShelfMorePopupWindow(this, new BookShelfMorePopupWindow.OnClickEventListener() {
            @Override
            public void onChangeStyle(boolean list) {
                adapter.refresh();
            }

            @Override
            public void onBatchDelete() {
                adapter.batchDelete();
            }

            @Override
            public void onSyncBookShelf() {
                if (!NetworkChecker.isNetworkAvailable("MainActivity")) {
                    ToastUtil.show(MainActivity.this, R.string.sync_fail_with_network_error);
                } else {
                    adapter.sync();
                }
            }
        });
        moreWindow.show(titleLayout.getMoreView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("main", "==onResume===");
        // Re-renders the shelf each time the activity returns to the foreground.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the guide is showing. On the book city it returns to the shelf.
        // On the shelf the adapter handles it first, returning true when consumed, and otherwise
        // the quit dialog appears. Any other position does nothing.
        if (userGuideLayout != null && userGuideLayout.isShowing()) {
            // ignore
        } else if (viewPager.getCurrentPosition() == 1) {
            viewPager.scrollToPosition(0);
            selectTab(0);
        } else if (viewPager.getCurrentPosition() == 0) {
            if (!adapter.onBackPressed()) {
                showQuitDialog();
            }
        }
    }

    private void showQuitDialog() {
        CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(this);
        mCustomAlertDialog.setTitle(R.string.quit_title);
        mCustomAlertDialog.setContent(R.string.quit_tip);
        mCustomAlertDialog.setLeftBtnText(R.string.label_quit_confirm);
        mCustomAlertDialog.setRightBtnlText(R.string.label_quit_cancel);
        mCustomAlertDialog.setOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onLeftBtnClick() {
                // Quitting ends the whole process, not just this activity: it finishes, kills its
                // own pid, then calls System.exit.
                finish();
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        });
        mCustomAlertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("main", "==onDestroy===");
        unregisterReceiver(bookCityReceiver);
        unregisterReceiver(exitReceiver);
        // Unregisters only when registerNetworkReceiver registered it, matching the condition in
        // which it was added.
        if (networkReceiverRegistered && networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Closes this activity when an "action.exit" broadcast arrives, as registered in
     * registerExitReceiver.
     */
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
