/*
 * Hosts the reading screen for one book at a time. It reads the book id, name, cover URL, author
 * and chapter index from the launching intent into static fields, wraps a KJViewer in a
 * ReaderViewFrame, and fetches chapters through an anonymous ChapterLoader whose callbacks open
 * each loaded chapter in the viewer. CatalogueManager delivers the chapter list, which is used for
 * titles, progress clamping and feedback text. Lifecycle callbacks save the reading position and
 * run the file watcher, the auto-play timer and read-aloud pausing, and onDestroy releases the
 * view and syncs settings and cloud data. Leaving goes through exitReader, which either saves
 * shelf progress or asks through the exit dialog whether to keep the book.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.base.R;
import com.base.stats.ReadTimeStats;
import com.free.hot.kernel.book.BookCache;
import com.free.hot.kernel.book.BookLocation;
import com.free.hot.kernel.book.doc.kot.KotParser;
import com.free.hot.kernel.book.doc.model.NetBookModel;
import com.free.hot.kernel.viewer.Book;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.KotDocument;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidTextDocumentRender;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.common.FinishCallback;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.net.sync.CloudSyncHelper;
import com.free.hot.os.android.net.sync.SyncState;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.zh.base.util.DeviceUtils;
import com.free.hot.os.android.ui.main.support.ReaderSettingDao;
import com.free.hot.os.android.ui.uicontrols.CaptionBar2;
import com.free.hot.os.android.ui.uicontrols.Toaster;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.os.android.util.AppLog;
import com.free.hot.os.android.util.Checks;
import com.free.hot.os.android.util.IntentHelper;
import com.free.hot.os.android.util.ReaderState;
import com.free.hot.os.android.vicereading.ReadingHelper;
import com.zalratec.app.ui.AutoPlayDialog;
import com.zalratec.app.catalogue.BookCatalogueActivity;
import com.zalratec.app.catalogue.CatalogueManager;
import com.zalratec.app.download.AdChecker;
import com.zalratec.app.download.ChapterLoader;
import com.zalratec.app.download.DownloadDialog;
import com.zalratec.app.download.LoadingDialogHelper;
import com.zalratec.app.download.ReaderAdConfig;
import com.zalratec.app.download.ReaderSettings;
import com.zalratec.app.progress.DownloadProgressListener;
import com.zalratec.app.progress.DownloadProgressManager;
import com.zh.base.BaseApplication;
import com.zh.base.dialog.DialogEvents;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.ExitDialogBuilder;
import com.zh.base.event.BackFromReaderEvent;
import com.zh.base.manager.FileWatcher;
import com.zh.base.manager.ReadHistoryManager;
import com.zh.base.manager.ShareManager;
import com.zh.base.module.BookEntry;
import com.zh.base.module.BookmarkTO;
import com.zh.base.readermodule.ReaderPaths;
import com.zh.base.readermodule.shelf.BookshelfManager;
import com.zh.base.readermodule.data.BookmarkStore;
import com.zh.base.readermodule.data.ChapterTitleCache;
import com.zh.base.readermodule.data.ReaderFileUtils;
import com.zh.base.util.Logger;
import com.zh.base.util.NetworkChecker;
import com.zh.base.manager.ScreenManager;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.StringUtils;
import com.zh.base.util.ToastUtil;
import com.zh.base.util.ValuePair;
import com.zh.base.util.Triple;
import com.zh.source.special.chapter.BookTypeChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class KingReaderApp extends Activity {
	/**
	 * Static handler whose only use is delaying the download dialog by 200 ms; being static, it is
	 * shared by every instance of the activity.
	 */
	private static Handler uiHandler = new Handler();

	private ReaderViewFrame readerView;

	// 用户是否点击了back
	private boolean backKeyPressed = false;
	private boolean exitInProgress = false;

	private DialogEvents exitDialog;

	private boolean activityResultReceived = false;

	private boolean shelfSyncEnabled = true;

	/**
	 * Copied into SyncState.syncEnabled during releaseResources; the cancel paths of the network
	 * and add-to-shelf dialogs reset it to false.
	 */
	private boolean netDialogShown = false;

	/**
	 * True from construction until the first onResume, and again after each onStop; exitReader
	 * shows the exit dialog only while this is false and otherwise leaves directly.
	 */
	private boolean isStopped = true;

	/**
	 * Set in every onStart and passed with the book id to ReadTimeStats.record when leaving, so
	 * the recorded span starts at the most recent onStart.
	 */
	private long startTime = 0;

	/**
	 * These book fields are static so that the static ReaderHandler and the ChapterLoader subclass
	 * can read them; each parseIntent or catalogue result overwrites them, so they always hold the
	 * values of the latest book opened by any instance.
	 */
	private static long bookId;
	private static String bookName;
	private static String bookIconUrl;
	private static String author;
	private static int chapterIndex;// 当前看的书籍的章节index
	/**
	 * Last title found by getCurrentChapterTitle; it is also written into history and bookmarks
	 * and returned as the loader's chapter name.
	 */
	private String chapterTitle;
	/**
	 * Chapter index whose title chapterTitle holds; 0 means nothing is cached, which is why the
	 * cache check requires a value above 0.
	 */
	private int cachedChapterIndex;
	/**
	 * Filled during releaseResources for KOT documents and read by the sync and dialog-cancel
	 * paths; null before that.
	 */
	private Book book;

	/**
	 * Copy of the catalogue for the current book, null until CatalogueManager delivers it; entry i
	 * holds the title of chapter i + 1, as the loader's chapter indices start at 1.
	 */
	private ArrayList<BookEntry> chapters;
	//章节下载
	private ChapterLoader readerController;
	private LoadingDialogHelper loadingView;

	private FileWatcher fileWatcher;

	/**
	 * Bundle key under which onSaveInstanceState stores the KOT document path, read back in
	 * onCreate when restoring.
	 */
	private final String bundleKeyPath = "fullpath";
	/**
	 * The literals below only apply until loadReaderSettings overwrites them from ReaderAdConfig.
	 * Delays are in milliseconds, and autoPlaySpeed acts as characters per second in
	 * computeAutoPlayDelay's formula.
	 */
	private boolean adEnabled = false;
	private int previewChapters = 0;
	private int autoPlaySpeed = 15;
	private int defaultAutoPlayDelay = 5 * 1000;
	private int eofExtraDelay = 2 * 1000;
	/**
	 * Result of the last ad-height check in updateEmptyViewAd; computeAutoPlayDelay adds
	 * eofExtraDelay on the last page only when this is true.
	 */
	private boolean showBottomAd = false;

	/**
	 * The weak reference keeps a queued message from holding on to the activity. Message 1, posted
	 * by reopenCurrentChapter, reopens the static bookId and chapterIndex in the viewer without
	 * forcing, and does nothing once the activity has been collected. releaseResources drops any
	 * queued messages.
	 */
	static class ReaderHandler extends Handler {
		WeakReference<KingReaderApp> appRef;

		public ReaderHandler(KingReaderApp app) {
			appRef = new WeakReference<KingReaderApp>(app);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				KingReaderApp app = appRef.get();
				if (app != null) {
					Logger.log("KingReaderApp==handleMessage==1=");
					app.readerView.getKJViewer().openFile(bookId, chapterIndex, false);
				}
			}
			}
		}
	}

	private ReaderHandler handler;

	/**
	 * The HEADSET_PLUG broadcast carries state 0 when a headset is unplugged and 1 when it is
	 * plugged in; unplugging pauses read-aloud and plugging resumes it. Intents without the extra,
	 * or with another value, are ignored.
	 */
	public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent != null) && (intent.hasExtra("state"))) {
				if (intent.getIntExtra("state", 0) == 0) {
					setReadingPaused(true);
				} else if (intent.getIntExtra("state", 0) == 1) {
					setReadingPaused(false);
				}
			}
		}
	};
	/**
	 * Pauses read-aloud while the phone rings and resumes it when the line goes idle. Off-hook
	 * changes nothing, so a call answered after ringing stays paused until the call ends.
	 */
	public BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ((action != null) && (action.equals("android.intent.action.PHONE_STATE"))) {
					handleCallState(context, intent);
				}
			}
		}

		// The state is read from TelephonyManager rather than from the intent's extras; without a
		// telephony service, reading is left as it is.
		public void handleCallState(Context context, Intent intent) {
			if (intent != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:
						KingReaderApp.this.setReadingPaused(false);
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						KingReaderApp.this.setReadingPaused(true);
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Auto-play is switched off whenever the reader is reached through a new intent, as in
		// onCreate, so the user has to turn it on again.
		ReaderSettings.disableAutoplay();
		AppLog.debug("flglog", "onNewIntent   " + System.currentTimeMillis());
		try {
			String action = intent.getAction();
			Logger.log("KingReaderApp==onNewIntent=");
			// Only ACTION_VIEW switches books. parseIntent must run first because
			// initReaderController and loadCatalogueIfNeeded read the static fields it sets. Any
			// exception below is printed and swallowed.
			if (Intent.ACTION_VIEW.equals(action)) {
				parseIntent(intent);
				// The chapter loader and the catalogue follow the new book too.
				chapters = null;
				initReaderController();
				loadCatalogueIfNeeded();
				Logger.log("KingReaderApp==openBookPath=");
				// In addition to the load that initReaderController starts, the viewer is told to
				// open the new chapter at once, without forcing.
				readerView.getKJViewer().openFile(bookId, chapterIndex, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReaderSettings.disableAutoplay();
		// 注册目录表刷新观察者
		CatalogueManager.getInstance().addListener(catalogueListener);

		// Without the status bar, the window is laid out over the whole screen, including the area
		// the bar would take.
		if (KJApplicationInfo.setting != null) {
			if (!KJApplicationInfo.setting.appSetting.statusBarShown) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
		// The handler must exist before ReaderViewFrame is built, because the frame receives it.
		handler = new ReaderHandler(this);
		String openBookPath = null;
		AppLog.debug("flglog", "当前时间8:   " + System.currentTimeMillis());
		// A non-null bundle means the activity is being restored. The app-wide service,
		// configuration, history and cloud state are reloaded, and the saved login is used again
		// when the API has no user id. The saved KOT path then takes priority over the intent.
		if (savedInstanceState != null) {
			KJApplicationInfo.startService(this);
			KJApplicationInfo.loadConfig(this);
			KJApplicationInfo.loadHistory(this);

			NBSLoginInfo loginInfo = ReaderSettingDao.getInstance().getLoginInfo();
			if (loginInfo != null)
				KJApplicationInfo.loadCloud(this, loginInfo.userName);
			if ((StringUtils.isEmpty(KJApplicationInfo.nbsApi.getUserId())) && (loginInfo != null)) {
				KJApplicationInfo.nbsApi.login(loginInfo);
			}
			if (savedInstanceState.containsKey(bundleKeyPath))
				openBookPath = savedInstanceState.getString(bundleKeyPath);
		}

		KJApplicationInfo.initActivityEnv(this, 0);
		KJApplicationInfo.kingreaderApp = KingReaderApp.this;

		if (StringUtils.isEmpty(openBookPath)) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				openBookPath = intent.getExtras().getString(Intent.ACTION_VIEW);
				if (openBookPath != null) {
					openBookPath = Uri.decode(openBookPath);
					// If URL-decoding produced code point 65533, the undecoded extra is used
					// instead.
					if (openBookPath.indexOf(65533) != -1)
						openBookPath = intent.getExtras().getString(Intent.ACTION_VIEW);
					if (openBookPath.startsWith("file:/")) {
						openBookPath = openBookPath.substring(7);
					}
				}
			}
		}
		// This first call uses whatever static bookId the class already holds. parseIntent below
		// loads the settings again once readerView exists and the new id is known.
		loadReaderSettings();
		AppLog.debug("flglog", "当前时间9:   " + System.currentTimeMillis());
		AppLog.debug("flglog", "openBookPath:   " + openBookPath);
		readerView = new ReaderViewFrame(this, handler, openBookPath);
		readerView.setId(R.string.app_name);
		readerView.setCaptionInfo(bookName, bookId);
		readerView.setBackgroundColor(Color.WHITE);
		readerView.setDrawingCacheBackgroundColor(Color.WHITE);
		// Links the reload view shown by onLoadError back to the loader, so tapping reload retries
		// the chapter fetch.
		readerView.setReloadListener(new ReaderViewFrame.ReloadListener() {

			@Override
			public void onReload() {
				readerController.reload();
			}
		});
		// The caption bar asks for this text each time, so it follows isBookmarked for the current
		// chapter and position.
		readerView.setBookmarkStatusLinistener(new CaptionBar2.BookmarkStatusProvider() {
			@Override
			public String getStatusText() {
				return isBookmarked() ? "已添加" : "添加书签";
			}
		});
		readerView.setHasAddedBookmark(new AndroidTextDocumentRender.OnFunListener() {
			@Override
			public boolean hasAddedBookmark() {
				return isBookmarked();
			}
		});
		setContentView(readerView);
		setupReaderListeners();
		// Order matters here. parseIntent sets the static book fields and reloads the ad settings;
		// initReaderController builds the loader from those fields (finishing the activity on a
		// negative chapter index) and starts loading; then the catalogue is requested.
		parseIntent(getIntent());
		initReaderController();
		loadCatalogueIfNeeded();
		initEmptyView();
		ActivityStack.getInstance().add(this);
		// Unlike handleBack, the on-screen back button always exits, after hiding the bars if they
		// are shown.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((readerView != null) && (readerView.isBottomBarShown())) {
					readerView.setBarsShown(false);
				}
				Logger.log("KingReaderApp=onBack=4=");
				exitReader();
			}

		});
		// Each receiver registered here is unregistered in onDestroy.
		registerHeadsetReceiver();
		registerPhoneReceiver();
		registerExitReceiver();

		// This registers with the org.simple EventBus, while exitReader posts BackFromReaderEvent
		// on the separate greenrobot EventBus.
		EventBus.getDefault().register(this);
		startFileWatcher();
		initExitDialog();
	}

	/**
	 * Reads the per-book ad flags and the auto-play triple, casting its three values to Integer as
	 * speed, default delay and end-of-book extra delay. A speed of 0 or below falls back to 15, so
	 * computeAutoPlayDelay divides by a positive number until the user picks another speed.
	 */
	private void loadReaderSettings() {
		adEnabled = ReaderAdConfig.isBottomAdShown(bookId);
		previewChapters = ReaderAdConfig.getFullScreenBaseLine(bookId);

		Triple speedConfig = ReaderAdConfig.getAutoplaySpeed();
		autoPlaySpeed = (Integer) speedConfig.first;
		defaultAutoPlayDelay = (Integer) speedConfig.second;
		eofExtraDelay = (Integer) speedConfig.third;

		if (autoPlaySpeed <= 0) {
			autoPlaySpeed = 15;
		}
	}

	/**
	 * Builds the exit dialog. onLeave stores the position as unshelved, records the read time and
	 * finishes. onAddToShelf saves to the shelf and records the time only when connected,
	 * otherwise it shows a toast, and it finishes in either case. Both send the exit broadcast
	 * first, which this activity's own exitReceiver also answers with finish().
	 */
	private void initExitDialog() {
		ExitDialogBuilder dialog = (ExitDialogBuilder) DialogFactory.create(1);
		dialog.attach(KingReaderApp.this);
		exitDialog = dialog.build();

		exitDialog.setExitListener(new DialogEvents.ExitListener() {

			@Override
			public void onLeave() {
				sendExitBroadcast();
				Logger.log("KingReaderApp=onBack=3=8=");
				if (readerController != null)
					readerController.updateUnAddedPosition(getTxtPosition());
				Logger.log("KingReaderApp=onBack=3=9=");
				ReadTimeStats.record(bookId, startTime);
				finish();
			}

			@Override
			public void onAddToShelf() {
				sendExitBroadcast();
				if (NetworkChecker.isConnected()) {

					if (readerController != null) {
						readerController.saveToShelf(getTxtPosition(), true);
					}
					ReadTimeStats.record(bookId, startTime);
				} else {
					ToastUtil.show(KingReaderApp.this, R.string.nv_toast_add_bookshelf_failed_network);
				}
				finish();
			}
		});
	}

	private void startFileWatcher() {
		// A watcher is created only when none is running, so the calls from onCreate and onResume
		// do not stack watchers. A reported file that exists is shared under the current book
		// name.
		if ((fileWatcher == null)) {
			fileWatcher = FileWatcher.create(this);
			fileWatcher.setListener(new FileWatcher.OnFileListener() {

				@Override
				public void onFileCreated(String name) {
					File file = new File(name);
					if (file.exists()) {
						ShareManager.share(KingReaderApp.this, bookName, Uri.fromFile(file));
					}
				}
			});
			fileWatcher.start();
		}
	}

	/**
	 * Stops and drops the watcher, so the next startFileWatcher builds a fresh one; onStop and
	 * onDestroy both call this.
	 */
	private void stopFileWatcher() {
		if (fileWatcher != null) {
			fileWatcher.stop();
			fileWatcher = null;
		}
	}

	private void registerHeadsetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, filter);
	}

	/**
	 * Nulling the field turns a second call into a no-op; Android throws IllegalArgumentException
	 * when a receiver that is not registered is unregistered.
	 */
	public void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}

	private void registerPhoneReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		// The highest priority puts this receiver first among ordered-broadcast receivers for the
		// phone-state action.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(phoneStateReceiver, filter);
	}

	public void unregisterPhoneReceiver() {
		if (phoneStateReceiver != null) {
			unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
	}

	/**
	 * Only KOT documents save their path, which onCreate reads back. The viewer's settingDao is
	 * pointed at the current singleton before the position and settings are saved. Exceptions are
	 * printed and swallowed.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		try {
			KJViewer viewer = readerView.getKJViewer();
			if (viewer.isFormat("KOT"))
				outState.putString(bundleKeyPath, (String) viewer.doc.getPath());
			if (viewer.settingDao != ReaderSettingDao.getInstance())
				viewer.settingDao = ReaderSettingDao.getInstance();
			viewer.saveReadPos(true);
			viewer.saveSetting();
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the auto-play timer cancelled in onPause, with the delay recomputed for the
		// current page.
		scheduleAutoPlay();
		UserAnalyticsService.beginAnalyseUser(this);
		AndroidKJViewer viewer = readerView.getKJViewer();
		if ((viewer instanceof AndroidKJViewer)) {
			viewer.onResume(false);
		}
		// Restarts the watcher stopped in onStop; clearing isStopped afterwards lets exitReader
		// show the exit dialog again.
		startFileWatcher();
		isStopped = false;
	}

	/**
	 * The timer is cancelled first so auto-play never turns a page in the background. The position
	 * is saved through the current settingDao, cloud history is synced in the direction given by
	 * toCloud false, and the read-aloud bar is told to pause only when the helper is active. Both
	 * Exception and Error are caught, so pause always reaches its end.
	 */
	public void onPause() {
		super.onPause();
		cancelAutoPlay();
		try {
			UserAnalyticsService.endAnalyseUser(this);
			if (readerView != null) {
				KJViewer viewer = readerView.getKJViewer();
				if (viewer.settingDao != ReaderSettingDao.getInstance())
					viewer.settingDao = ReaderSettingDao.getInstance();
				viewer.saveReadPos(true);
				syncCloudHistory(viewer, false);
				if ((viewer.mReadingHelper != null) && (viewer.mReadingHelper.isActive()))
					readerView.getReadSetBar().onViewerPause();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * The viewer is stopped and the watcher released; isStopped then makes exitReader skip the
	 * exit dialog.
	 */
	protected void onStop() {
		super.onStop();
		AndroidKJViewer viewer = readerView.getKJViewer();
		if ((viewer instanceof AndroidKJViewer)) {
			viewer.onStop();
		}
		stopFileWatcher();
		isStopped = true;
	}

	/**
	 * Teardown order: the download listener is removed, any loading dialog is closed and a showing
	 * exit dialog dismissed, then releaseResources saves and syncs, and finally the receivers, the
	 * catalogue listener, the event bus, the activity-stack entry and the watcher are released.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info("RESOURCE", "KingreaderApp--------------------------onDestroy");
		Logger.log("KingReaderApp=onDestroy=0=");
		DownloadProgressManager.getInstance().removeListener(readListener);
		Logger.log("KingReaderApp=onDestroy=1=");
		if (readerView != null) {
			AndroidKJViewer viewer = readerView.getKJViewer();
			Logger.log("KingReaderApp=onDestroy=2=");
			if ((viewer != null) && (viewer.kjViewerCallback != null)) {
				Logger.log("KingReaderApp=onDestroy=3=");
				LoadingDialog dialog = viewer.kjViewerCallback.getLoadingDialog();
				Logger.log("KingReaderApp=onDestroy=4=");
				if ((dialog != null) && (dialog.isLoading()))
					dialog.close();
			}
			Logger.log("KingReaderApp=onDestroy=5=");
		}

		Logger.log("KingReaderApp=onDestroy=6=");
		if ((exitDialog != null) && (exitDialog.isShowing())) {
			Logger.log("KingReaderApp=onDestroy=7=");
			exitDialog.dismiss();
			exitDialog = null;
		}
		Logger.log("KingReaderApp=onDestroy=8=");
		releaseResources();
		Logger.log("KingReaderApp=onDestroy=10=");
		unregisterHeadsetReceiver();
		Logger.log("KingReaderApp=onDestroy=11=");
		unregisterPhoneReceiver();
		unregisterExitReceiver();
		CatalogueManager.getInstance().removeListener(catalogueListener);
		Logger.log("KingReaderApp=onDestroy=12=");

		EventBus.getDefault().unregister(this);
		Logger.log("KingReaderApp=onDestroy=13=");
		ActivityStack.getInstance().remove(this);
		Logger.log("KingReaderApp=onDestroy=14=");
		stopFileWatcher();
	}

	public void finish() {
		super.finish();
	}

	private void releaseResources() {
		Logger.log("KingReaderApp=onDestroy=15=0==4=");

		Logger.log("KingReaderApp=onDestroy=15=0==5=");
		super.finish();

		Logger.log("KingReaderApp=onDestroy=15=");
		AppLog.info("RESOURCE", "******KingReaderApp releaseResource");
		// Drops queued reopen messages so that ReaderHandler does not open a file in a viewer that
		// is being released.
		handler.removeCallbacksAndMessages(null);
		Logger.log("KingReaderApp=onDestroy=16=");
		KJViewer viewer = readerView.getKJViewer();
		Logger.log("KingReaderApp=onDestroy=17=");
		if (viewer.settingDao != ReaderSettingDao.getInstance())
			viewer.settingDao = ReaderSettingDao.getInstance();
		Logger.log("KingReaderApp=onDestroy=18=");
		boolean isKOT = viewer.isFormat("KOT");
		Logger.log("KingReaderApp=onDestroy=19=");
		Logger.log("KingReaderApp=onDestroy=20=");
		NetBookModel model = null;
		// KOT documents clear tempOnlineState, take the net book model for syncing and fill book
		// if it is unset. Other formats only record the close for their book key.
		if (isKOT) {
			Logger.log("KingReaderApp=onDestroy=21=");
			KJApplicationInfo.tempOnlineState = false;
			model = getBookModel(viewer);
			Logger.log("KingReaderApp=onDestroy=22=");
			if (this.book == null)
				this.book = loadBook(viewer);
			Logger.log("KingReaderApp=onDestroy=23=");
		} else {
			Logger.log("KingReaderApp=onDestroy=24=");
			Book book = loadBook(viewer);
			Logger.log("KingReaderApp=onDestroy=25=");
			if (Checks.notNull(book)) {
				Logger.log("KingReaderApp=onDestroy=26=");
				DialogHelper.recordClosed(this, book.bookKey);
			}
		}

		Logger.log("KingReaderApp=onDestroy=27=");
		KJApplicationInfo.syncSetting(viewer);
		// Must run before syncNetworkBook, which reads SyncState.syncEnabled to choose between a
		// sync with a callback and a plain sync.
		SyncState.syncEnabled = netDialogShown;
		Logger.log("KingReaderApp=onDestroy=28=");
		if ((isKOT) && (model != null)) {
			Logger.log("KingReaderApp=onDestroy=29=");
			syncNetworkBook(model);
		}

		Logger.log("KingReaderApp=onDestroy=30=");

		// After syncing, the view is released and the global reader state cleared: no book is
		// marked as in reading, the open-failure reason and the app reference are reset, and the
		// reader is flagged as closed.
		readerView.releaseResource();
		Logger.log("KingReaderApp=onDestroy=31=");
		KJApplicationInfo.inReadBookId = -1;
		KJApplicationInfo.openFailedReason = null;
		KJApplicationInfo.kingreaderApp = null;
		ReaderState.get().readerClosed = true;
		Logger.log("KingReaderApp=onDestroy=32=");
		// Removes whichever activity is currently on top of ActivityStack; onDestroy also removes
		// this activity by reference afterwards.
		if (ActivityStack.getInstance().current() != null) {
			Logger.log("KingReaderApp=onDestroy=33=");
			ActivityStack.getInstance().remove(ActivityStack.getInstance().current());
		}
		Logger.log("KingReaderApp=onDestroy=34=");
		applyDisplayMode();
	}

	/**
	 * Screen modes 2 and 3 are passed to DeviceUtils together with its default mode; any other
	 * value, including 1, changes nothing. Exceptions are ignored.
	 */
	private void applyDisplayMode() {
		try {
			Logger.log("KingReaderApp=onDestroy=35=");
			final KJViewer viewer = readerView.getKJViewer();
			Logger.log("KingReaderApp=onDestroy=36=");
			switch (viewer.setting.appSetting.screenMode) {
			case 2:
				DeviceUtils.applyScreenMode(this, viewer.setting.appSetting.screenMode, DeviceUtils.defaultMode);
				break;
			case 3:
				DeviceUtils.applyScreenMode(this, viewer.setting.appSetting.screenMode, DeviceUtils.defaultMode);
				break;
			case 1:
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int curOrientation = getResources().getConfiguration().orientation;
		// Other orientations leave layout and theme untouched.
		if ((curOrientation == Configuration.ORIENTATION_LANDSCAPE) || (curOrientation == Configuration.ORIENTATION_PORTRAIT)) {
			readerView.onConfigurationChanged(newConfig);
			readerView.getKJViewer().fireChangeThemeEvent(null);
		}
	}

	public ReaderViewFrame getReaderView() {
		return readerView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityResultReceived = true;

		// A cancelled result is handled here for every request code but the network settings'
		// (100), including the catalogue (110). Only other results reach super and the reader
		// view below.
		if (resultCode == RESULT_CANCELED && requestCode != 100) {
			boolean currBookmarkStatusChanged;
			if (data != null) {
				currBookmarkStatusChanged = data.getBooleanExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_CHANGED", false);
				Logger.trace("testBm", "RESULT_CANCELED=currBookmarkStatusChanged=" + currBookmarkStatusChanged);
				if (currBookmarkStatusChanged) {

					if (readerView != null) {
						readerView.refreshView();
					}
					// When a bookmark changed, the view is redrawn, progress is saved at the
					// current chapter and position, and the chapter is loaded again through the
					// loader.
					saveProgress(bookId, chapterIndex, getTxtPosition());
					readerController.loadChapterAt(chapterIndex);
				}
			}
		} else if (requestCode == 100) {
			// Back from the network settings: if there is still no network, the dialog is shown
			// again with toShowAddToShelf false, so cancelling it finishes the reader.
			if (!DeviceUtils.isNetworkAvailable(this)) {
				showNetDialog(false);
			}
		} else {
			// A catalogue result overwrites the book fields from its extras, and missing BOOKID or
			// chapter extras become -1. A position of -100, the default when the extra is absent,
			// means there is no position to save. The chosen chapter is then loaded.
			if (requestCode == 110) {
				if (data == null) {
					return;
				}
				Logger.trace("testBm", "RESULT_CANCELED=" + resultCode);
				bookId = data.getLongExtra("BOOKID", -1);
				bookName = data.getStringExtra("BOOKNAME");
				bookIconUrl = data.getStringExtra("BOOK_ICON_URL");
				chapterIndex = data.getIntExtra("CURRBOOK_CHAPTER_INDEX", -1);
				boolean currBookmarkStatusChanged = data.getBooleanExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_CHANGED", false);
				long txtPos = data.getLongExtra("CURRBOOK_CHAPTER_INDEX_TXTPOS", -100);
				if (-100 != txtPos) {
					saveProgress(bookId, chapterIndex, txtPos);
				}

				Logger.trace("testBm", "currBookmarkStatusChanged=" + currBookmarkStatusChanged);

				if (currBookmarkStatusChanged) {
					if (readerView != null) {
						readerView.refreshView();
					}
				}

				readerController.loadChapterAt(chapterIndex);
			}
			// Non-cancelled results reach super and the reader view only here; a catalogue result
			// with null data returns before this point.
			super.onActivityResult(requestCode, resultCode, data);
			readerView.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Finishes on any BROADCAST_RECEIVER_EXIT_READER broadcast, including the ones this activity
	 * sends itself.
	 */
	BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("key", "onKeyDown==1=" + (keyCode == KeyEvent.KEYCODE_BACK));
		// Menu and back are consumed on key down, which only sets the flag; onKeyUp acts on them.
		// Other keys go to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK: {
			backKeyPressed = true;
			Log.i("key", "onKeyDown==2=");
			break;
		}
		default:
			Log.i("key", "onKeyDown==3=keyBackPressed=" + backKeyPressed);
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			Log.i("key", "onKeyUp==1=keyBackPressed=" + backKeyPressed + "  " + keyCode);
			// The flag must come from a matching key down in this activity, so a key up whose key
			// down went elsewhere falls through to super. Menu toggles full screen when a viewer
			// with settings exists, otherwise it also falls through. Exceptions fall through as
			// well.
			if (backKeyPressed) {
				backKeyPressed = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					AndroidKJViewer viewer = null;
					try {
						if (Checks.notNull(readerView))
							viewer = readerView.viewer;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if ((null != viewer) && (null != viewer.setting)) {
						viewer.setFullScreen(!viewer.setting.isFullScreen());
						return true;
					}
					break;
				case KeyEvent.KEYCODE_BACK:
					Logger.log("KingReaderApp=onBack=2=");
					onBackKey();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Posts message 1, which ReaderHandler turns into a non-forced reopen of the current chapter
	 * on the handler's thread.
	 */
	public void reopenCurrentChapter() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1));
		}
	}

	private void showNetDialog(final boolean toShowAddToShelf) {
		DialogHelper.showConfirm(this, 0, R.string.need_to_open_net, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
				// Request code 100 brings the user back to onActivityResult, which checks the
				// network again.
				startActivityForResult(IntentHelper.networkSettings(), 100);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
				// Cancelling decrements SyncState.pendingCount, deletes the cached book whose id
				// is parsed from book's key when book is set, and finishes unless toShowAddToShelf
				// is true.
				netDialogShown = false;
				SyncState.pendingCount -= 1;
				if (book != null) {
					BookCache.delete(BookLocation.parse(book.bookKey).id);
				}
				if (!toShowAddToShelf)
					finish();
			}
		});
	}

	private void onBackKey() {
		handleBack();
	}

	/**
	 * With no network, confirming switches to the network dialog with the same flag. With a
	 * network it shows a success toast, then calls the callback when toShowAddToShelf is true and
	 * finishes otherwise. Cancelling mirrors the network-dialog cancel, but deletes the cache on a
	 * new thread.
	 */
	public void showAddToShelfDialog(final FinishCallback callback, final boolean toShowAddToShelf) {
		String message1 = this.getString(R.string.dlg_add_to_shelf_info1);
		String message2 = this.getString(R.string.dlg_add_to_shelf_info);
		DialogHelper.showAddToShelf(this, (toShowAddToShelf) ? message2 : message1, new DialogHelper.ConfirmListener() {
			@Override
			public void onConfirm() {
				if (!DeviceUtils.isNetworkAvailable(KingReaderApp.this)) {
					showNetDialog(toShowAddToShelf);
					return;
				}
				Toaster.show(KingReaderApp.this.getApplicationContext(), R.string.collect_to_shelf_success);
				if (toShowAddToShelf) {
					if (callback != null) {
						callback.onFinished(null);
					}
				} else {
					finish();
				}
			}

			@Override
			public void onCancel() {
				netDialogShown = false;
				SyncState.pendingCount -= 1;
				if (book != null) {
					new Thread() {

						@Override
						public void run() {
							BookCache.delete(BookLocation.parse(book.bookKey).id);
						}
					}.start();
				}
				if (!toShowAddToShelf) {
					finish();
				}
			}
		});
	}

	/**
	 * Only KOT books that are already in cloud history are synced; toCloud sets the direction
	 * passed to CloudSyncHelper.
	 */
	private void syncCloudHistory(KJViewer viewer, boolean toCloud) {
		if (viewer.isFormat("KOT")) {
			Book book = loadBook(viewer);
			if (KJApplicationInfo.cloudHistory.find(book) != null)
				CloudSyncHelper.sync(book, getBookModel(viewer), getApplication(), toCloud);
		}
	}

	private void syncNetworkBook(NetBookModel model) {
		// When syncing with a callback, a result equal to "1" refreshes the shelf page if one is
		// set.
		if ((shelfSyncEnabled) || (SyncState.syncEnabled)) {
			boolean needAsyncCover = KJApplicationInfo.nbsApi.needAsyncCover();
			if (SyncState.syncEnabled) {
				FinishCallback callback = new FinishCallback() {
					@Override
					public void onFinished(Object result) {
						if ("1".equals(result))
							if (KJApplicationInfo.nbookShelfPage != null)
								KJApplicationInfo.nbookShelfPage.refresh();
					}
				};
				CloudSyncHelper.syncWithCallback(book, model, this.getApplication(), needAsyncCover, callback);
			} else {
				CloudSyncHelper.sync(book, model, this.getApplication(), needAsyncCover);
			}
		}
	}

	/**
	 * Precondition: the viewer holds a KOT document; both callers check isFormat("KOT") first, and
	 * any other document would fail the casts with ClassCastException.
	 */
	private NetBookModel getBookModel(KJViewer viewer) {
		KotParser parser = (KotParser) ((KotDocument) viewer.doc).getParser();
		return parser.getBookModel();
	}

	/**
	 * Returns null when there is no document or its path is empty; otherwise a Book is built from
	 * the path with the document's type and initialised.
	 */
	private Book loadBook(KJViewer viewer) {
		if (viewer.doc == null)
			return null;
		String path = (String) viewer.doc.getPath();
		if (Checks.isEmpty(path)) {
			return null;
		}
		Book book = new Book(path);
		book.docType = viewer.doc.getDocType();
		book.init();
		return book;
	}

	@Override
	public boolean onSearchRequested() {
		this.readerView.showSearch();
		return true;
	}

	/**
	 * Acts only while a read-aloud helper exists and is active. The isPaused checks make repeated
	 * pause or resume calls no-ops, so the bar's pause state changes once per transition.
	 */
	private void setReadingPaused(boolean paused) {
		if ((readerView == null) || (readerView.viewer == null) || (readerView.viewer.mReadingHelper == null) || (!readerView.viewer.mReadingHelper.isActive())) {
			return;
		}
		ReadingHelper helper = readerView.viewer.mReadingHelper;
		if (paused) {
			if (!helper.isPaused()) {
				helper.pause();
				readerView.getReadSetBar().setPauseState(true);
			}
		} else if (helper.isPaused()) {
			helper.resume();
			readerView.getReadSetBar().setPauseState(false);
		}
	}

	private void initEmptyView() {
	}

	private void setupReaderListeners() {
		readerView.setOnFunListener(new ReaderViewFrame.FunListener() {

			@Override
			public void onPrevChapter() {
				StatisticsManager.getInstance().onReaderEvent("上一章");
				if (readerController != null)
					readerController.previousChapter(false);
			}

			@Override
			public void onNextChapter() {
				StatisticsManager.getInstance().onReaderEvent("下一章");
				if (readerController != null)
					readerController.nextChapter();
			}

			@Override
			public void onSeekChapter(final int chapter) {
				StatisticsManager.getInstance().onReaderEvent("滑动到章节");
				if (readerController != null)
					readerController.loadChapterAt(chapter);
			}

			@Override
			public void onFeedback() {
				StatisticsManager.getInstance().onReaderEvent("意见反馈");
				Intent intent = new Intent();
				// The loader's chapter index starts at 1, so index - 1 selects the matching
				// catalogue entry in buildFeedbackContent.
				int chapterIndex = readerController.getChapterIndex();
				intent.setClassName(KingReaderApp.this, "com.free.hot.novel.newversion.activity.FeedbackActivity");
				intent.putExtra("from_activity", "reader");
				intent.putExtra("book_id", bookId);
				intent.putExtra("chapter_index", chapterIndex);
				intent.putExtra("feedback_content", buildFeedbackContent(chapterIndex - 1));
				startActivity(intent);
			}

			@Override
			public void onBookDetail() {
				StatisticsManager.getInstance().onReaderEvent("图书详情");
				Intent intent = new Intent();
				intent.setClassName(KingReaderApp.this, "com.free.hot.novel.newversion.activity.BookDetailActivity");
				intent.putExtra("bookid", bookId);
				startActivity(intent);
			}

			@Override
			public void onShare() {
				StatisticsManager.getInstance().onReaderEvent("分享");
				StatisticsManager.getInstance().onShareBook("图书" + bookName);
				ShareManager.share(KingReaderApp.this, bookName, null);
			}

			@Override
			public void onComment() {
				StatisticsManager.getInstance().onReaderEvent("评论");
				Intent intent = new Intent();
				intent.setClassName(KingReaderApp.this, "com.free.hot.novel.newversion.activity.BookCommentActivity");
				intent.putExtra("bookId", bookId + "");
				startActivity(intent);
			}

			@Override
			public void onAddBookmark() {
				StatisticsManager.getInstance().onReaderEvent("添加书签");
				addBookmark();
			}

			@Override
			public void onAutoPlay() {
				// When auto-play is on, the menu turns it off and cancels the timer. Otherwise the
				// dialog lets the user pick a speed, which only updates the field used at the next
				// delay computation, and the footer turns auto-play on and schedules the first
				// page turn.
				if (ReaderSettings.isAutoplayEnabled()) {
					ReaderSettings.toggleAutoplay();
					cancelAutoPlay();
					if (readerView != null)
						readerView.refreshCaptionBar();
				} else {
					new AutoPlayDialog(KingReaderApp.this).showAutoPlay(new AutoPlayDialog.AutoPlayListener() {
						@Override
						public void onFooterClick() {
							ReaderSettings.toggleAutoplay();
							scheduleAutoPlay();
							if (readerView != null) {
								readerView.refreshCaptionBar();
							}
						}

						@Override
						public void onSpeedSelected(int autoPlaySpeed) {
							KingReaderApp.this.autoPlaySpeed = autoPlaySpeed;
						}
					});
				}

			}

			@Override
			public void onExit() {
				Logger.log("KingReaderApp=onBack=1=");
				finish();
			}
		});

		readerView.getKJViewer().setOnFunListener(new AndroidKJViewer.OnFunListener() {

			@Override
			public void toCatalogue() {
				// Opens the catalogue with request code 110; its result extras use the same keys
				// that onActivityResult reads back.
				Intent intent = new Intent(KingReaderApp.this, BookCatalogueActivity.class);
				intent.putExtra("BOOKID", bookId);
				intent.putExtra("BOOKNAME", bookName);
				intent.putExtra("BOOK_ICON_URL", bookIconUrl);
				intent.putExtra("CURRBOOK_CHAPTER_INDEX", readerController.getChapterIndex());
				intent.putExtra("CURRBOOK_CHAPTER_INDEX_BOOKMARK_TXTPOS", getTxtPosition());
				startActivityForResult(intent, 110);
				overridePendingTransition(R.anim.ba_right_in, 0);
			}

			@Override
			public void onDownload() {
				if (!DeviceUtils.isNetworkAvailable(KingReaderApp.this)) {
					ToastUtil.showText(KingReaderApp.this, "网络错误，无法批量缓存章节");
					return;
				}
				StatisticsManager.getInstance().onReaderEvent("批量下载");
				// The dialog opens 200 ms later on the static handler, and only when a network is
				// available.
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						new DownloadDialog(KingReaderApp.this, bookId, bookName, readerController.getChapterIndex(), new DownloadDialog.DownloadListener() {
							@Override
							public void onChoiceSelected(long bookid) {
								Logger.debug("ChapterDownloadListener", "ReaderDownloadDialog===bookId=" + bookid);
								if (!BookshelfManager.getInstance().contains(bookid)) {
									ToastUtil.show(KingReaderApp.this, R.string.reader_add_to_bookshelf_tips);
								}
								Logger.debug("ChapterDownloadListener", "ReaderDownloadDialog===bookId=" + bookid);
								// Choosing a download range also saves the book to the shelf at
								// the current position; the tip is shown first when the book was
								// not yet on the shelf.
								readerController.saveToShelf(getTxtPosition(), true);
								ToastUtil.show(KingReaderApp.this, R.string.reader_batch_download_begin);
							}
						});
						// Added each time the dialog opens and removed in onDestroy.
						DownloadProgressManager.getInstance().addListener(readListener);
					}
				}, 200);

			}
		});

		readerView.getKJViewer().setOnPageTouchListener(new KJViewer.OnPageTouchListener() {
			@Override
			public void onPreviousChapter() {
				readerController.previousChapter(true);
			}

			@Override
			public void onNextChapter() {
				readerController.nextChapter();
			}

			@Override
			public String getChapterTitle() {
				String returnChapterTitle = getCurrentChapterTitle();
				Logger.trace("testATDR", "chapterTitle==" + returnChapterTitle);
				return returnChapterTitle;
			}

			@Override
			public void onEmptyViewChanged() {
				updateEmptyViewAd(readerView.getKJViewer().getEmptyViewRect());
			}

			// Every page change updates the ad space and restarts the timer, so each page gets a
			// delay computed from its own length.
			@Override
			public void onPageChanged() {
				updateEmptyViewAd(readerView.getKJViewer().getEmptyViewRect());
				scheduleAutoPlay();
			}

			@Override
			public void onSwitchTheme() {
				readerView.switchTheme();
			}

		});
	}

	/**
	 * Turns the empty area at the end of a chapter into an ad height. rect.first is multiplied by
	 * the screen height minus twice rect.second, then a dimension is subtracted. For example, 0.3
	 * with a 1920-pixel screen and 50 gives 0.3 × 1820 = 546, minus the dimension. Any exception
	 * sets the height to 0.
	 */
	private void updateEmptyViewAd(ValuePair<Float, Integer> rect) {
		if (readerView == null)
			return;
		if (readerView.getKJViewer() == null)
			return;
		if (rect == null)
			return;
		int adHeight = 0;
		try {
			float emptyViewLines = rect.first;
			float readerViewHeight = ScreenManager.getScreenHeight() - rect.second * 2;
			adHeight = (int) (emptyViewLines * readerViewHeight - getResources().getDimension(R.dimen.reader_space_25));
			Logger.trace("testKRA", "showBottomAd==isEof=" + readerView.getKJViewer().isEof() + " emptyViewLines=" + emptyViewLines + "-" + rect.second + "-" + adHeight + " numsOfPage=" + readerView.getKJViewer().getNumsOfPage());
		} catch (Exception e) {
			StatisticsManager.getInstance().onError(e.getLocalizedMessage());
			adHeight = 0;
		}
		// The result also feeds computeAutoPlayDelay's extra delay on the last page.
		showBottomAd = shouldShowAd(adHeight);
		readerView.setHeaderVisible(showBottomAd, adHeight, rect.second);
	}

	private String getCurrentChapterTitle() {
		// Spider books take their title from the loader and bypass the cache and catalogue.
		if (BookTypeChecker.isSpiderBook(bookId)) {
			chapterTitle = readerController.getChapterTitle();
			if ((readerController != null) && (readerView != null)) {
				readerView.setBottomProgress(bookId, readerController.getChapterIndex());
			}
			return chapterTitle;

		}
		if (readerController != null && readerController.isAdPage())
			return getResources().getString(R.string.reader_fullscreen_ad);
		// Lookup order: the title cached for the same chapter, then ChapterTitleCache, then the
		// catalogue entry at index - 1, which is stored back into ChapterTitleCache. For example,
		// chapter 3 reads chapters.get(2). An index outside the list returns the stale
		// chapterTitle.
		if ((cachedChapterIndex > 0) && (cachedChapterIndex == readerController.getChapterIndex()) && (!TextUtils.isEmpty(chapterTitle))) {
			return chapterTitle;
		} else {
			chapterTitle = ChapterTitleCache.get(bookId, readerController.getChapterIndex());
			Logger.trace("testATDR", "returnChapterTitle==" + chapterTitle + " >" + bookId + " >" + readerController.getChapterIndex() + " " + chapterTitle);
			if (!TextUtils.isEmpty(chapterTitle)) {
				return chapterTitle;
			} else {
				if (chapters != null) {
					Logger.trace("testATDR", "returnChapterTitle==== " + chapters.size());

				} else {
					Logger.trace("testATDR", "returnChapterTitle==mList==null== ");
				}
				if ((chapters != null) && (chapters.size() > 0) && (readerController != null)) {
					if (readerView != null)
						readerView.setBottomProgress(bookId, readerController.getChapterIndex());
					int current = readerController.getChapterIndex();
					if (current - 1 < chapters.size() && current - 1 >= 0) {
						cachedChapterIndex = current;
						chapterTitle = chapters.get(current - 1).title;
						ChapterTitleCache.put(bookId, readerController.getChapterIndex(), chapterTitle);
						return chapterTitle;
					}
				}
			}
		}

		return chapterTitle;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start of the reading span that ReadTimeStats.record receives on exit.
		startTime = System.currentTimeMillis();
	}

	private void parseIntent(Intent intent) {
		// Missing extras give -1 for the chapter index and the book id and null for strings; a -1
		// chapter index makes initReaderController finish the activity.
		chapterIndex = intent.getIntExtra("CURRBOOK_CHAPTER_INDEX", -1);
		bookIconUrl = intent.getStringExtra("BOOK_ICON_URL");
		bookId = intent.getLongExtra("BOOKID", -1);
		bookName = intent.getStringExtra("BOOKNAME");
		author = intent.getStringExtra("AUTHOR");
		// During onCreate, readerView is still null here, and the caption and settings are handled
		// by onCreate itself.
		if (readerView != null) {
			readerView.setCaptionInfo(bookName, bookId);
			loadReaderSettings();
		}
	}

	private void initReaderController() {
		// A negative chapter index, including a missing extra, finishes the activity and builds no
		// new loader.
		if (chapterIndex < 0) {
			finish();
		} else {
			Logger.log("initReaderController=2=1=" + bookId + " " + bookName + " " + chapterIndex);
			// The long book id is narrowed to int here, so an id above 2147483647 would wrap.
			readerController = new ChapterLoader(this, (int) bookId, bookName, author, bookIconUrl, chapterIndex, previewChapters) {
				private long loadStartTime;
				long openTime = 0L;

				@Override
				protected void onChapterLoaded(int chapterIndex, String bookPath, boolean forced, boolean silent) {
					Logger.log("KingReaderApp== Loading First Chapter cost: " + (System.currentTimeMillis() - loadStartTime) + "ms");
					long openStartTime = 0;
					if (KingReaderApp.chapterIndex != chapterIndex) {
					}
					// A forced load resets the stored position to 0, on the shelf record or on
					// the unshelved record.
					if (forced) {
						if (BookshelfManager.getInstance().contains(KingReaderApp.bookId)) {
							// 已存在书架
							readerController.updateShelfPosition(0L);
						} else {
							// 未存在书架
							readerController.updateUnAddedPosition(0L);
						}
					}
					KJViewer viewer = readerView.getKJViewer();
					openStartTime = System.currentTimeMillis();
					// A forced open does not schedule auto-play. Normal opens use the supplied
					// whole-book file when present, otherwise the stored chapter file.
					if (forced) {
						viewer.openFile(KingReaderApp.bookId, chapterIndex, true);
					} else if (StringUtils.isEmpty(bookPath)) {
						viewer.openFile(KingReaderApp.bookId, chapterIndex, false);
						scheduleAutoPlay();
					} else {
						viewer.openFile(KingReaderApp.bookId, chapterIndex, bookPath, false);
						scheduleAutoPlay();
					}
					Logger.log("KingReaderApp== Open First Chapter cost: " + (System.currentTimeMillis() - openStartTime) + "ms");
					// A negative index reported by the loader leaves the static chapterIndex
					// unchanged.
					if (chapterIndex >= 0)
						KingReaderApp.chapterIndex = chapterIndex;
					hideLoading();
					// With needSync false, this saves the shelf position in the background only
					// when the book is already on the shelf.
					refreshBookmarkAsync(false);
					if (readerView != null) {
						readerView.setBottomPage(readerController.getChapterIndex());
					}

				}

				@Override
				protected void onLoadStart() {
					// The ValuePair of -1 and 0 gives a negative height (minus the screen height,
					// minus the dimension), which clears the ad space while loading.
					loadStartTime = System.currentTimeMillis();
					showLoading();
					readerView.setReloadViewVisibility(View.GONE);
					readerView.setFooterVisible(hasPreview(), View.GONE);
					updateEmptyViewAd(new ValuePair<Float, Integer>(-1f, 0));
				}

				@Override
				protected void onFirstChapter() {
					Toast.makeText(KingReaderApp.this, R.string.reader_first_chapter_tips, Toast.LENGTH_SHORT).show();
				}

				// When no further chapter exists, history is saved, the end page opens, and
				// progress is stored with the index clamped to the catalogue range, once the
				// catalogue is loaded. The reader then exits.
				@Override
				protected void onChapterUnavailable() {
					ReadHistoryManager.saveHistory(KingReaderApp.bookId, KingReaderApp.bookName, KingReaderApp.bookIconUrl, KingReaderApp.chapterIndex, System.currentTimeMillis(), KingReaderApp.this.chapterTitle, 0, "");
					Intent intent = new Intent();
					intent.setClassName(KingReaderApp.this, "com.free.hot.novel.newversion.activity.ReaderOverPageActivity");
					intent.putExtra("bookId", KingReaderApp.bookId);
					startActivity(intent);
					// Worked clamps: an index of 0 becomes 1, and with 120 catalogue entries an
					// index of 125 becomes 120. While the catalogue is not loaded, getChapterCount
					// returns -1 and no upper clamp applies.
					int currentIndex = readerController.getChapterIndex();
					if (currentIndex <= 0) {
						currentIndex = 1;
					}
					if (getChapterCount() > 0 && currentIndex > getChapterCount()) {
						currentIndex = getChapterCount();
					}
					// The size of the stored text file for that chapter is saved along with the
					// chapter index.
					long size = ReaderFileUtils.getFileSize(ReaderPaths.getInstance().getExistingTxtPath(KingReaderApp.bookId, currentIndex));
					if (BookshelfManager.getInstance().contains(KingReaderApp.bookId)) {
						readerController.addBookShelf(currentIndex, size, true);
					} else {
						readerController.updateUnAddedBookShelf(currentIndex, size);
					}
					sendExitBroadcast();
					finish();
				}

				@Override
				protected int getChapterSum() {
					return getChapterCount();
				}

				@Override
				protected boolean hasCachedChapter() {
					return false;
				}

				@Override
				protected String getChapterName() {
					return KingReaderApp.this.chapterTitle;
				}

				@Override
				protected void onLoadError(int errorCode, String errorMsg) {
					hideLoading();
					readerView.setReloadViewVisibility(View.VISIBLE);
					if (!NetworkChecker.isConnected()) {
						ToastUtil.show(KingReaderApp.this, R.string.reader_loading_network);
					} else {
						ToastUtil.show(KingReaderApp.this, R.string.reader_retry_later);
					}
				}

				@Override
				protected void onBookFinished() {
					// On the book's last chapter the footer shows when the loader reports an ad
					// page.
					hideLoading();
					readerView.setFooterVisible(isAdPage(), View.VISIBLE);
				}

				@Override
				protected long getBegin() {
					return 0;
				}
			};
			readerController.loadChapterAt(chapterIndex);
		}
	}

	private int getChapterCount() {
		// -1 rather than 0 lets callers tell "catalogue not loaded" apart from an empty catalogue.
		return chapters == null ? -1 : chapters.size();
	}

	private void loadCatalogueIfNeeded() {
		// Spider books load no catalogue; their titles come from the loader in
		// getCurrentChapterTitle.
		if (!BookTypeChecker.isSpiderBook(bookId))
			CatalogueManager.getInstance().load(bookId);
	}

	CatalogueManager.CatalogueListener catalogueListener = new CatalogueManager.CatalogueListener() {
		@Override
		public void onCatalogueLoaded(final long bookId, List<BookEntry> catalogue) {
			// Catalogues for other books and null catalogues are ignored. The entries are copied
			// into a new list, so later changes to the delivered list do not affect chapters.
			if ((bookId == KingReaderApp.bookId) && (catalogue != null)) {
				chapters = new ArrayList<BookEntry>();
				chapters.addAll(catalogue);
				if ((readerController != null) && (readerView != null)) {
					readerView.setBottomProgress(KingReaderApp.bookId, readerController.getChapterIndex());
				}
			}
		}
	};

	/**
	 * The first back press only hides the bars when they are shown; the next one exits.
	 */
	public void handleBack() {
		if ((readerView != null) && (readerView.isBottomBarShown())) {
			readerView.setBarsShown(false);
		} else {
			Logger.log("KingReaderApp=onBack=2=");
			exitReader();
		}
	}

	/**
	 * Despite the name, this saves the shelf position on a background thread. needSync true always
	 * saves; false saves only when the book is already on the shelf.
	 */
	private void refreshBookmarkAsync(final boolean needSync) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Logger.log("KingReaderApp=onBack=3=2=");
				if (needSync) {
					Logger.log("KingReaderApp=onBack=3=3=");
					if (readerController != null)
						readerController.saveToShelf(getTxtPosition(), true);
					Logger.log("KingReaderApp=onBack=3=4=");
				} else if (BookshelfManager.getInstance().contains(bookId)) {
					Logger.log("KingReaderApp=onBack=3=5=");
					if (readerController != null)
						readerController.saveToShelf(getTxtPosition(), true);
					Logger.log("KingReaderApp=onBack=3=6=");

				}
				return null;
			}

		}.execute();
	}

	public void exitReader() {
		Logger.log("KingReaderApp=onBack=3=");
		cancelAutoPlay();
		// History is saved on every exit path, before the branches below.
		ReadHistoryManager.saveHistory(bookId, bookName, bookIconUrl, chapterIndex, System.currentTimeMillis(), chapterTitle, 0, "");
		// Spider books store the position as unshelved and leave without a dialog or event.
		if (BookTypeChecker.isSpiderBook(bookId)) {
			if (readerController != null) {
				Logger.trace("reader", "onUserBackPressed=isSpiderBook=" + getTxtPosition());
				readerController.updateUnAddedPosition(getTxtPosition());
			}
			super.onBackPressed();
			return;
		}
		Logger.log("KingReaderApp=onBack=3=0=");
		org.greenrobot.eventbus.EventBus.getDefault().post(new BackFromReaderEvent());
		// Shelved books save their position in the background and leave. Otherwise a showing
		// dialog is dismissed, a visible activity shows the exit dialog, and a stopped one leaves
		// directly.
		if (BookshelfManager.getInstance().contains(bookId)) {
			Logger.log("KingReaderApp=onBack=3=1=");
			sendExitBroadcast();
			refreshBookmarkAsync(true);
			ReadTimeStats.record(bookId, startTime);
			super.onBackPressed();
		} else if (exitDialog.isShowing()) {
			sendExitBroadcast();
			exitDialog.dismiss();
		} else if (!isStopped) {
			exitDialog.show();
		} else {
			sendExitBroadcast();
			super.onBackPressed();
		}
	}

	private long getTxtPosition() {
		// Returns 0 when the view or the viewer is missing, so callers save position 0 in that
		// case.
		return readerView == null ? 0 : (readerView.getKJViewer() == null ? 0 : readerView.getKJViewer().getTxtPos());
	}

	private String buildFeedbackContent(int position) {
		StringBuilder sb = new StringBuilder();
		sb.append("《");
		sb.append(bookName);
		sb.append("》");
		// For book "X" and position 4 with at least five entries, the result is "《X》 - " plus the
		// title of entry 4 and a newline. Out of range, only "《X》" and the newline are returned.
		if (chapters != null && chapters.size() > 0 && position >= 0 && position < chapters.size()) {
			String title = chapters.get(position).title;
			sb.append(" - ");
			sb.append(title);
		}
		sb.append("\n");
		return sb.toString();
	}

	private void showLoading() {
		// The helper is created on first use and reused for every later load.
		if (loadingView == null) {
			loadingView = new LoadingDialogHelper(this);
		}
		loadingView.showLoading();
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.hideLoading();
		}
	}

	/**
	 * Registered when the download dialog opens and removed in onDestroy.
	 */
	private DownloadProgressListener readListener = new DownloadProgressListener() {
		@Override
		public void onStart(long bookId, int chapterIndex) {

		}

		@Override
		public void onPercent(long bookId, int chapterIndex, int percent) {

		}

		@Override
		public void onFinish(long bookId, int chapterIndex, boolean success, int percent, int length) {

		}

		@Override
		public void onProgress(long bookId, int chapterIndex, long spending, long contentLength) {

		}
	};

	public void addBookmark() {
		BookmarkTO bookmark = new BookmarkTO();
		bookmark.bookId = bookId;
		bookmark.bookname = bookName;
		bookmark.chapterIndex = readerController.getChapterIndex();
		bookmark.chapterTitle = chapterTitle;
		bookmark.txtPos = getTxtPosition();
		bookmark.percent = getPercentString();
		bookmark.txt = getBookmarkText();
		bookmark.time = System.currentTimeMillis();

		// BookmarkStore.add returns false for a bookmark that is already stored, which produces
		// the duplicate toast; on success the view is redrawn to show the mark.
		if (BookmarkStore.add(bookmark)) {
			ToastUtil.showText(this, "加入成功");

			if (readerView != null) {
				readerView.refreshView();
			}
		} else {
			ToastUtil.showText(this, "书签已存在");
		}
	}

	private String getPercentString() {
		// "0.0%" is stored when the view or the viewer is missing.
		return readerView == null ? "0.0%" : (readerView.getKJViewer() == null ? "0.0%" : readerView.getKJViewer().getPercentString());
	}

	private String getBookmarkText() {
		return readerView == null ? "" : (readerView.getKJViewer() == null ? "" : readerView.getKJViewer().getBookmarkTxt());
	}

	private void saveProgress(long bookId, int chapterIndex, long txtPos) {
		if (readerController != null) {
			// Saves only once the loader exists; before that, the call does nothing.
			readerController.addToShelf(bookId, chapterIndex, txtPos);
		}
	}

	private boolean isBookmarked() {
		// A bookmark matches on book id, chapter index and text position only, the same fields
		// addBookmark fills from the current page.
		BookmarkTO bookmark = new BookmarkTO();
		bookmark.bookId = bookId;
		bookmark.chapterIndex = readerController.getChapterIndex();
		bookmark.txtPos = getTxtPosition();

		return BookmarkStore.exists(bookmark);
	}

	private void sendExitBroadcast() {
		// This activity's own exitReceiver listens for this action, so sending it also finishes
		// this activity.
		sendBroadcast(new Intent("BROADCAST_RECEIVER_EXIT_READER"));
	}

	private void registerExitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_RECEIVER_EXIT_READER");
		registerReceiver(exitReceiver, filter);
	}

	private void unregisterExitReceiver() {
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
	}

	/**
	 * Field initialisers run in declaration order, so this starts at the 5000 ms set earlier;
	 * computeAutoPlayDelay replaces it before each scheduling.
	 */
	private long autoPlayDelay = defaultAutoPlayDelay;

	/**
	 * Sends viewer command 116 and does not repost itself; the next tick comes from a later
	 * scheduleAutoPlay call, such as the one in onPageChanged.
	 */
	private Runnable autoPlayRunnable = new Runnable() {

		@Override
		public void run() {
			if ((readerView != null) && (readerView.getKJViewer() != null)) {
				Logger.trace("testKRAAA", "=====" + autoPlaySpeed);
				readerView.getKJViewer().onViewerCmd(116);
			}
		}

	};

	/**
	 * Ad pages use the default delay. Otherwise the delay is characters × 1000 / speed + 1500 ms:
	 * 600 characters at speed 15 gives 40000 + 1500 = 41500 ms. On the last page with a bottom ad,
	 * eofExtraDelay is added. A speed of 0 keeps the previous delay.
	 */
	private void computeAutoPlayDelay(boolean adPage) {
		boolean isEof = readerView.getKJViewer().isEof();
		Logger.trace("testKRA", "computAutoplayDelayMillis==isEof=" + isEof);
		if (adPage) {
			autoPlayDelay = defaultAutoPlayDelay;
		} else {
			int characters = readerView.getKJViewer().getNumsOfPage();
			if (autoPlaySpeed != 0) {
				autoPlayDelay = characters * 1000 / autoPlaySpeed + 1500;
			}
			if ((readerView.getKJViewer() != null) && (isEof)) {
				if (showBottomAd)
					autoPlayDelay += eofExtraDelay;
			}
		}
	}

	/**
	 * Cancelling first keeps at most one page turn pending. The delay is computed even when
	 * auto-play is off, and the runnable is posted only when it is on.
	 */
	private void scheduleAutoPlay() {
		cancelAutoPlay();

		computeAutoPlayDelay(readerController.isAdPage());
		if (ReaderSettings.isAutoplayEnabled()) {
			BaseApplication.get().postDelayed(autoPlayRunnable, autoPlayDelay);
		}
	}

	private void cancelAutoPlay() {
		BaseApplication.get().removeCallbacks(autoPlayRunnable);
	}

	private boolean hasPreview() {
		// Preview chapters come from ReaderAdConfig's per-book baseline; 0 or less means no
		// preview footer while loading.
		return previewChapters > 0;
	}

	private boolean shouldShowAd(int adHeight) {
		// When ads are disabled for the book, AdChecker is never consulted.
		if (!adEnabled) {
			return false;
		} else {
			return AdChecker.shouldShowAd(adHeight);
		}
	}
}
