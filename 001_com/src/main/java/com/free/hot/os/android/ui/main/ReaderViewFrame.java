/*
 * Hosts a document reader inside a FrameLayout: the constructor creates an AndroidKJViewer bound
 * to this frame, stacks the epub, HTML and text page views under caption, bottom, search, ad and
 * speech overlays, and starts opening the file through the activity handler. Taps on the caption
 * and bottom bars pass through a fast-click guard, usually switch the viewer to full screen, and
 * run onBarEvent 110 ms later. screenModeListener reacts to viewer events by showing or hiding the
 * bars, refreshing the caption bar and swapping the active page view. Touches on the speak-select
 * overlay let the reader drag a guide line to restart text-to-speech from a chosen point. Most
 * state lives in the shared viewer, and releaseResource detaches everything.
 */
package com.free.hot.os.android.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.kernel.document.kot.book.KotBook;
import com.free.hot.kernel.document.kot.chapter.Chapter;
import com.free.hot.kernel.document.kot.chapter.ChapterInfo;
import com.free.hot.kernel.viewer.OpenFileError;
import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.PdfDocument;
import com.free.hot.kernel.viewer.QuickAdjustment;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.kernel.viewer.ViewerEvent;
import com.free.hot.kernel.viewer.ViewerListener;
import com.free.hot.kernel.viewer.ViewerListenerAdapter;
import com.free.hot.kernel.viewer.WorkArea;
import com.free.hot.kernel.viewer.config.HtmlOptions;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.AndroidTextDocumentRender;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.store.ChapterDownloader;
import com.free.hot.os.android.net.online.ClickGuard;
import com.free.hot.os.android.net.online.OnlineChapterHelper;
import com.free.hot.os.android.service.EventReporter;
import com.free.hot.os.android.ui.activity.KRSettingActivity;
import com.free.hot.os.android.ui.activity.MenuResources;
import com.free.hot.os.android.ui.main.helper.BookShelfManager;
import com.zh.base.util.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.BarEventListener;
import com.free.hot.os.android.ui.uicontrols.BottomTipBar;
import com.free.hot.os.android.ui.uicontrols.CaptionBar2;
import com.free.hot.os.android.ui.uicontrols.FloatingPanel;
import com.free.hot.os.android.ui.uicontrols.KReaderBottomNew;
import com.free.hot.os.android.ui.uicontrols.KReaderSetShowMethod;
import com.free.hot.os.android.ui.view.ReadingSetBar;
import com.free.hot.os.android.ui.view.ReloadView;
import com.free.hot.os.android.ui.view.SpeakSelectView;
import com.free.hot.os.android.util.LogUtil;
import com.zh.base.util.StringUtils;
import com.free.hot.os.android.util.UpdateInfo;
import com.free.hot.os.android.vicereading.SpeakPoint;
import com.zalratec.app.ui.ad.ReaderBottomAdLayout;
import com.zalratec.app.ui.ad.ReaderFullScreenAdLayout;
import com.zalratec.app.download.LoadingView;
import com.zh.base.BaseApplication;
import com.zh.base.manager.ScreenManager;
import com.zh.base.util.Logger;
import com.zh.base.util.StatisticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The OnTouchListener implementation serves only the speak-select overlay, which registers this
 * frame in initViews and setSelectSpeakViewOnTouchListener.
 */
public class ReaderViewFrame extends FrameLayout implements View.OnTouchListener {

	/**
	 * Callbacks the hosting screen supplies for chapter navigation, sharing, bookmarks and similar
	 * actions. Several methods have defaults, so an implementer must override only the abstract
	 * ones.
	 */
	public static interface FunListener {

		void onPrevChapter();

		/**
		 * Unless overridden, a bottom-bar function code is handed back to
		 * KReaderBottomNew.dispatch together with this listener, which routes it to the matching
		 * callback.
		 */
		default void onFunction(int function) { KReaderBottomNew.dispatch(function, this); }

		void onNextChapter();

		default void onSearch() {}

		/**
		 * Caption event 7 calls onBookmark, so by default it adds a bookmark through
		 * onAddBookmark.
		 */
		default void onBookmark() { onAddBookmark(); }

		default void onNightMode() {}

		default void onFontSettings() {}

		default void onBrightness() {}

		void onShare();

		default void onSettings() {}

		void onSeekChapter(int chapter);

		void onFeedback();

		void onBookDetail();

		void onComment();

		void onAddBookmark();

		void onAutoPlay();

		void onExit();
	}

	/**
	 * Called when the user taps the reload view's button. Nothing happens if no listener has been
	 * set.
	 */
	public static interface ReloadListener {
		void onReload();
	}

	/**
	 * Created during field initialisation, before the constructor body runs, so initViews and
	 * every listener below can rely on it being non-null.
	 */
	protected AndroidKJViewer viewer = new AndroidKJViewer(this);
	protected AndroidKJFileView kjFileView;
	protected AndroidKJFileHtmlView htmlFileView;
	protected AndroidEpubView epubView;
	protected CaptionBar2 captionBar;
	protected BottomTipBar bottomTipBar;
	protected AndroidKJFileViewSearchFrame searchBar;
	private KReaderSetShowMethod setShowMethodView;
	protected LoadingView pageLoadingView;
	protected ReloadView reloadView;
	protected FloatingPanel floatingPanel;
	private ProgressBar progressBar;
	
	protected ReaderFullScreenAdLayout footerBar;
	
	protected ReaderBottomAdLayout headerBar;

	private SpeakSelectView speakSelectView;
	private WindowManager windowManager;
	private TextView floatingTipView;
	private int touchStartY;
	private int touchSlop;

	private String openFilePath = null;
	private boolean onlineBook;
	/**
	 * Delay in milliseconds between a bar tap, or a search request, and the posted action that
	 * handles it.
	 */
	private int tipDelay = 110;
	private SpeakPoint selectedSpeakPoint;
	private boolean moveDownward = true;
	private boolean openFileStatus;
	private KReaderBottomNew readerBottom;
	protected ReadingSetBar readSetBar;
	private Handler handler = new Handler();
	private boolean pendingFlag = false;

	private int tipDuration = 2 * 1000;
	private Runnable hideFloatingRunnable = new Runnable() {
		@Override
		public void run() {
			hideFloatingView();
		}
	};
	/**
	 * Weak reference to the handler passed to the constructor. Each posting path checks get() for
	 * null and silently drops the action once the handler has been collected.
	 */
	private WeakReference<Handler> handlerRef;
	private Context context;
	/**
	 * Speech settings bar callbacks. Every branch that changes the voice or speed clears the bar's
	 * paused state first, so the bar no longer shows paused after the change.
	 */
	protected ReadingSetBar.OnEventListener readSetListener = new ReadingSetBar.OnEventListener() {

		@Override
		public boolean onItemClick(int viewId) {

			// Quitting only stops the speech. The voice branches below do nothing while the viewer
			// has no reading helper.
			if (viewId == R.id.quit_reading) {
				if (viewer != null) {

					viewer.stopSpeaking(false);
				}

			} else if (viewId == R.id.rb_voice_online) {
				if (viewer.mReadingHelper != null) {
					
					readSetBar.setPauseState(false);
					viewer.mReadingHelper.setCloudVoice("cloud", "jiansheng");
				}
			} else if (viewId == R.id.rb_voice_woman) {
				if (viewer.mReadingHelper != null) {
					
					readSetBar.setPauseState(false);
					viewer.mReadingHelper.setLocalVoice("local", "xiaoyan");
				}
			} else if (viewId == R.id.rb_voice_boy) {
				if (viewer.mReadingHelper != null) {
					readSetBar.setPauseState(false);
					viewer.mReadingHelper.setLocalVoice("local", "xiaochun");
				}
			} else if (viewId == 0) {
				if (viewer.mReadingHelper != null && viewer.mReadingHelper.isPaused()) {
					viewer.mReadingHelper.resume();
				}
			}

			// The event is always reported as consumed, including ids not matched above.
			return true;
		}

		@Override
		public void onSpeedChanged(int progress) {
			
			// The helper takes the speed as a string, so progress 50 becomes "50".
			readSetBar.setPauseState(false);
			if (viewer.mReadingHelper != null) {
				viewer.mReadingHelper.setSpeed(String.valueOf(progress));
			}
		}

		@Override
		public void onVoiceSelected(String voiceName) {
			if (viewer.mReadingHelper != null) {
				readSetBar.setPauseState(false);
				viewer.mReadingHelper.setLocalVoice("local", voiceName);
			}
		}

		@Override
		public void onPause() {

			if (viewer.mReadingHelper != null) {
				viewer.mReadingHelper.pause();
			}
		}

		@Override
		public void onSelectStart() {
			// Re-attaches this frame as the overlay's touch listener so that the drag-to-select
			// handling in onTouch runs again.
			setSelectSpeakViewOnTouchListener(true);
		}
	};

	public String getOpenFilePath() {
		return openFilePath;
	}

	public boolean getOpenFileStatus() {
		return openFileStatus;
	}

	public AndroidKJViewer getKJViewer() {
		return viewer;
	}

	public AndroidKJFileView getKJFileView() {
		return kjFileView;
	}

	public CaptionBar2 getCaptionBar() {
		return captionBar;
	}

	public ReadingSetBar getReadSetBar() {
		return readSetBar;
	}

	public AndroidKJFileViewSearchFrame getSearchBar() {
		return searchBar;
	}

	public KReaderBottomNew getReaderBottomNew() {
		return readerBottom;
	}

	public FloatingPanel getFloatingPanel() {
		return floatingPanel;
	}

	/**
	 * Reports INVISIBLE when no reload view exists, so callers never get GONE for a missing view.
	 */
	public int getReloadViewVisibily() {
		return reloadView != null ? reloadView.getVisibility() : View.INVISIBLE;
	}

	public SpeakSelectView getSpeakSelectView() {
		return speakSelectView;
	}

	/**
	 * Casts the construction context, so the frame must be built with an Activity or this throws
	 * ClassCastException.
	 */
	private final Activity getActivity() {
		return (Activity) getContext();
	}

	public void setOpenFileStatus(boolean openFileStatus) {
		this.openFileStatus = openFileStatus;
	}

	public void setReloadViewVisibility(int visility) {
		if (reloadView != null)
			reloadView.setVisibility(visility);
	}

	public void setspeakSelectViewVisibility(int visility) {
		if (speakSelectView != null)
			speakSelectView.setVisibility(visility);
	}

	/**
	 * The order of steps matters. openFilePath, bookType, onlineBook and handlerRef must be set
	 * before initViews, because initViews opens the file, reads bookType in updateCaptionBar and
	 * posts through handlerRef.
	 */
	public ReaderViewFrame(Context context, Handler handler, String path) {
		super(context);
		openFilePath = path;
		// bookType comes from the shelf record for this path. A value of 2 marks an online book,
		// and 3 gets special handling in updateCaptionBar.
		this.bookType = BookShelfManager.getInstance(context).getBookType(path);
		this.onlineBook = bookType == 2;
		this.handlerRef = new WeakReference<Handler>(handler);

		initViews(context);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Full-text search is offered only for document types 1 and 4, and type 1 is also refused in
	 * selection mode. With && binding tighter than ||, type 1 in selection mode matches the second
	 * clause and returns, type 4 never returns here, and type 2 always returns.
	 */
	public void showSearch() {
		// 判断是否支持全文搜索的文档格式
		if (viewer == null || searchBar == null) {
			return;
		}
		int type = viewer.getDocType();
		if (type != 1 && type != 4 || viewer.isSelectionMode() && type != 4) {
			return;
		}

		// Outside full screen, the viewer switches to full screen first and the search bar is
		// shown tipDelay (110 ms) later through the activity handler. If that handler has been
		// collected, the search bar never appears.
		if (!viewer.setting.isFullScreenMode()) {
			viewer.setFullScreen(true);
			Handler handler = handlerRef.get();
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchBar.show(viewer);
					}
				}, tipDelay);
			}
		} else {
			searchBar.show(viewer);
		}
	}

	public boolean isBottomBarShown() {
		return (readerBottom != null && readerBottom.isShown());
	}

	/**
	 * The caption and bottom bars always move together. The status bar follows them only when a
	 * display setting exists and does not hide it. Otherwise the caption bar's top margin is reset
	 * to 0, because no status bar sits above it.
	 */
	public final void setBarsShown(boolean show) {
		if (!show) {
			readerBottom.hide();
			captionBar.hide();
		} else {
			readerBottom.show();
			captionBar.show();
		}

		if (KJApplicationInfo.setting != null && !KJApplicationInfo.setting.display.hideStatusBar) {
			setStatusBar(show);
		} else {
			LayoutParams params = (LayoutParams) captionBar.getLayoutParams();
			params.topMargin = 0;
			captionBar.setLayoutParams(params);
		}
	}

	/**
	 * When the bars are shown, the caption bar is pushed down by the status bar height before the
	 * status bar is toggled. On hide, the margin is left as it was.
	 */
	private void setStatusBar(boolean show) {
		if (show) {
			LayoutParams params = (LayoutParams) captionBar.getLayoutParams();
			params.topMargin = UpdateInfo.getStatusBarHeight(context);
			captionBar.setLayoutParams(params);
		}
		UpdateInfo.setStatusBar(((Activity) context), show);
	}

	/**
	 * Hiding acts only when the menu is visible, and it also returns the viewer to full screen.
	 * Showing always plays the enter animation, even when the menu is already up.
	 */
	public final void setSetMenuShown(boolean show) {
		if (!show) {
			if (setShowMethodView.getVisibility() == View.VISIBLE) {
				viewer.setFullScreen(true);
				setShowMethodView.hide(R.anim.menu_exit);
			}
		} else {
			setShowMethodView.show(R.anim.menu_enter);
		}
	}

	/**
	 * The listen tip appears only when the caption bar's listen item is visible, the format is KOT
	 * or TXT, and a global tips object exists.
	 */
	public void showTipsIfNeeded() {
		if (viewer != null && captionBar != null) {
			if (captionBar.getListenIsVisible()
					&& (viewer.isFormat("KOT") || viewer.isFormat("TXT"))
					&& KJApplicationInfo.tips != null) {
				KJApplicationInfo.tips.showListenTip();
			}
		}
	}

	public void setReadingBarShown(boolean show) {
		if (!show) {
			readSetBar.hide(R.anim.menu_exit);
		} else {
			readSetBar.show(R.anim.menu_enter);
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the tip bar takes no space while hidden.
	 */
	private final void setBottomTipShown(boolean show) {
		bottomTipBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The viewer's work area is reset only when the frame's bounds changed, which replaces the
	 * fixed-size area set in initViewer with the real frame size.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateWorkArea();
		}
	}

	/**
	 * Tear-down. The page views are disabled first so they take no more input;
	 * cancelPendingInputEvents exists only from API 19. The viewer then loses its active view and
	 * this frame's listener before exit is called last. Afterwards the three page views are null,
	 * and the kjFileView != null guards in onBarEvent turn those commands into no-ops.
	 */
	@SuppressLint("NewApi")
	public void releaseResource() {
		LogUtil.debug("RESOURCE", "******AndroidKJFileViewFrame releaseResource");
		if (kjFileView != null) {
			kjFileView.setEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				kjFileView.cancelPendingInputEvents();
			}
		}

		if (htmlFileView != null) {
			htmlFileView.setEnabled(false);
		}

		if (epubView != null) {
			epubView.setEnabled(false);
		}

		viewer.setActiveView(null);
		viewer.removeListener(screenModeListener);
		screenModeListener = null;
		removeFloatingView();
		kjFileView = null;
		htmlFileView = null;
		epubView = null;
		viewer.exit(true);
	}

	/**
	 * Results go to the search bar first and then to the viewer. Both receive every result,
	 * whatever the request code.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		searchBar.onActivityResult(requestCode, resultCode, data);
		viewer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Gives the viewer a 320×480 dp work area until onLayout supplies the measured size. The file
	 * is opened in a Runnable posted to the decor view, which posts again to the activity handler,
	 * so viewer.init runs after both queues reach it. If the file is still not open after init,
	 * the viewer goes to full screen. If the handler is already gone, the file is never opened.
	 */
	private void initViewer() {
		viewer.initKJViewer(getActivity());
		viewer.registReceiver();
		viewer.initWorkArea(new WorkArea(0, 0, ScreenManager.dp2px(320), ScreenManager.dp2px(480)));

		final Handler handler = handlerRef.get();
		if (handler != null) {
			((Activity) context).getWindow().getDecorView()
			.post(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							viewer.init(openFilePath);
							progressBar.setVisibility(View.GONE);
							if (!viewer.isOpen()) {
								viewer.setFullScreen(true);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Children are added bottom to top, so each later view draws over the earlier ones. The three
	 * page views lie under the reload and ad layouts, with bars, search, floating panel, spinner,
	 * set-menu, speech overlay and reading bar above. this.context must be assigned first, because
	 * initViewer and setStatusBar read the field.
	 */
	private void initViews(Context context) {
		this.context = context;
		epubView = new AndroidEpubView(context);
		epubView.setVisibility(GONE);
		addView(epubView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		htmlFileView = new AndroidKJFileHtmlView(context);
		htmlFileView.setVisibility(INVISIBLE);
		addView(htmlFileView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		kjFileView = new AndroidKJFileView(context);
		kjFileView
				.setKeyEvent(new AndroidKJFileView.OnKeyEventListener() {

					@Override
					public void onBackKey() {
						// Back key handling. An open reading bar is closed and speech resumes.
						// Otherwise, active speech is stopped through the same path as the bar's
						// quit item, and an open set-menu is closed.
						if (readSetBar.getShowStatus()) {
							setReadingBarShown(false);
							if (viewer.mReadingHelper != null)
								viewer.mReadingHelper.resume();
						} else {
							if (viewer.mReadingHelper != null
									&& viewer.mReadingHelper.isSpeaking()
									&& readSetBar != null) {
								readSetBar.performItemClick(R.id.quit_reading);
							}
							if (setShowMethodView.getShowStatus()) {
								setSetMenuShown(false);
							}
						}

					}
				});

		addView(kjFileView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		reloadView = new ReloadView(context);
		reloadView.setOnReloadClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (reloadListener != null)
					reloadListener.onReload();
			}
		});

		reloadView.setVisibility(INVISIBLE);
		addView(reloadView);

		// Ad layouts are added here so they sit above the page and reload views but under the
		// loading view and the bars.
		initDocumentViews();

		pageLoadingView = new LoadingView(context);
		pageLoadingView.setVisibility(INVISIBLE);
		addView(pageLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		captionBar = new CaptionBar2(context);
		captionBar.setVisibility(GONE);
		captionBar.setOnEventListener(captionListener);
		addView(captionBar);

		readerBottom = new KReaderBottomNew(context);
		readerBottom.setVisibility(GONE);
		readerBottom.setOnEventListener(bottomListener);
		readerBottom.setViewer(viewer);
		addView(readerBottom, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		
		bottomTipBar = new BottomTipBar(context);
		bottomTipBar.setVisibility(GONE);
		addView(bottomTipBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		searchBar = new AndroidKJFileViewSearchFrame(context);
		searchBar.setVisibility(GONE);
		addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.BOTTOM));

		floatingPanel = new FloatingPanel(context);
		floatingPanel.setVisibility(INVISIBLE);
		addView(floatingPanel, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// 加载中
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.progress_loading));
		progressBar.setVisibility(GONE);
		addView(progressBar, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		setShowMethodView = new KReaderSetShowMethod(context, viewer);
		setShowMethodView.setVisibility(GONE);
		addView(setShowMethodView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// The HTML view is registered first and the text view second, so the text view ends up as
		// the active view until updateViewVisibility changes it.
		viewer.setActiveView(htmlFileView);
		viewer.setActiveView(kjFileView);

		viewer.addListener(screenModeListener);

		initViewer();

		// readerBottom and captionBar already exist at this point, which setBarsShown needs.
		if (viewer.setting.isFullScreenMode()) {
			setBarsShown(false);
		}

		// The caption bar is still GONE here, so this call changes nothing. The screen-mode and
		// file listeners refresh it later.
		updateCaptionBar();

		if (KJApplicationInfo.tips != null
				&& !KJApplicationInfo.tips.showGuide(context, this)) {
		}

		// The speech overlay and reading bar are created after the file open has been posted, and
		// the back-key listener above reaches readSetBar only when a key arrives.
		speakSelectView = new SpeakSelectView(context);
		speakSelectView.setOnTouchListener(this);
		speakSelectView.setVisibility(GONE);
		addView(speakSelectView);

		readSetBar = new ReadingSetBar(context);
		readSetBar.setVisibility(GONE);
		readSetBar.setOnEventListener(readSetListener);
		addView(readSetBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		if (KJApplicationInfo.tips != null) {
			KJApplicationInfo.tips.showReadTips(context, this);
		}
	}

	/**
	 * Both ad layouts start hidden and take the theme's text colour. The header is placed at the
	 * bottom with an initial height of 100 px, and setHeaderVisible replaces that height and
	 * margin when it is shown.
	 */
	private void initDocumentViews() {
		headerBar = new ReaderBottomAdLayout(getActivity());
		headerBar.applyTextColor(getThemeTxtColor());
		headerBar.hide();
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,  Gravity.BOTTOM);
		params.height = 100;
		addView(headerBar, params);
		
		footerBar = new ReaderFullScreenAdLayout(getActivity());
		footerBar.hide();
		footerBar.applyTextColor(getThemeTxtColor());
		
		addView(footerBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * The footer is shown only when visible is true and visibility is VISIBLE, and it is then
	 * shown with argument 0.
	 */
	public void setFooterVisible(boolean visible, int visibility) {
		if (!visible) {
			footerBar.hide();
		} else {
			// The footer is shown only for VISIBLE; any other visibility hides it.
			if (visibility == View.VISIBLE) {
				footerBar.show(0);
			} else {
				footerBar.hide();
			}
		}
	}

	/**
	 * The layout changes apply at once, and the actual show call runs 130 ms later on the
	 * application's posting helper with the same height. textMargin becomes the bottom margin,
	 * lifting the header above the page's bottom edge.
	 */
	public void setHeaderVisible(boolean visible, final int height, int textMargin) {
		if (!visible) {
			headerBar.hide();
		} else {
			LayoutParams params = (LayoutParams) headerBar.getLayoutParams();
			params.gravity = Gravity.BOTTOM;
			params.setMargins(0, 0, 0, textMargin);
			params.height = height;
			headerBar.setLayoutParams(params);
			BaseApplication.get().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					headerBar.show(height);
				}
			}, 130);

		}
	}
	
	/**
	 * Runs up to four passes. Each pass picks a command array by document type, appends one id,
	 * icon and label per command to the three parallel lists, and the lists are cleared before the
	 * next pass. The third pass runs only for types other than 2 and 3.
	 */
	public void buildMenus() {
		ArrayList<Integer> ids = new ArrayList<Integer>();//菜单item的id
		ArrayList<Integer> icons = new ArrayList<Integer>();//菜单item的Icon
		ArrayList<Integer> labels = new ArrayList<Integer>();//菜单item的标签

		int[] cmds = null;
		int i;
		switch(viewer.getDocType()) {
		case 2:
			cmds = new int[] {133, 143, 119, 118, 111, 104};
			// Document type 2 gets command 139 at the front only when the viewer reports it
			// enabled.
			if (viewer.viewerCmdIsEnable(139)) {
					addMenuItem(ids, icons, labels, 139);
			}
		break;
		case 3:
			cmds = new int[] {133, 119, 136, 174, 129, 176, 108, 130};
			break;
		case 4:
			cmds = new int[] {144, 133, 112, 143, 119, 118, 111};
			break;
		default:
			if (viewer.viewerCmdIsEnable(140)) {
				cmds = new int[] {140, 133, 143, 119, 131, 101, 108, 111};
			}else {
				cmds = new int[] {144, 133, 112, 143, 119, 118, 108, 131};
			}
			break;
		}
		for (i = 0; i < cmds.length; i++) {
			switch (cmds[i]) {
			case 144:
				// Command 144 shows the daytime label while the viewer is not in daytime mode, and
				// the night label otherwise, so the item offers the other mode.
				if(!viewer.readingIsDaytimeMode()){
					ids.add(144);
					icons.add(R.drawable.app_logo);
					labels.add(R.string.menu_seting_daytime);
				}else{
					ids.add(144);
					icons.add(R.drawable.app_logo);
					labels.add(R.string.menu_seting_night);
				}
				break;
			case 136:
				// Command 136 takes its label from the current paper mode instead of from
				// MenuResources.
				if(viewer.isPaperMode()) {
					ids.add(136);
					icons.add(R.drawable.app_logo);
					labels.add(R.string.drag_mode);
				} else {
					ids.add(136);
					icons.add(R.drawable.app_logo);
					labels.add(R.string.turn_page_mode);
				}
				break;
				default:
					addMenuItem(ids, icons, labels, cmds[i]);
					break;
			}
		}

		ids.clear();
		icons.clear();
		labels.clear();

		switch(viewer.getDocType()) {
		case 2:
			cmds = new int[] {174, 130, 141, 110};
			break;
		case 3:
			cmds = new int[] {104, 175, 141, 110};
			break;
		case 4:
			cmds = new int[] {104, 131, 141, 110};
			break;
		default:
			if (isOfflineKot()) {
				cmds = new int[] {104, 101, 136, 130, 126, 141, 145};
			} else {
				cmds = new int[] {104, 101, 136, 130, 126, 141, 145};
			}
			break;
		}
		for (i = 0; i < cmds.length; i++) {
		switch (cmds[i]) {
			case 136:
				if(viewer.isPaperMode()) {
					ids.add(136);
					icons.add(R.drawable.app_logo);
					labels.add(R.string.drag_mode);
				} else {
					ids.add(136);
					icons.add(R.drawable.app_logo);
					labels.add(R.string.turn_page_mode);
				}
				break;
			default:
				addMenuItem(ids, icons, labels, cmds[i]);
				break;
			}
		}

		if (viewer.getDocType() != 3 &&  viewer.getDocType() != 2) {
			ids.clear();
			icons.clear();
			labels.clear();
			if (isOfflineKot()) {
				cmds = new int[] {163, 164, 153, 154, 100, 156, 160};
			} else {
				cmds = new int[] {163, 164, 156};
			}
			for (i = 0; i < cmds.length; i++) {
				addMenuItem(ids, icons, labels, cmds[i]);
			}
		}

		ids.clear();
		icons.clear();
		labels.clear();
		switch(viewer.getDocType()) {
		case 2:
			cmds = new int[] {112, 151, 152, 103, 147, 146};
			break;
		case 3:
			cmds = new int[] {151, 103, 137, 147, 146};
			break;
		case 4:
			cmds = new int[] {152, 147, 146};
			break;
		default:
			cmds = new int[] {151, 152, 142, 103, 147, 146, 110, 168};
			break;
		}

		for (i = 0; i < cmds.length; i++) {
			addMenuItem(ids, icons, labels, cmds[i]);
		}
	}

	/**
	 * The three lists stay index-aligned: each call appends exactly one entry to each, with icon
	 * and label looked up from MenuResources by command.
	 */
	private void addMenuItem(List<Integer> ids, List<Integer> icons, List<Integer> labels, int cmd) {
		ids.add(cmd);
		icons.add(MenuResources.getIcon(cmd));
		labels.add(MenuResources.getLabel(cmd));
	}

	/**
	 * The work area always starts at 0,0 and covers the whole frame. Before the first layout,
	 * getWidth and getHeight are 0.
	 */
	public void updateWorkArea() {
		if (viewer != null) {
			viewer.initWorkArea(new WorkArea(0, 0, getWidth(), getHeight()));
		}
	}

	private void updateCaptionBar() {

		// Runs only on the main thread; calls from other threads do nothing. It also does nothing
		// while the caption bar is not visible.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			if (captionBar.getVisibility() == View.VISIBLE) {
				captionBar.playAnimation(R.anim.kr_new_fade_out);
				// Branches are tried in order, and the first match decides the items, drop list
				// and bottom-bar book type. For example, a local KOT file with bookType 3 hides
				// item 31 and sets bottom type 5, while with any other bookType it shows item 31
				// and sets type 1. Both online and KOT books set viewer.isOnlineBook.
				if (onlineBook) {
					captionBar.setItemVisibility(5, View.VISIBLE);
					captionBar.setItemVisibility(10, View.VISIBLE);
					captionBar.setItemVisibility(3, View.GONE);
					captionBar.setItemVisibility(0, View.VISIBLE);
					captionBar.setItemVisibility(31, View.VISIBLE);
					captionBar.setPrcent(null);
					captionBar.setDropList(2);
					readerBottom.setShowBookType(2);
					viewer.isOnlineBook = true;
				} else if (viewer.isFormat("KOT")) {
					viewer.isOnlineBook = true;
					captionBar.setItemVisibility(10, View.VISIBLE);
					captionBar.setItemVisibility(3, View.VISIBLE);
					captionBar.setItemVisibility(0, View.VISIBLE);
					captionBar.setItemVisibility(5, View.VISIBLE);
					captionBar.setPrcent(null);
					captionBar.setDropList(1);
					if (bookType == 3) {
						captionBar.setItemVisibility(31, View.GONE);
						readerBottom.setShowBookType(5);
					} else {
						captionBar.setItemVisibility(31, View.VISIBLE);
						readerBottom.setShowBookType(1);
					}
				} else if (viewer.isFormat("CHM")) {
					captionBar.setItemVisibility(3, View.GONE);
					captionBar.setItemVisibility(5, View.VISIBLE);
					captionBar.setItemVisibility(10, View.VISIBLE);
					captionBar.setItemVisibility(31, View.GONE);
					captionBar.setPrcent(null);
					captionBar.setDropList(3);
					readerBottom.setShowBookType(3);
				} else if (viewer.getDocType() == 4 ||
						viewer.getDocType() == 2) {
					captionBar.setItemVisibility(3, View.GONE);
					captionBar.setItemVisibility(5, View.VISIBLE);
					captionBar.setItemVisibility(10, View.VISIBLE);
					captionBar.setItemVisibility(31, View.GONE);
					captionBar.setPrcent(null);
					captionBar.setDropList(3);
					readerBottom.setShowBookType(3);
				} else if (viewer.getDocType() == 3) {
					captionBar.setItemVisibility(3, View.GONE);
					// The percent text is read only from an open document. Item 10 and the percent
					// are set only when that text is non-empty.
					String prcent = null;
					if (viewer.isOpen()) {
						prcent = viewer.setting.progress.getPercentText();
					} else {
						prcent = "";
					}
					captionBar.setItemVisibility(5, View.VISIBLE);
					captionBar.setItemVisibility(31, View.VISIBLE);
					if (!StringUtils.isEmpty(prcent)) {
						captionBar.setItemVisibility(10,
								View.VISIBLE);
						captionBar.setPrcent(prcent);
					}
					captionBar.setDropList(4);
					readerBottom.setShowBookType(4);
				} else if (!(viewer.viewerCmdIsEnable(140) || viewer
						.isFormat("KOT"))) {
					captionBar.setItemVisibility(3, View.GONE);
					captionBar.setItemVisibility(5, View.VISIBLE);
					if (viewer.isFormat("TXT")) {
						captionBar.setItemVisibility(0,
								View.VISIBLE);
					}
					captionBar.setItemVisibility(10, View.VISIBLE);
					captionBar.setItemVisibility(31, View.GONE);
					captionBar.setPrcent(null);
					captionBar.setDropList(2);
					readerBottom.setShowBookType(2);
				} 

				// After a failed open, item 0 is hidden whatever the branch above set. Otherwise
				// type-1 documents other than bookType 3 always show item 31.
				if (openFileStatus) {
					captionBar.setItemVisibility(0, View.GONE);
				} else if ((viewer.getDocType() == 1) && (bookType != 3)) {
					captionBar.setItemVisibility(31, View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Chooses which page view is visible and active. Type 4 always uses the epub view. The HTML
	 * view is kept only for type 2 outside text mode: if it is visible for any other case, the
	 * text view takes over. If it is not visible and the document is type 2 outside text mode, it
	 * is brought up. Any other state is left as is. Switching to the epub or HTML view sends
	 * command 120 when not in full screen.
	 */
	public void updateViewVisibility() {
		boolean htmlVisible = (htmlFileView != null && htmlFileView
				.getVisibility() == View.VISIBLE);
		int docType = viewer.getDocType();

		HtmlOptions document = viewer.setting.htmlOptions;
		if (docType == 4) {
			epubView.setVisibility(View.VISIBLE);
			kjFileView.setVisibility(View.GONE);
			htmlFileView.setVisibility(View.INVISIBLE);
			hideFloatingView();

			viewer.setActiveView(epubView);
			if (!viewer.setting.isFullScreenMode()) {
				viewer.onViewerCmd(120);
			}
		} else if (htmlVisible) {
			if (docType != 2 || document.textMode) {
				kjFileView.setVisibility(View.VISIBLE);
				htmlFileView.setVisibility(View.INVISIBLE);
				epubView.setVisibility(View.GONE);
				hideFloatingView();

				viewer.setActiveView(kjFileView);
			}
		} else {
			if (docType == 2 && !document.textMode) {
				htmlFileView.setVisibility(View.VISIBLE);
				kjFileView.setVisibility(View.INVISIBLE);
				epubView.setVisibility(View.GONE);
				hideFloatingView();

				viewer.setActiveView(htmlFileView);
				if (!viewer.setting.isFullScreenMode()) {
					viewer.onViewerCmd(120);
				}
			}
		}
	}

	/**
	 * Maps bar event ids to viewer commands or host callbacks, after the delay set by the bar
	 * listeners. Many branches depend on kjFileView, so they stop working once releaseResource has
	 * cleared it. Ids not listed, such as 12, do nothing.
	 */
	private void onBarEvent(View v, int event) {
		switch (event) {
		case 0:
			if (kjFileView != null) {
				viewer.onViewerCmd(171);
			}
			break;
		case 1:
			funListener.onSettings();
			Log.i("testBack", "AndroidKJFileViewFrame=onClick=");
			break;
		case 2:
			onDownload();
			EventReporter.onAutoRead();
			break;
		case 3:
			if (kjFileView != null) {
				viewer.onViewerCmd(173);
			}
			break;
		case 4:
			StatisticsManager.getInstance().onEvent("章节目录");
			if (kjFileView != null) {
				viewer.onViewerCmd(111);
			}

			EventReporter.onShowChapters();
			break;
		case 5:
			captionBar.onBack();
			break;
		case 6:
			if (kjFileView != null) {
				viewer.onViewerCmd(101);
			}
			break;
		case 7:
			if (funListener != null) {
				funListener.onBookmark();
			}
			break;
		case 8:
			if (kjFileView != null) {
				viewer.onViewerCmd(154);
			}
			break;
		case 9:
			if (kjFileView != null) {
				viewer.onViewerCmd(141);
			}
			break;
		case 10:
			if (funListener != null) {
				funListener.onBrightness();
			}
			break;
		case 11:
			if (kjFileView != null) {
				viewer.onViewerCmd(144);
				// After the night-mode command toggles the theme, the bottom bar is told the new
				// daytime state so its control matches.
				readerBottom.setnightModel(viewer.readingIsDaytimeMode());
				StatisticsManager.getInstance().onEvent("夜间模式"+viewer.readingIsDaytimeMode());
			}
			break;
		case 13:
			viewer.onViewerCmd(121);
			break;
		case 14:
			// KOT files send 175 instead of 122 for this event.
			if (viewer.isFormat("KOT")) {
				viewer.onViewerCmd(175);
				break;
			}
			viewer.onViewerCmd(122);
			break;
		case 15:
			StatisticsManager.getInstance().onEvent("字体设置");
			readerBottom.showFontPanel();
			break;
		case 16:
			StatisticsManager.getInstance().onEvent("亮度主题");
			readerBottom.showBrightnessPanel();
			break;
		case 17:
			// The settings activity reads the viewer through a static field, so it is assigned
			// before the activity starts, with request code 174.
			KRSettingActivity.viewer = viewer;
			getActivity().startActivityForResult(new Intent(context, KRSettingActivity.class), 174);
			break;
		case 18:
			if (kjFileView != null) {
				viewer.onViewerCmd(109);
			}
			break;
		case 19:
			viewer.onViewerCmd(119);
			break;
		case 20:
			setSetMenuShown(true);
			break;
		case 31:
			if (kjFileView != null) {
				viewer.onViewerCmd(108);
			}
			break;
		case 101:
			if (funListener != null) {
				funListener.onSearch();
			}
			break;
		case 103:
			if (funListener != null) {
				funListener.onNightMode();
			}
			break;
		case 104:
			if (funListener != null) {
				funListener.onFontSettings();
			}
			break;
		case 105:
			if (funListener != null) {
				funListener.onShare();
			}
			break;
		default:
			break;
		}
	}

	private void sendDownloadCmd() {
		viewer.onViewerCmd(161);
	}

	private void onDownload() {
		sendDownloadCmd();
	}

	/**
	 * Caption bar taps closer together than ClickGuard allows are dropped. Every accepted event
	 * except 5 first puts the viewer in full screen, which hides the bars. The action runs
	 * tipDelay later through the activity handler. The listener always reports the event as
	 * consumed.
	 */
	protected BarEventListener captionListener = new BarEventListener(){

		@Override
		public boolean onEvent(final View view, final int event) {
			if (!ClickGuard.isFastClick()) {
				if (event != 5) {
					viewer.setFullScreen(true);
				}
				final Handler handler = handlerRef.get();
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onBarEvent(view, event);
						}
					}, tipDelay);
				}
			}
			return true;
		}
		
	};

	/**
	 * Keeps the frame's overlays in step with viewer events. On a screen-mode change, an open font
	 * panel, brightness panel or set-menu is closed in place of showing the bars, so leaving full
	 * screen with one of them open does not bring the bars up.
	 */
	protected ViewerListener screenModeListener = new ViewerListenerAdapter() {

		@Override
		public void onChangeScreenMode(ViewerEvent info) {
			Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=isShown="
					+ bottomTipBar.isShown());
			// Any visible chapter tip is hidden first, in both screen modes.
			if (bottomTipBar.isShown())
				setBottomTipShown(false);
			// If in full screen mode, hide all bars.
			Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=isFullScreenMode="
					+ viewer.setting.isFullScreenMode());
			if (viewer.setting.isFullScreenMode()) {
				if (readerBottom != null && readerBottom.isFontPanelShown()) {
					setBarsShown(false);
				} else if (readerBottom != null && readerBottom.isBrightnessPanelShown()) {
					setBarsShown(false);
				} else if (setShowMethodView != null
						&& setShowMethodView.getVisibility() == View.VISIBLE) {
					setSetMenuShown(false);
				} else {
					setBarsShown(false);
				}
			} else {
				if (readerBottom != null && readerBottom.isFontPanelShown()) {
					Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=10=");
					setBarsShown(false);
				} else if (readerBottom != null && readerBottom.isBrightnessPanelShown()) {
					Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=11=");
					setBarsShown(false);
				} else if (setShowMethodView != null
						&& setShowMethodView.getVisibility() == View.VISIBLE) {
					Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=12=");
					setSetMenuShown(false);
				} else {
					Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=13=");
					setBarsShown(true);
				}
				Logger.debug("AndroidKJFileViewFrame==onChangeScreenMode=14=");
				// Only when leaving full screen is the caption bar refreshed and the listen tip
				// offered, since updateCaptionBar does nothing while the bar is hidden.
				updateCaptionBar();
				showTipsIfNeeded();
			}
		}

		@Override
		public void onChangeInfo(ViewerEvent info) {
			// empty block.
		}

		@Override
		public void onChangeBatteryInfo(ViewerEvent info) {
			// Battery changes redraw the page only in full screen.
			if (viewer.setting.isFullScreenMode()) {
				viewer.refresh(false, null);
			}
		}

		// Marks the open as failed, then explains why. Without a network a fixed toast is shown.
		// Otherwise the globally recorded failure message is shown only when it belongs to the
		// book being read, and one particular message is also reported as a timeout. The views are
		// then refreshed in the same order as onChangeFile.
		@Override
		public void onOpenFileFailed(OpenFileError error) {
			openFileStatus = true;
			if (!NetworkChecker.isAvailable(context)) {
				Toast.makeText(context, R.string.tips_network_unavailable,
						Toast.LENGTH_SHORT).show();
			} else {
				if (KJApplicationInfo.openFailedReason != null
						&& KJApplicationInfo.openFailedReason.message != null) {
					if (KJApplicationInfo.readBookId == KJApplicationInfo.openFailedReason.bookId) {
						if (KJApplicationInfo.openFailedReason.message
								.equals("请求超时"))
							EventReporter.onRequestTimeout();
						Toast.makeText(context,
								KJApplicationInfo.openFailedReason.message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			updateCaptionBar();
			resetFloatingPanel();
			updateViewVisibility();
		}

		@Override
		public void onChangeFile(ViewerEvent info) {
			// A successful file change clears the failure flag, so updateCaptionBar treats the
			// file as open again.
			openFileStatus = false;
			if (reloadView != null)
				reloadView.setVisibility(View.INVISIBLE);
			updateCaptionBar();
			resetFloatingPanel();
			updateViewVisibility();
			// A relayout is forced only when the global needRelayout flag is set and the current
			// document is a TextDocument.
			if (TextDocument.needRelayout) {
				if (viewer != null
						&& viewer.doc != null
						&& viewer.doc instanceof TextDocument) {
					((TextDocument) viewer.doc).setRelayout(true);
					viewer.doc.relayout();
				}
			}
		}

		// A finished adjustment only removes the floating view. Otherwise the value must be an
		// Integer, or the cast throws. Brightness is applied and shown as a percentage. The paper
		// index is stored in the theme and announced through a theme event. Contrast applies only
		// to type-3 PDF documents, scaled so that 80 becomes 0.8f. Font size is only shown, here
		// as a percentage.
		@Override
		public void onQuickAdjustment(QuickAdjustment adjustment) {
			if (adjustment != null) {
				if (adjustment.isFinished()) {
					hideFloatingView();
				}else{
					
				switch (adjustment.type) {
				case 1: {
					int brightness = (Integer) adjustment.value;
					viewer.setBrightness(brightness);
					setCaptionInfo(Integer.toString(brightness) + "%",
							adjustment.duration);
				}
					break;
				case 2: {
					int paperIndex = (Integer) adjustment.value;
					setCaptionInfo(
							Integer.toString(paperIndex) + "P",
							adjustment.duration);
					viewer.setting.theme.style.paperIndex = paperIndex;

					viewer.fireChangeThemeEvent(adjustment);
				}
					break;
				case 3: {
					int contrast = (Integer) adjustment.value;
					switch (viewer.getDocType()) {
					case 3:
						((PdfDocument) viewer.doc).setContrast(contrast / 100f);
						break;
					default:
						break;
					}
				}
					break;
				case 4: {
					int fontSize = (Integer) adjustment.value;
					setCaptionInfo(Integer.toString(fontSize) + "%",
							adjustment.duration);
				}
					break;
				}
				}
				
			}
		}

		// In selection mode, the selection is cleared as well, which assumes the current document
		// is a TextDocument.
		private void resetFloatingPanel() {
			floatingPanel.reset();
			floatingPanel.setVisibility(INVISIBLE);

			if (viewer.isSelectionMode()) {
				if (viewer.doc != null) {
					((TextDocument) viewer.doc).clearSelection();
				}
			}
		}
	};

	/**
	 * Same guard and delay as captionListener, but events 11 to 16 leave the screen mode
	 * unchanged, so the bottom bar stays up while those actions run, including the font and
	 * brightness panels opened by 15 and 16.
	 */
	protected BarEventListener bottomListener = new BarEventListener(){

		@Override
		public boolean onEvent(final View view, final int event) {
			if (!ClickGuard.isFastClick()) {
				if (event != 11  && 
						event != 12  && 
						event != 14  && 
						event != 13  &&
						event != 15  &&
						event != 16) {
					viewer.setFullScreen(true);
				}
				final Handler handler = handlerRef.get();
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onBarEvent(view, event);
						}
					}, tipDelay);
				}
			}
			return true;
		}

	};
	
	/**
	 * Only the percent text reaches the bottom bar.
	 */
	public void setBottomInfo(String prcent, int maxpage) {
		if (readerBottom != null) {
			readerBottom.setPercent(prcent);
		}
	}

	private void hideFloatingView() {
		removeFloatingView();
	}

	/**
	 * Nothing happens when no tip view has been added. After removal the field is nulled, so a
	 * second call is harmless.
	 */
	private void removeFloatingView() {
		if (floatingTipView != null) {
			windowManager.removeView(floatingTipView);
			floatingTipView = null;
		}
	}

	/**
	 * Commands from the viewer that this frame handles itself. Only 162 can return true, and only
	 * when loadOnlineChapter handled it. Chapter navigation goes to the host listener and still
	 * reports false.
	 */
	public boolean onViewerCmd(int code) {
		boolean handled = false;
		switch (code) {
		case 121:
			Logger.debug("AndroidKJFileViewFrame=onViewerCmd=下一章节=");
			if (funListener != null) {
				funListener.onNextChapter();
			}
			break;
		case 122:
		case 175:
			Logger.debug("AndroidKJFileViewFrame=onViewerCmd=上一章节=");
			if (funListener != null) {
				funListener.onPrevChapter();
			}
			break;
		case 162:
			handled = loadOnlineChapter();
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Only KOT documents take part; for any other format the online state is marked unchecked and
	 * false is returned. OnlineChapterHelper.load fills the two-element array used below as the
	 * page info pair and returns whether the chapter is online, and that result is stored as
	 * checked. For an online chapter, the tip bar shows the chapter and page info for 3000 ms.
	 */
	public final boolean loadOnlineChapter() {
		boolean handled = false;
		if (viewer.isFormat("KOT")) {
			KotBook book = (KotBook) ((TextDocument) viewer.doc)
					.getBook();
			ChapterInfo curchap = book.getChapterInfo();
			int chapindex = book.getChapterIndex();
			String nbsId = KJApplicationInfo.nbsApi.getNbsId();
			int totalPage[] = new int[2];
			boolean onlineFlag = OnlineChapterHelper
					.load(getContext(), nbsId, curchap.bookId,
							curchap.chapterId, chapindex,
							totalPage);
			viewer.setting.onlineState.online = onlineFlag;
			viewer.setting.onlineState.checked = true;
			if (!onlineFlag) {
			} else {
				bottomTipBar.setCurChapter(chapindex);
				bottomTipBar.setPageInfo(totalPage[0], totalPage[1]);
				if (!bottomTipBar.isShown())
					setBottomTipShown(true);
				final Handler handler = handlerRef.get();
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							if (bottomTipBar.isShown())
								setBottomTipShown(false);
						}
					}, 3000);
				}
				// When the second page count is 0 and the book is not an online book, the chapter
				// is downloaded. A missing chapter object returns false before the download and
				// before handled is set.
				if (totalPage[1] == 0 && !this.onlineBook) {
					Chapter chap = (Chapter) book.getChapter();
					if (chap == null) {
						return false;
					}
					// 下载数据
					ChapterDownloader downloader = new ChapterDownloader(
							getContext());
					downloader.download(chapindex, chap, curchap);

				}
				handled = true;
			}
		} else {
			viewer.setting.onlineState.checked = false;
		}
		return handled;
	}

	/**
	 * Compares the format case-insensitively and requires an open document, so viewer.doc is read
	 * only after isOpen passes.
	 */
	private boolean isOfflineKot() {
		return viewer.isOpen()
				&& "KOT".equalsIgnoreCase((String) viewer.doc.getFormat())
				&& !onlineBook;
	}

	/**
	 * Shelf book type read in the constructor; see onlineBook and updateCaptionBar for how values
	 * 2 and 3 are used.
	 */
	int bookType;

	/**
	 * Drag-to-restart for text-to-speech. Movement counts as a drag only beyond touchSlop,
	 * measured on raw screen Y. While dragging, speech pauses, a guide line follows the finger and
	 * the speak point under it is remembered. Crossing above the page layout's top turns back a
	 * page (117) and below its bottom turns forward (116), which forgets the point and records the
	 * direction.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int screenY;
		int mark = 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selectedSpeakPoint = null;
			touchStartY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE: {
			screenY = (int) event.getRawY();
			// Below the slop, for example 5 px of movement with a slop of 8 px, no line is drawn,
			// so ACTION_UP treats the gesture as a tap.
			if (Math.abs(screenY - touchStartY) > touchSlop) {
				viewer.calcLinePos();
				int screenX = (int) event.getX();
				speakSelectView.setShowLineState(true);
				speakSelectView.setDrawLineY(event.getY());
				if (viewer.mReadingHelper != null) {
					viewer.mReadingHelper.pause();
					SpeakPoint speakPoint = viewer.mReadingHelper.findSpeakPoint(screenX, screenY);
					if (speakPoint != null) {
						selectedSpeakPoint = speakPoint;
					}

					PageLayout pageLayout = ((TextDocument) viewer.doc)
							.getPageLayout();
					if (pageLayout != null) {
						if ((screenY < pageLayout.top)) {
							Logger.debug("AndroidKJFileViewFrame===上一页");
							selectedSpeakPoint = null;
							moveDownward = false;
							viewer.onViewerCmd(117);
						}

						if (screenY > pageLayout.bottom) {
							Logger.debug("AndroidKJFileViewFrame===下一页");
							selectedSpeakPoint = null;
							moveDownward = true;
							viewer.onViewerCmd(116);
						}
					}
				}
			}
			Logger.debug("AndroidKJFileViewFrame===ACTION_MOVE");

			break;
		}

		case MotionEvent.ACTION_UP:

			// A tap toggles the reading bar: closing it resumes speech, and opening it pauses
			// speech and shows the paused state.
			if (!speakSelectView.getShowLineState()) {
				if (readSetBar.getShowStatus()) {
					setReadingBarShown(false);
					if (viewer.mReadingHelper != null) {
						viewer.mReadingHelper.resume();
						readSetBar.setPauseState(false);
					}
				} else {
					setReadingBarShown(true);
					if (viewer.mReadingHelper != null) {
						viewer.mReadingHelper.pause();

						readSetBar.setPauseState(true);
					}
					break;
				}
			} else {
				speakSelectView.setShowLineState(false);
				screenY = (int) event.getRawY();
				if (Math.abs(screenY - touchStartY) > touchSlop) {
					if (viewer.mReadingHelper != null) {
						// The start point is the point under the finger. Failing that, after a
						// backward page turn, speech starts from the last speak point on the new
						// page.
						if (selectedSpeakPoint != null) {
							mark = selectedSpeakPoint.getIndex();
							viewer.mReadingHelper.setStartPoint(selectedSpeakPoint);
						} else {
							if (!moveDownward) {
								List<SpeakPoint> allSpeakPoint = ((TextDocument) viewer.doc)
										.getPageLayout().getSpeakPoints();
								if (allSpeakPoint.size() > 0) {
									SpeakPoint speakPoint = allSpeakPoint.get(allSpeakPoint.size() - 1);
									mark = speakPoint.getIndex();
									viewer.mReadingHelper.setStartPoint(speakPoint);
								}
							}

						}

						// Speech is stopped before restarting. An index of 0, which is also the
						// value when no point was found, clears the start point, so startSpeaking
						// begins from index 0 without one.
						viewer.mReadingHelper.stop();
						if (mark == 0) {
							viewer.mReadingHelper.setStartPoint(null);
						}

						viewer.mReadingHelper.startSpeaking((TextDocument) viewer.doc,
								mark);
					}
				}
				break;
			}
		}
		// Every event redraws the overlay and is consumed, so touches never reach the views
		// underneath while this listener is attached.
		speakSelectView.invalidate();
		return true;
	}

	/**
	 * Detaching also clears the guide line and redraws, so no line is left on screen.
	 */
	public void setSelectSpeakViewOnTouchListener(boolean b) {
		if (speakSelectView != null) {
			if (b) {
				speakSelectView.setOnTouchListener(this);
			} else {
				speakSelectView.setOnTouchListener(null);
				speakSelectView.setShowLineState(false);
				speakSelectView.invalidate();
			}
		}
	}

	private FunListener funListener;

	/**
	 * Must be called after construction, since the bottom bar exists by then. Bottom-bar functions
	 * are forwarded to funListener.onFunction, whose default routes them through
	 * KReaderBottomNew.dispatch.
	 */
	public void setOnFunListener(FunListener onFunListener) {
		this.funListener = onFunListener;
		readerBottom.setOnFunListener(new KReaderBottomNew.OnFunListener() {
			@Override
			public void onFunction(int function) {
				funListener.onFunction(function);
			}
		});
	}

	public void setBottomProgress(long bookId, int chapterIndex) {
		if (readerBottom != null) {
			readerBottom.setProgress(bookId,chapterIndex);
		}
	}
	
	public void setBottomPage(int chapterIndex) {
		if (readerBottom != null) {
			readerBottom.setPage(chapterIndex);
		}
	}

	/**
	 * Quick adjustments pass their display duration as the second argument.
	 */
	public void setCaptionInfo(String info, long percent) {
		if (captionBar != null)
			captionBar.setInfo(info, percent);
	}

	private ReloadListener reloadListener;

	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	public void setBookmarkStatusLinistener(CaptionBar2.OnFunListener listener) {
		captionBar.setOnFunListener(listener);
	}

	public void setHasAddedBookmark(AndroidTextDocumentRender.OnFunListener listener) {
		if (kjFileView != null) {
			kjFileView.setHasAddedBookmark(listener);
		}
	}

	public void refreshView() {
		if (kjFileView != null) {
			kjFileView.refreshPage();
		}
	}

	/**
	 * Reapplies the current theme text colour to both ad layouts, for use after the theme changes.
	 */
	public void switchTheme() {
		int color = getThemeTxtColor();
		Logger.error("testKRA", "switchTheme====" + color);
		if (headerBar != null) {
			headerBar.applyTextColor(color);
		}
		if (footerBar != null) {
			footerBar.applyTextColor(color);
		}
	}

	/**
	 * Keeps only the low 24 bits of the theme colour and parses them back as an opaque colour. For
	 * example, 0x80123456 becomes "#123456", which gives 0xFF123456.
	 */
	private int getThemeTxtColor() {
		return Color.parseColor(String.format("#%06X", getKJViewer().setting.theme.style.textColor & 0x00ffffff));
	}

	public void refreshCaptionBar() {
		if (captionBar != null) {
			captionBar.refresh();
		}
	}
	
}
