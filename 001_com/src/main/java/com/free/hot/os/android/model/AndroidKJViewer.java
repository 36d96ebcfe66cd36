/*
 * Connects the platform-independent KJViewer core to an Android Activity and a ReaderViewFrame. It
 * loads settings, then applies orientation, brightness and screen timeout, installs the input
 * tools for each document type, paints the reading background and builds page-turn animations from
 * a captured screen. Numeric viewer commands go through onViewerCmd, which offers each one to the
 * frame, the owner view and the open document before its own switch. That switch opens dialogs,
 * activities and store pages, and onActivityResult handles the results under the same request
 * codes. initKJViewer must run before most other methods, because they use the stored activity and
 * setting. Speech-reading state (mReadingHelper, txtReadIndex, stopPersent, beganOnLastPage) is
 * shared by initListenReading, onStop, onResume and onPostOpenFile.
 */
package com.free.hot.os.android.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.base.R;
import com.free.hot.kernel.file.FileEntry;
import com.free.hot.kernel.file.FileNames;
import com.free.hot.kernel.file.FilePath;
import com.free.hot.kernel.file.TempFiles;
import com.free.hot.kernel.file.format.online.OnlineResource;
import com.free.hot.kernel.file.format.source.DataSource;
import com.free.hot.kernel.file.format.source.OnlineDataSource;
import com.free.hot.kernel.file.format.source.TxtDataSource;
import com.free.hot.kernel.viewer.Annotation;
import com.free.hot.kernel.viewer.AnnotationList;
import com.free.hot.kernel.viewer.BaseTextDocument;
import com.free.hot.kernel.viewer.Bookmark;
import com.free.hot.kernel.viewer.ContextMenuInfo;
import com.free.hot.kernel.viewer.Document;
import com.free.hot.kernel.viewer.FileType;
import com.free.hot.kernel.viewer.HtmlDocument;
import com.free.hot.kernel.viewer.KJViewer;
import com.free.hot.kernel.viewer.PageLayout;
import com.free.hot.kernel.viewer.ReadHistoryItem;
import com.free.hot.kernel.viewer.TextDocument;
import com.free.hot.kernel.viewer.TextPosition;
import com.free.hot.kernel.viewer.TimerListener;
import com.free.hot.kernel.viewer.ViewerOwner;
import com.free.hot.kernel.viewer.WorkRect;
import com.free.hot.kernel.viewer.setting.AnimationFx;
import com.free.hot.kernel.viewer.setting.AnimationSetting;
import com.free.hot.kernel.viewer.setting.Background;
import com.free.hot.kernel.viewer.setting.SettingDao;
import com.free.hot.kernel.viewer.setting.Theme;
import com.free.hot.kernel.viewer.setting.ViewerCommands;
import com.free.hot.kernel.viewer.tool.ImagePanTool;
import com.free.hot.kernel.viewer.tool.TextPanTool;
import com.free.hot.kernel.viewer.tool.Tool;
import com.free.hot.kernel.viewer.tool.ToolManager;
import com.zh.base.util.DeviceUtils;
import com.free.hot.os.android.dialog.ResetDialog;
import com.free.hot.os.android.model.tool.AndroidKJViewerDragTool;
import com.free.hot.os.android.model.tool.AndroidKJViewerTxtSelTool;
import com.free.hot.os.android.net.common.FinishCallback;
import com.free.hot.os.android.net.common.ServerConfig;
import com.free.hot.os.android.net.store.BookShelfAdder;
import com.free.hot.os.android.net.store.ChapterDownloader;
import com.free.hot.os.android.net.store.StatReporter;
import com.free.hot.os.android.service.StatService;
import com.free.hot.os.android.ui.activity.AppSettingActivity;
import com.free.hot.os.android.ui.activity.AppSettingLightActivity;
import com.free.hot.os.android.ui.activity.BackgroundLoader;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.novel.newversion.activity.FeedbackActivity;
import com.free.hot.os.android.ui.activity.InnerFileActivity;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.activity.WhatNewActivity2;
import com.free.hot.os.android.ui.main.BitmapAnimator;
import com.free.hot.os.android.ui.main.FileOpenTask;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.ReaderViewFrame;
import com.free.hot.os.android.ui.main.system.NetworkChecker;
import com.free.hot.os.android.ui.main.system.SettingStore;
import com.free.hot.os.android.ui.page.BackgroundPage;
import com.free.hot.os.android.ui.page.FontPage;
import com.free.hot.os.android.ui.page.FontTypePage;
import com.free.hot.os.android.ui.page.GesturePage;
import com.free.hot.os.android.ui.page.MarginPage;
import com.free.hot.os.android.ui.page.OfficialPluginPage;
import com.free.hot.os.android.ui.page.QuickSettingPage;
import com.free.hot.os.android.ui.page.ScreenGesturePage;
import com.free.hot.os.android.ui.page.ScreenPage;
import com.free.hot.os.android.ui.page.ThemePage;
import com.free.hot.os.android.ui.page.ThirdPartyPluginPage;
import com.free.hot.os.android.ui.page.TurnPagePage;
import com.free.hot.os.android.ui.page.TypesetPage;
import com.free.hot.os.android.ui.page.habit.AnimationSoundPage;
import com.free.hot.os.android.ui.page.habit.AssistantPage;
import com.free.hot.os.android.ui.page.habit.ClickPage;
import com.free.hot.os.android.ui.page.habit.OtherSettingPage;
import com.free.hot.os.android.ui.page.habit.ScrollPage;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog;
import com.free.hot.os.android.ui.uicontrols.CommonDialog;
import com.free.hot.os.android.ui.uicontrols.FloatingTextToolbar;
import com.free.hot.os.android.ui.uicontrols.SettingDialog;
import com.free.hot.os.android.ui.uicontrols.ThemeItem;
import com.free.hot.os.android.ui.uicontrols.Toaster;
import com.free.hot.os.android.ui.view.FileInfoDialog;
import com.free.hot.os.android.ui.view.ReaderColors;
import com.free.hot.os.android.ui.view.ShareDialog;
import com.free.hot.os.android.util.ComicReaderHelper;
import com.free.hot.os.android.util.FileHelper;
import com.free.hot.os.android.util.FileNameUtil;
import com.free.hot.os.android.util.LogUtil;
import com.free.hot.os.android.util.PrefsUtil;
import com.free.hot.os.android.util.ReadingState;
import com.zh.base.util.StringUtils;
import com.free.hot.os.android.util.UpdateInfo;
import com.free.hot.os.android.util.UpdateManager;
import com.free.hot.os.android.vicereading.OnSpeakListener;
import com.free.hot.os.android.vicereading.ReadingHelper;
import com.free.hot.os.android.vicereading.VolumeJumper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zh.base.config.AppConfig;
import com.zh.base.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class AndroidKJViewer extends KJViewer {
	/**
	 * Stays null until initKJViewer runs. Nearly every command handler, dialog and the battery
	 * receiver registration use it, so none of them work before that call.
	 */
	private Activity activity = null;
	private ReaderViewFrame frame = null;

	/**
	 * Cached copy of the last Background that changeViewBkg painted. Comparing against it with
	 * differsFrom avoids reloading and rescaling bitmaps when nothing changed. Setting it to null
	 * forces the next call to repaint.
	 */
	private Background curBkg = null;
	/**
	 * Created lazily on the sound thread in turnPageSoundPlay and stopped and released in exit,
	 * after which the next sound call would create it again.
	 */
	private MediaPlayer mediaPlayer = null;

	/**
	 * Screenshot of the view taken just before a file open or a history navigation.
	 * createBmpAnimator takes it over and sets the field to null, and clearLastScreen recycles it.
	 * Either way, only one bitmap is held at a time.
	 */
	public Bitmap lastScreen;

	/**
	 * Receives ACTION_BATTERY_CHANGED broadcasts while registered by registReceiver, turns the
	 * level into a percentage and hands it to setBetteryLife.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);

				// Integer percentage of level over scale. For example, level 45 with scale 50
				// gives 45*100/50 = 90. A missing scale extra defaults to 100, so the raw level is
				// used as a percent, and a missing level gives 0.
				byte val = (byte) (level * 100 / scale);

				setBetteryLife(val);
			}
		}
	};

	/**
	 * Only stores the frame. The activity arrives later through initKJViewer. Other methods check
	 * frame for null before using it, but onCmd_OpenFile and the speech callbacks use it without
	 * that check.
	 */
	public AndroidKJViewer(ReaderViewFrame frame) {
		super();
		this.frame = frame;
	}

	public void initKJViewer(Activity activity) {
		// The activity must be stored first, because loadSetting(null) passes it to
		// KJApplicationInfo.startService and resetKJViewerEnv reads and writes window state
		// through it.
		this.activity = activity;

		loadSetting(null);
		resetKJViewerEnv();
	}

	/**
	 * Does nothing while activity is null. exit later unregisters the same receiver and clears the
	 * field.
	 */
	public void registReceiver(){
		if (activity != null){
			activity.registerReceiver(batteryInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}
	}

	@Override
	public boolean loadSetting(SettingDao settingDao) {
		// With a DAO given, the shared setting and history are taken from KJApplicationInfo
		// instead of being reloaded. With null, the service is started and the base class loads
		// from the SettingStore singleton.
		if (settingDao != null) {
			this.settingDao = settingDao;
			this.setting = KJApplicationInfo.setting;
			readHis = KJApplicationInfo.history;
		} else {
			KJApplicationInfo.startService(activity);
			super.loadSetting(SettingStore.getInstance());
		}

		// Both paths end by applying the full-screen flag from whichever setting object is now
		// current.
		setFullScreen(setting.basic.fullScreen);

		return true;
	}

	@Override
	public void exit(boolean toTopActivity) {
		LogUtil.d("RESOURCE",
				"#####################AndroidKJViewer exit ");
		// The close flag is raised before any teardown, so code that checks it sees the viewer as
		// closing during the rest of this method.
		this.setRequireCloseFlag(true);

		try {
			this.clearListener();
			Toaster.cancel();

			if (batteryInfoReceiver != null) {
				LogUtil.d("RESOURCE",
						"########### unregisterReciver(batteryInfoReceiver)");
				// The field is set to null after unregistering, so a second exit call skips this
				// block instead of unregistering again.
				activity.unregisterReceiver(batteryInfoReceiver);
				batteryInfoReceiver = null;
			}

			// The player is stopped and released so its native resources are freed. Setting it to
			// null lets turnPageSoundPlay create a fresh one if it is called again.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			// Opened files are released only when no data load is in progress. While a load runs,
			// the base class resources are left alone.
			if (!this.isInDataLoading()) {
				LogUtil.d("RESOURCE",
						"!!!!!!!!! in data loading, don't release resource now ");

				// close all opened file
				super.releaseResource(toTopActivity);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Adds Android-side cleanup to the base recycle: temporary files are deleted, the pending
	 * screenshot is recycled, and the BitmapAnimator cache is freed.
	 */
	@Override
	public void recycle() {
		super.recycle();

		TempFiles.clear();

		clearLastScreen();
		BitmapAnimator.releaseCache();
	}

	/**
	 * Pushes the current setting onto the window: orientation, brightness, timeout. It then lets
	 * the owner view and the bottom bar of the frame pick up the change. It is called after init,
	 * after a settings reset and after returning from the settings activity (request 107).
	 */
	public void resetKJViewerEnv() {
		NetworkChecker.setOrientation(activity, setting.basic.orientation);
		// When the "isSystemLight" preference is on, brightness follows the system value, and the
		// stored setting.basic.brightness is ignored.
		if(PrefsUtil.getBoolean(activity, "isSystemLight", "isSystemLight", false)){
			if (!NetworkChecker.isAutoBrightness(activity)) {
				// The system brightness fraction is scaled to a 0 to 100 value. For example, 0.5
				// becomes 50. When automatic brightness is on, -1 is passed instead.
				NetworkChecker.setBrightness(activity, (int)(NetworkChecker.getSystemBrightness(activity) * 100));
			}else{
				NetworkChecker.setBrightness(activity, -1);
			}
		}else{
			NetworkChecker.setBrightness(activity, setting.basic.brightness);
		}
		// screenTimeout 2 maps to 5*60*1000 = 300000 ms and 3 maps to 1800000 ms. Every other
		// value passes 0 as the duration, together with the raw mode.
		if (setting.basic.screenTimeout == 2) {
			NetworkChecker.setScreenTimeout(activity, setting.basic.screenTimeout, 5 * 60 * 1000);
		} else if (setting.basic.screenTimeout == 3) {
			NetworkChecker.setScreenTimeout(activity, setting.basic.screenTimeout, 30 * 60 * 1000);
		} else {
			NetworkChecker.setScreenTimeout(activity, setting.basic.screenTimeout, 0);
		}

		// The owner view reapplies the setting only when one is bound, so calling this before
		// setActiveView is harmless.
		if (getOwner() != null)
			getOwner().applySetting();
		
		if(frame!=null){
			frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());
		}
	}

	@Override
	public boolean asyncOpenFile(String path, FileType docType, int param) {
		// Any older screenshot is freed first so that at most one is held.
		clearLastScreen();

		// When a document is already shown, the current view is captured so the open can be
		// animated from the old page to the new one.
		if (isOpen()){
			lastScreen = createScreenShots(getActiveView());
		}

		// FileOpenTask does the open in the background, so true here only means the task was
		// started, not that the file opened.
		FileOpenTask.start(activity, this, path, docType, param);

		return true;
	}

	/**
	 * Recycles the bitmap only if it is still alive, and sets the field to null in every case, so
	 * it is safe to call repeatedly.
	 */
	private final void clearLastScreen() {
		if (lastScreen != null) {
			if (!lastScreen.isRecycled()) {
				lastScreen.recycle();
			}
			lastScreen = null;
		}
	}

	@Override
	public Document createDocument(int type) {
		// The base class builds the document. This override only attaches tools, and returns
		// whatever the base returned, including null.
		Document doc = super.createDocument(type);

		try {
			if (doc != null) {
				ToolManager toolManager = doc.getToolManager();

				switch (type) {
				case 1: {
					// Array order sets tool indices. changePageMode pairs index 0 with the name
					// "Text.PanTool" and index 1 with "Text.DragTool", and onCmd_ChooseTools
					// switches between those two indices.
					toolManager.register(new Tool[] {
							new TextPanTool(),
							new AndroidKJViewerDragTool(),
							new AndroidKJViewerTxtSelTool() }, 0);

					// Restores the tool saved in setting.basic.textTool. If no tool has that name,
					// the tool chosen at registration stays active.
					Tool tool = toolManager
							.findByName(setting.basic.textTool);

					if (tool != null)
						toolManager.activate(tool);

					break;
				}

				case 3: {
					Tool[] arr = {
						new ImagePanTool(),
						new AndroidKJViewerDragTool()
					};

					doc.getToolManager().register(arr, 0);

					// Image documents restore their tool from the separate
					// setting.basic.imageTool, so text and image documents keep their own choice.
					Tool tool = toolManager
							.findByName(setting.basic.imageTool);
					if (tool != null)
						toolManager.activate(tool);

					break;
				}
				}
			}

		} catch (Error ar) {
			// Errors as well as exceptions are caught here, so a failed tool setup still returns
			// the document without tools, instead of aborting the open.
			ar.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return doc;
	}

	/**
	 * Swaps the owner only when it changes: the old owner is unbound before the new one is bound.
	 * Passing null just unbinds. It always returns true.
	 */
	public boolean setActiveView(ViewerOwner view) {
		LogUtil.d("RESOURCE",
				"******AndroidKJViewer setActiveView("
						+ (view == null ? "null" : "not null") + ")");

		ViewerOwner orgOwner = getOwner();
		if (orgOwner != view) {

			if (orgOwner != null)
				orgOwner.bindViewer(this, false);

			if (view != null)
				view.bindViewer(this, true);
		}

		return true;
	}

	public View getActiveView() {
		ViewerOwner view = getOwner();
		// The owner is cast to View, so any ViewerOwner bound here must also be an Android View.
		return view == null ? null : (View) view;
	}

	public void changeOpenFileStatus(boolean open) {
		if (frame != null)
			frame.setOpenFileStatus(open);
	}

	@SuppressLint("NewApi")
	public void changeViewBkg(View v, boolean needSetDaynight) {
		if (v == null || activity == null)
			return;

		// Clearing the cache forces a repaint even when the background is unchanged, which
		// day/night switches and activity results rely on.
		if (needSetDaynight)
			curBkg = null;

		Background bkg = null;
		// Documents of type 3 take their background from imageTheme, and all other types take it
		// from the text theme.
		if (this.getDocType() != 3)
			bkg = setting.theme.background;
		else
			bkg = setting.imageTheme.background;

		if (curBkg == null || curBkg.differsFrom(bkg)) {
			try {
				// The background is cloned, so later edits to the setting are detected by
				// differsFrom instead of changing the cached copy as well.
				curBkg = (Background) bkg.clone();
				// The hint color is reset to the dark color on each repaint. Only built-in
				// resource indices 5 and 8 switch it to the other color below.
				ReaderColors.hintColor = activity.getResources().getColor(
						R.color.reading_dark_color);
				int clrType = curBkg.getResIndex();

				// A resource index from 1 to BACKGROUND_RES.length selects a built-in drawable
				// (index minus one into the array). Any other value falls back to the image path
				// or the plain color.
				if (clrType == -1 || clrType < 1
						|| clrType > Theme.BACKGROUND_RES.length) {

					if (curBkg.getImagePath() != null) {
						Bitmap bmp = BackgroundLoader.loadBitmap(curBkg.imagePath);

						if (bmp != null) {
							Bitmap bmp2 = BackgroundLoader.scaleToScreen(
									activity, bmp);

							// When scaling produced a new bitmap, the unscaled original is
							// recycled at once and only the scaled one is kept on the view. When
							// scaling returned the same object or null, the original is used.
							if (bmp2 != null && bmp != bmp2) {
								bmp.recycle();
								if (Build.VERSION.SDK_INT >= 16)
									v.setBackground(new BitmapDrawable(
											activity.getResources(), bmp2));
								else 
									v.setBackgroundDrawable(new BitmapDrawable(
										bmp2));
							} else {
								if (Build.VERSION.SDK_INT >= 16)
									v.setBackground(new BitmapDrawable(
											activity.getResources(), bmp));
								else 
									v.setBackgroundDrawable(new BitmapDrawable(
										bmp));
							}
							// Returning here skips the color and gradient code, so an image
							// background is never overwritten by a fill.
							return;
						} else {
							// When the image cannot be loaded, the theme is reset to built-in
							// background 1 and the cache is refreshed from it. The code then falls
							// through to paint that copy's color or gradient.
							setting.theme.resetBackground(1);
							curBkg = (Background) setting.theme.background
									.clone();
							
						}
					}

					// gradient 0 means a solid fill. Values from 1 to 8 choose an entry of Orient
					// (gradient minus one).
					if (curBkg.gradient == 0) {
						v.setBackgroundColor(curBkg.color);
					} else {
						int r = Color.red(curBkg.color);
						int g = Color.green(curBkg.color);
						int b = Color.blue(curBkg.color);

						// Each stop darkens the base color by percent/255. For example, red 200
						// with 185 gives 200*185/255 = 145, so the gradient runs from the full
						// color to about 73 percent brightness.
						int[] percents = { 255, 246, 221, 208, 185 };

						int[] clrs = new int[percents.length];
						for (int i = 0; i < clrs.length; i++){
							clrs[i] = Color.rgb(r
									* percents[i] / 255, g * percents[i] / 255, b * percents[i]
											/ 255);
						}

						GradientDrawable bg = new GradientDrawable(
								Orient[curBkg.gradient - 1], clrs);
						// Dithering smooths the banding between the five close color stops.
						bg.setDither(true);

						v.setBackgroundDrawable(bg);
					}
				} else {
					if (clrType == 5 || clrType == 8) {
						ReaderColors.hintColor = activity.getResources()
								.getColor(R.color.reading_hint_color);
					}
					// API 16 and later use setBackground, and older releases use the deprecated
					// setBackgroundDrawable with the same drawable.
					if (Build.VERSION.SDK_INT >= 16){
						v.setBackground(BackgroundLoader.loadDrawable(
								activity,
								Theme.BACKGROUND_RES[clrType - 1]));
					}else{
						v.setBackgroundDrawable(BackgroundLoader.loadDrawable(
							activity,
							Theme.BACKGROUND_RES[clrType - 1]));
					}
				}
			} catch (Error ar) {
				ar.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Resets the dirty rectangle with null, then captures the view as a bitmap that the caller
	 * owns and must recycle.
	 */
	public Bitmap createScreenShots(View view) {
		this.setDirtyRect(null);

		return BitmapAnimator.capture(view);
	}

	/**
	 * Eight gradient directions, indexed by Background.gradient minus one in changeViewBkg.
	 */
	private static final GradientDrawable.Orientation[] Orient = {
			GradientDrawable.Orientation.BL_TR,
			GradientDrawable.Orientation.BR_TL,
			GradientDrawable.Orientation.TL_BR,
			GradientDrawable.Orientation.TR_BL,
			GradientDrawable.Orientation.BOTTOM_TOP,
			GradientDrawable.Orientation.TOP_BOTTOM,
			GradientDrawable.Orientation.LEFT_RIGHT,
			GradientDrawable.Orientation.RIGHT_LEFT };

	/**
	 * Reused animation objects for the page-curl mode. They are filled from the user's durations
	 * on each request, so the setting's own AnimationFx objects are never changed.
	 */
	private AnimationFx fxPrevPage;
	private AnimationFx fxNextPage;

	/**
	 * Maps a command to the animation that should play for it. Commands without an entry return
	 * null.
	 */
	public AnimationFx getAnimationFX(int cmd) {

		AnimationFx fx = null;
		AnimationSetting d = setting.animation;

		switch (cmd) {
		case 105:
		case 117:
			Logger.d("AndroidKJViewer==上一页=1=");
			int type = this.getDocType();

			// Image documents (type 3) always use their own image animations, whatever the
			// page-turn mode is.
			if (type == 3) {
				fx = d.imagePrevPage;
			} else {
				if (type == 1)
					Logger.d("AndroidKJViewer==上一页=2=");

				// With realTurn on, a reused AnimationFx is set to effect 4 for this direction (3
				// for the other direction below). Only the duration is copied from the configured
				// animation.
				if (setting.pageTurn.realTurn) {
					Logger.d("AndroidKJViewer==上一页=3=");
					if (fxPrevPage == null)
						fxPrevPage = new AnimationFx();

					fxPrevPage.set(4, d.prevPage.duration);
					Logger.d("AndroidKJViewer==上一页=4=");
					fx = fxPrevPage;
				} else {
					Logger.d("AndroidKJViewer==上一页=5=");
					fx = d.prevPage;
				}
			}

			break;

		case 106:
		case 116:
			Logger.d("AndroidKJViewer==下一页=");
			type = this.getDocType();

			if (type == 3) {
				fx = d.imageNextPage;
			} else {
				if (type == 1)
					Logger.d("AndroidKJViewer==下一页=1=");

				if (setting.pageTurn.realTurn) {
					Logger.d("AndroidKJViewer==下一页=2=");
					if (fxNextPage == null)
						fxNextPage = new AnimationFx();

					Logger.d("AndroidKJViewer==下一页=3=");
					fxNextPage.set(3, d.nextPage.duration);

					fx = fxNextPage;
				} else {
					Logger.d("AndroidKJViewer==下一页=4=");
					fx = d.nextPage;
				}
			}

			break;

		case 109:
			fx = d.openFile;
			break;

		case 120:
			// The choice depends on the state before the toggle: currently full screen plays the
			// exit animation.
			fx = setting.isFullScreen() ? d.exitFullScreen : d.enterFullScreen;
			break;

		case 123:
			fx = d.navigateFront;
			break;

		case 124:
			fx = d.navigateBack;
			break;
		}

		return fx;
	}

	/**
	 * Hands the stored lastScreen to the animator and clears the field, so the animator owns it
	 * from then on. With no live screenshot it returns null and leaves bmp untouched for the
	 * caller.
	 */
	public BitmapAnimator createBmpAnimator(Bitmap bmp, AnimationFx fx) {
		BitmapAnimator bap = null;
		if (lastScreen != null && !lastScreen.isRecycled()) {
			Bitmap curScreen = lastScreen;
			lastScreen = null;

			bap = this.createBmpAnimator(curScreen, bmp, fx);
		}

		return bap;
	}

	public BitmapAnimator createBmpAnimator(Bitmap curScreen,
			Bitmap bmp, AnimationFx fx) {
		BitmapAnimator bap = null;

		// Both frames are needed. If either is missing, whichever bitmaps exist are recycled and
		// garbage collection is requested, so after a null result the caller must not use either
		// bitmap.
		if (bmp != null && curScreen != null) {
			bap = new BitmapAnimator(this, activity, curScreen, bmp, fx,
					setting.theme.background);
		} else {
			if (curScreen != null && !curScreen.isRecycled()) {
				curScreen.recycle();
			}

			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

			System.gc();
		}

		return bap;
	}

	public void bmpAnimatorDraw(View v, Canvas canvas, BitmapAnimator bap) {
		if (bap != null) {
			// Whether the animation is finished is read before drawing. The frame where it becomes
			// finished is therefore still drawn, and the animation ends on the following call.
			boolean finished = bap.isFinished();
			try{
				bap.draw(canvas);
			}catch(Exception e){
				e.printStackTrace();
			}catch(Error error){
				error.printStackTrace();
			}
			
			// After the animation ends, the view keeps invalidating only in auto-scroll mode.
			// While the animation runs, each draw schedules the next one.
			if (finished){
				bap.end();
				if (this.isAutoScrollMode())
				v.invalidate();
			}else
				v.invalidate();

		}
	}

	@Override
	public void showContextMenu(ContextMenuInfo info) {
		// Long-presses on an annotation in a text document (type 1) get a floating toolbar. Every
		// other target goes to the base context menu.
		if (getDocType() == 1 && info != null && info.target != null
				&& info.target instanceof Annotation) {

			final int[] cmd = { R.string.anno_menu_change_color,
					R.string.anno_menu_share, R.string.anno_menu_copy,
					R.string.anno_menu_delete};

			// The string resource ids serve both as the icon list and as button ids. The click
			// handler tells buttons apart by comparing view.getId() with those string ids.
			int[] icons = cmd;
			final Annotation anno = (Annotation) info.target; 

			DialogHelper.showToolbar(getActivity(), icons, cmd,
					info.position, 2, info.target,

					new FloatingTextToolbar.OnToolbarClickListener() {
						@Override
						public void onClick(View view, Object param) {
							int id = view.getId();
							if (id == R.string.anno_menu_share) {
								UpdateInfo.share(view.getContext(),
										anno.text);
							} else if (id == R.string.anno_menu_copy) {
								UpdateInfo.copy(view.getContext(),
										anno.text);
							} else if (id == R.string.anno_menu_delete) {
								// Deletion saves and refreshes only when the annotation is still
								// in the list, so a stale toolbar cannot remove or save twice.
								TextDocument doc = (TextDocument) AndroidKJViewer.this.doc;
								
								AnnotationList annos = doc.getAnnotations();
								if (annos != null) {
									if (annos.contains(anno)) {
										annos.remove(anno);

										doc.saveAnnotations();

										AndroidKJViewer.this
												.refresh(true, null);
									}
								}
							}  else if (id == R.string.anno_menu_change_color) {
								// An annotation color of 0 starts the picker at the theme
								// highlight color instead.
								DialogHelper.showColorPicker(view.getContext(),
										anno.color == 0 ? AndroidKJViewer.this.setting.theme.highlight.color
												: anno.color,
										R.string.txt_set_theme_bkg_color, true,
										new ColorPickerDialog.OnColorChangedListener() {
											@Override
											public void onColorChanged(
													int color) {
												TextDocument doc = (TextDocument) AndroidKJViewer.this.doc;
												AnnotationList annos = doc.getAnnotations();
												
												if (annos != null) {
													// Membership is checked again when the color is
													// chosen, so a new color is saved only for an
													// annotation the document still holds.
													if (annos
															.contains(anno)) {
														anno.color = color;

														doc.saveAnnotations();

														AndroidKJViewer.this
																.refresh(
																		true,
																		null);
													}
												}
											}
										});
							}
						}
					});
		} else {
			super.showContextMenu(info);
		}
	}


	public void showOptionsMenu(int type) {
		// Any open document leaves special modes first, so the menu is not shown over auto-scroll
		// or selection.
		if (this.isOpen()) {
			this.setNormalMode();
		}

		// Category 13 only leaves full screen. Other categories show a menu built from the enabled
		// commands, and the reading position is saved in both cases.
		if (type == 13) {
			if (this.setting.isFullScreen()) {
				this.setFullScreen(false);
			}
		} else {
			int[] cmd = this.getViewerCmdByCategory(type);
			DialogHelper.showOptionsMenu(activity, this, cmd);
		}

		this.saveReadPos(true);
	}

	/**
	 * Picks the archive or plain command list for categories 11 and 12, then keeps only the
	 * commands viewerCmdIsEnable accepts. It returns null for other categories, and also when
	 * nothing is enabled, which is passed on to DialogHelper.showOptionsMenu.
	 */
	private int[] getViewerCmdByCategory(int type) {
		int[] arrCmds = null;
		switch (type) {
		case 11:
			if (doc != null && doc.isArchive())
				arrCmds = ViewerCommands.ARCHIVE_OPER_CMDS;
			else
				arrCmds = ViewerCommands.OPER_CMDS;
			break;

		case 12:
			if (doc != null && doc.isArchive())
				arrCmds = ViewerCommands.ARCHIVE_EXTENT_CMDS;
			else
				arrCmds = ViewerCommands.EXTENT_CMDS;
			break;
		}

		if (arrCmds != null) {
			ArrayList<Integer> cmds = new ArrayList<Integer>();
			for (int i = 0; i < arrCmds.length; i++) {
				if (viewerCmdIsEnable(arrCmds[i])) {
					cmds.add(arrCmds[i]);
				}
			}
			if (cmds.size() > 0) {
				arrCmds = new int[cmds.size()];
				for (int i = 0; i < arrCmds.length; i++) {
					arrCmds[i] = cmds.get(i);
				}

				return arrCmds;
			}
		}
		return null;
	}

	public boolean isPaperMode() {
		// Paper mode means the active tool's name matches "Text.DragTool", ignoring case. Because
		// of the isOpen guard, getActiveTool is called only while a document is open.
		return this.isOpen()
				&& "Text.DragTool".equalsIgnoreCase((String) this
						.getActiveTool().getName());
	}

	@Override
	public boolean onViewerCmd(int cmd) {
		
		boolean b = false;
		// Commands are offered first to the frame, then to the owner view, then to the open
		// document. Any one that handles a command stops the rest, so a command they already
		// handle never reaches the switch below.
		if(frame!=null&&frame.onViewerCmd(cmd)){
			return true;
		}
		if(owner!=null&&owner.handleCmd(cmd)){
			return true;
		}
		
		if(isOpen()&&doc.handleCmd(cmd))
			return true;
		
		switch (cmd) {
		case 100:
			StatService.onPrint();
			// b stays false only for commands not listed in the switch. The caller uses that to
			// see the command as unhandled.
			b = true;
			break;
		case 101:
			StatService.onSearch();
			onCmd_Search();
			b = true;
			break;
		case 102:
			onCmd_Quit();
			b = true;
			break;
		case 103:
			StatService.onGestureSetting();
			onCmd_GestureSetting();
			b = true;
			break;
		case 104:
			StatService.onAddBookmark();
			onCmd_AddBookmark();
			b = true;
			break;
		case 107:
			onCmd_Menu();
			b = true;
			break;
		case 109:
			onCmd_OpenFile();
			b = true;
			break;
		case 110:
			StatService.onFeedback();
			onCmd_Feedback();
			b = true;
			break;
		case 111:
			Logger.d("AndroidKJViewer==onViewerCmd=TBI_Chapter=");
			if((mOnFunListener != null)){
				mOnFunListener.toCatalogue();
			}
			b = true;
			break;
		case 112:
			// Command 112 is reported as handled without any action here.
			b = true;
			break;
		case 118:
			StatService.onShowPercent();
			onCmd_ShowPercent();
			b = true;
			break;
		case 119:
			StatService.onRotateScreen();
			onCmd_RotateScreen();
			b = true;
			break;
		case 120:
			setFullScreen(!setting.isFullScreen());
			b = true;
			break;
		case 123:
			onCmd_NavigateFront();
			b = true;
			break;
		case 124:
			onCmd_NavigateBack();
			b = true;
			break;
		case 125:
			onCmd_ShowUserGruid();
			b = true;
			break;
		case 126:
			StatService.onChooseCharset();
			onCmd_ChooseCharset();
			b = true;
			break;
		case 128:
			showOptionsMenu(13);
			b = true;
			break;
		case 129:
			onCmd_Share();
			b = true;
			break;
		case 130:
			onCmd_ShowInnerFiles();
			b = true;
			break;
		case 133:
			StatService.onAdjustBrightness();
			onCmd_AdjustBrightness();
			b = true;
			break;
		case 134:
			onCmd_ReadSetting();
			b = true;
			break;
		case 136:
			StatService.onChooseTools();
			onCmd_ChooseTools();
			b = true;
			break;
		case 137:
			onCmd_QuickSetting();
			b = true;
			break;
		case 139:
			onCmd_Html2Txt();
			b = true;
			break;
		case 140:
			onCmd_Txt2Html();
			b = true;
			break;
		case 141:
			StatService.onPinToStart();
			onCmd_PinToStart();
			b = true;
			break;
		case 142:
			StatService.onTypesetType();
			onCmd_TypesetType();
			b = true;
			break;
		case 143:
			StatService.onFont();
			onCmd_Font();
			b = true;
			break;
		case 144:
			StatService.onDayNightMode();
			onCmd_DayNeightMOde();
			b = true;
			break;
		case 145:
			StatService.onChineseConvert();
			onCmd_ChineseCovertMode();
			b = true;
			break;
		case 146:
			StatService.onResetSetting();
			onCmd_ResetSetting();
			b = true;
			break;
		case 147:
			StatService.onPluginSetting();
			onCmd_PluginSetting();
			b = true;
			break;
		case 148:
			onCmd_ScreenSetting();
			b = true;
			break;
		case 151:
			StatService.onHabitSetting();
			onCmd_Habit_Seting();
			b = true;
			break;
		case 152:
			StatService.onUIPageSetting();
			onCmd_UIPage_Seting();
			b = true;
			break;
		case 153:
			StatService.onChapterCatalogue();
			onlineBookMenuCmd(cmd);
			b = true;
			break;
		case 154:
			StatService.onChapterBuy();
			onlineBookMenuCmd(cmd);
			b = true;
			break;
		case 155:
			onlineBookMenuCmd(cmd);
			b = true;
			break;
		case 156:
			StatService.onRestoreBuyChapters();
			onlineBookMenuCmd(cmd);
			b = true;
			break;
		case 157:
			StatService.onRefreshChapter();
			onlineBookMenuCmd(cmd);
			b = true;
			break;
		case 158:
			onlineBookMenuCmd(cmd);
			b = true;
			break;
		case 160:
			StatService.onChangePayMode();
			changePayMode();
			b = true;
			break;
		case 161:
			Logger.d("AndroidKJViewer==onViewerCmd=TBI_Chapter=");
			if((mOnFunListener != null)){
				mOnFunListener.onDownload();
			}
			b = true;
			break;
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
			gotoBookstore(cmd);
			b = true;
			break;
		case 168:
			StatService.onSeniorSetting();
			seniorSeting();
			b = true;
			break;
		case 171:
			b = true;
			// The text read offset is reset and the command counts as handled even when speech is
			// refused below, so callers see it as consumed in both cases.
			txtReadIndex = 0;
			// Speech reading starts only for text documents in TXT or KOT format. Anything else
			// shows a toast and stops.
			if (!(doc instanceof TextDocument && (isFormat("TXT") || isFormat("KOT")))) {
				Toaster.show(activity,
						R.string.reading_open_faild);
				break;
			}
			// Network availability is passed as the flag initListenReading tests.
			initListenReading(NetworkChecker.isNetworkAvailable(activity));
			StatService.onListenReading();
			break;
		case 173:
			showOneShare();
			b = true;
			break;
		case 174:
			onCmd_ZoomMode();
			b = true;
			break;
		case 176:
			onCmd_ReadByKRComic();
			b = true;
			break;
		case 197:
			onCmd_OnlineUpdate();
			b = true;
			break;
		}
		return b;
	}

	private void showOneShare() {
		if(doc == null)
			return;
		// These casts require a text document backed by an OnlineDataSource. With no resource, the
		// dialog gets null ids.
		OnlineDataSource online = (OnlineDataSource)((TextDocument)doc).getDataSource();
		OnlineResource resource = online.getResource();
		
		String bookId = null;
		String bookUrl = null;
		if (resource != null) {
			bookId = resource.bookId;
			bookUrl = resource.url;
		}
		ShareDialog dialog = new ShareDialog(activity);
		dialog.setBookId(bookId);
		dialog.setBookUrl(bookUrl);
		dialog.show();
		
		StatReporter.report(activity,
				"br_share");
		StatService.onShare();
	}

	private void seniorSeting() {
		Activity activity = this.getActivity();
		Intent intent = null;
		
		// The brand check chooses between two settings activities. Both are started with request
		// 107, whose result reloads the settings.
		if(DeviceUtils.isBrand(activity, "Meizu")){
			intent = new Intent(activity, AppSettingLightActivity.class);
		}else{
			intent = new Intent(activity, AppSettingActivity.class);
		}
		activity.startActivityForResult(intent, 107);
	}

	private void gotoBookstore(int cmd) {
		final Activity activity = this.getActivity();
		String url = null;

		// The store needs a network connection and a logged-in user. Without either, it prompts or
		// silently returns before any URL is built.
		if (!NetworkChecker.isNetworkAvailable(activity)) {
			KJApplicationInfo.youNeedToOpenNet(activity);
			return;
		}

		if (!KJApplicationInfo.logined(activity)) {
			return;
		}

		switch (cmd) {
		case 163:
			url = KJApplicationInfo.nbsApi.getPageUrl(activity,
					"User/Signin");
			StatService.onSignIn();
			break;
		case 164:
			url = KJApplicationInfo.nbsApi.getBuyUrl(activity);
			StatService.onStoreBuy();
			break;
		case 165:
			url = KJApplicationInfo.nbsApi.getRechargeUrl(activity);
			break;
		case 166:
			url = KJApplicationInfo.nbsApi.getAccountDetailsUrl(activity);
			break;
		case 167:
			url = KJApplicationInfo.nbsApi.getPayDetailsUrl(activity);
			break;
		}
		// Commands without a matching branch leave url null, so nothing opens.
		if (!StringUtils.isEmpty(url)){
			OnlineBookStoreActivity.open(activity, url, null, null, R.string.recent_page_book_store);
		}

	}

	private void dlgEntireDownload(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View entireDownloadView = inflater.inflate(
				R.layout.dlg_entire_book_download, null);
		CommonDialog dlg = new CommonDialog(
				context);
		dlg.setBody(entireDownloadView);
		// Confirming closes the dialog and starts onCmd_DownLoad, which checks again whether the
		// book can be downloaded.
		dlg.setPositiveButton(R.string.ok_entire_download_txt,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onCmd_DownLoad();
					}
				});
		dlg.setNegativeButton(
				Html.fromHtml(context
						.getString(R.string.cancel_download_txt)),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dlg.setupButtons();
		dlg.show();
	}
	
	private void changePayMode() {
		// The dialog appears only for KOT books. For any other format the command does nothing.
		if (isFormat("KOT")){
			final Activity act = getActivity();
			LayoutInflater inflater = LayoutInflater.from(act);
			View v = inflater.inflate(R.layout.ctr_change_pay_mode_dialog,
					null);
			DialogHelper.showViewDialog(getActivity(), v,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							long bookid = 0;
							OnlineResource res = ((OnlineDataSource) ((BaseTextDocument) doc).getDataSource())
									.getResource();
							try{
								// A bookId that fails to parse leaves bookid at 0, and the
								// pay-mode change is skipped.
								bookid = Long.parseLong(res.bookId);
							}catch (Exception e){
							}
							
							if (bookid != 0){
								KJApplicationInfo.nbsApi.changePayMode(act, bookid);
							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

		}
	}

	private void onlineBookMenuCmd(int cmd) {
		Activity activity = this.getActivity();
		// Every online book command requires a network connection. Without one, the network prompt
		// is shown instead.
		if (!NetworkChecker.isNetworkAvailable(activity)) {
			KJApplicationInfo.youNeedToOpenNet(activity);
			return;
		} else {
			switch (cmd) {
			case 153:
				OnlineBookStoreActivity.open(activity,
						KJApplicationInfo.nbsApi.getBookDetailUrl(activity,
								getOnlineBookId(),"rd_bdn"), null, null, R.string.recent_page_book_store);
				break;
				
			case 154:
				OnlineBookStoreActivity.open(activity,
						KJApplicationInfo.nbsApi.getBookPurchaseUrl(activity,
								getOnlineBookId()), null, null, R.string.recent_page_book_store);
				break;
				
			case 155:
				OnlineBookStoreActivity.open(activity,
						KJApplicationInfo.nbsApi.getPurchaseRecordUrl(activity), null, null, R.string.recent_page_book_store);
				break;
				
			case 156:
				ChapterDownloader.restoreBoughtChapters(activity);
				break;
				
			case 157:
				OnlineBookStoreActivity.open(activity,
						KJApplicationInfo.nbsApi.getStoreHomeUrl(activity), null, null, R.string.recent_page_book_store);
				break;
				
			case 158:
				Dialog d = DialogHelper.createRechargeDialog(activity);
				if(d != null)
					d.show();
				
				break;
			}
		}

	}

	private String getOnlineBookId() {
		// Assumes the open document is a BaseTextDocument whose data source is an OnlineDataSource
		// with a resource, which holds for the online (KOT) commands that call it.
		OnlineDataSource res = (OnlineDataSource)(((BaseTextDocument) this.doc).getDataSource());
		OnlineResource info = res.getResource();
		return info.bookId;
	}

	public void onCmd_AdjustBrightness() {
		// Each settings dialog handler first leaves special modes and forces full screen, then
		// shows a SettingDialog with one or more pages and sets up its tabs before showing it.
		this.setNormalMode();
		this.setFullScreen(true);

		Activity activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);
		dlg.addPage(new ScreenPage(activity, this),
				activity.getString(R.string.page_screen));

		dlg.setupTabs();
		dlg.show();
	}

	public void onCmd_Font() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);

		FontPage screenFont = new FontPage(activity, this);
		FontTypePage fontType = new FontTypePage(activity, this);

		dlg.addPage(screenFont, activity.getString(R.string.page_font));
		dlg.addPage(fontType,
				activity.getString(R.string.theme_title_font));

		dlg.setupTabs();
		dlg.setName("FontSetting");
		dlg.show();
	}

	public void onCmd_Habit_Seting() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);

		AssistantPage assistant = new AssistantPage(activity, this);
		ScrollPage scroller = new ScrollPage(activity, this);
		ClickPage clickor = new ClickPage(activity, this);
		AnimationSoundPage animation = new AnimationSoundPage(activity, this);

		dlg.addPage(assistant, activity.getString(R.string.page_assistant_seting));
		dlg.addPage(scroller, activity.getString(R.string.page_scroll_seting));
		dlg.addPage(clickor, activity.getString(R.string.page_click_seting));
		dlg.addPage(animation, activity.getString(R.string.page_animation_sound_seting));

		dlg.setupTabs();
		dlg.setName("AssistantSeting");
		// The setting is saved to the store when the dialog closes, so all changes made on the
		// four pages are kept together.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SettingStore.getInstance().save(
						AndroidKJViewer.this.setting);
			}
		});

		dlg.show();
	}
	
	public void onCmd_UIPage_Seting() {
		this.setNormalMode();
		this.setFullScreen(true);
		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);
		
		FontPage screenFont = new FontPage(activity, this);
		FontTypePage  fontType  = new FontTypePage(activity, this);
		BackgroundPage  background = new BackgroundPage(activity, this);
		OtherSettingPage otherSeting = new OtherSettingPage(activity, this);
		
		dlg.addPage(screenFont,activity.getString(R.string.page_font));
		dlg.addPage(fontType, activity.getString(R.string.theme_title_font));
		dlg.addPage(background, activity.getString(R.string.theme_title_bkg));
		dlg.addPage(otherSeting, activity.getString(R.string.page_other_seting));
		
		dlg.setupTabs();
		dlg.setName("UIPageSeting");
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SettingStore.getInstance().save(
						AndroidKJViewer.this.setting);
			}
		});
		
		dlg.show();
	}

	/**
	 * Toggles orientation: current orientation 3 becomes 2, and any other value becomes 3. The
	 * result is stored in the setting and applied to the activity.
	 */
	public void onCmd_RotateScreen() {
		int to = 0;
		switch (NetworkChecker.getOrientation(getActivity())) {
		case 3:
			to = 2;
			break;

		default:
			to = 3;
			break;
		}
		setting.basic.orientation = to;
		NetworkChecker.setOrientation(getActivity(), setting.basic.orientation);
	}

	public void onCmd_PinToStart() {
		if (this.isOpen()) {
			// The position is saved first so the latest history entry points at the current book.
			// KOT books and an empty history fall through to the failure toast.
			this.saveReadPos(false);
			if (!isFormat("KOT")&& readHis != null && readHis.getCount() > 0) {
				ReadHistoryItem his = readHis.getLatest();
				String path = his.path;
				UpdateInfo.createShortcut(
						this.getActivity().getApplicationContext(), path);
				return;
			}
		}
		Toaster.show(getActivity(),
				R.string.pintostart_fail);
	}

	public void onCmd_ResetSetting() {
		if (this.isAutoScrollMode()) {
			this.setNormalMode();
		}
		DialogHelper.showConfirm(this.getActivity(),
				R.string.TBI_ResetSetting,
				R.string.reset_setting_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				// On confirmation, the setting is reset for the screen density and then synced and
				// saved. The work area is rebuilt from the active view size, and the environment
				// and theme are reapplied in that order. Choosing cancel does nothing, because no
				// listener is given for it.
				float density = NetworkChecker.getDensity();
				AndroidKJViewer.this.setting.reset(density);
				// -1 clears the theme page's selected id after the reset.
				ThemePage.selectedThemeId = -1;

				KJApplicationInfo.syncSetting(AndroidKJViewer.this);
				KJApplicationInfo.saveSetting();

				View view = getActiveView();
				if (view != null) {
					WorkRect workRect = new WorkRect(0, 0,
							view.getWidth(), view.getHeight());
					AndroidKJViewer.this.initWorkArea(workRect);
				}

				AndroidKJViewer.this.resetKJViewerEnv();
				AndroidKJViewer.this.fireChangeThemeEvent(null);

			}
		}, null);
	}
	
	public void onCmd_ResetSettingNew(Activity activity, ResetDialog dlg){
	}

	/**
	 * A null setting counts as daytime, and nightMode 0 means day, so any nonzero value means
	 * night.
	 */
	public boolean readingIsDaytimeMode() {
		if(setting == null)
			return true;
		if(setting.basic.nightMode == 0)
			return true;
		return false;
	}
	
	/**
	 * Toggles day and night. The night theme takes the current font style. The current theme is
	 * cloned into dayTheme before leaving day mode, so switching back restores it.
	 */
	public void onCmd_DayNeightMOde() {
		if (setting == null)
			return;
		Theme theme;
		if (readingIsDaytimeMode()) {
			theme = setting.nightTheme;
			theme.fontStyle = setting.theme.fontStyle;
			setting.basic.nightMode = 1;
			// remember the day theme before switching to night
			setting.dayTheme = (Theme) setting.theme
					.clone();
			ThemePage.selectedThemeId = theme.id;

		} else {
			theme = setting.dayTheme;
			theme.fontStyle = setting.theme.fontStyle;
			setting.basic.nightMode = 0;
			ThemePage.selectedThemeId = theme.id;
		}
		// When dayTheme was never saved, theme is null and nothing is applied, but switchTheme
		// still runs below.
		if (theme != null && setting != null) {
			// 修改屏幕亮度
			if (theme.brightness > 0)
				setBrightness(theme.brightness);

			// 设置主题
			setting.applyTheme((Theme) theme.clone(),
					false);

			this.fireChangeThemeEvent(null);

			if(frame != null)
				frame.buildMenus();
			SettingStore.getInstance().save(setting);
		}
		switchTheme();

	}

	public void onCmd_ChineseCovertMode() {
		DialogHelper.showChineseConvert(getActivity(),this);
	}

	public void onCmd_ZoomMode() {
		// Type 2 and type 3 documents get different zoom dialogs, and other types ignore the
		// command.
		switch (getDocType()) {
		case 2:
			DialogHelper.showZoom(activity, this);
			break;
		case 3:
			DialogHelper.showImageZoom(activity, this);
			break;
		default:
			break;
		}
	}

	public void onCmd_Html2Txt() {
		try {

			// Only EPUB documents of type 2 are switched. The same entry is reopened from the
			// archive path with "2" appended, for example archive "book" becomes "book2".
			if (this.getDocType() != 2 || !this.isFormat("EPUB"))
				return;

			FilePath info = FilePath.parse((String) doc.getFilePath());
			if (info != null && info.isInArchive()) {
				this.asyncOpenFile(
						FilePath.combine(info.archive + "2", info.entry), 109);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error ar) {
			ar.printStackTrace();
		}
	}

	public void onCmd_Txt2Html() {
		try {
			// The reverse of onCmd_Html2Txt: for an EPUB2 text document, the last character of the
			// archive path is dropped, so "book2" becomes "book", and the same entry is reopened.
			if (this.getDocType() != 1 || !this.isFormat("EPUB2"))
				return;

			FilePath info = FilePath.parse((String) doc.getFilePath());
			if (info != null && info.isInArchive()) {
				this.asyncOpenFile(
						FilePath.combine(
								info.archive.substring(0,
										info.archive.length() - 1),
								info.entry), 109);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error ar) {
			ar.printStackTrace();
		}
	}

	public void onCmd_ChooseTools() {
		final int type = this.getDocType();

		// Types 1, 3 and 4 may switch tools. Any other type returns before touching the tool
		// manager.
		if (type != 1 && type != 3 && type != 4) {
			return;
		}

		this.getActiveView();
		// The tool flips: in paper mode index 0 is activated, otherwise index 1.
		int toolType = this.isPaperMode() ? 0 : 1;

		ToolManager toolMgr = doc.getToolManager();
		toolMgr.activate(toolMgr.getTool(toolType));

		// The new tool's name is stored in the setting for the document kind, so createDocument
		// restores it on the next open.
		if (type == 3)
			setting.basic.imageTool = (String) getActiveTool()
					.getName();
		else
			setting.basic.textTool = (String) getActiveTool()
					.getName();

		if (this.frame != null)
			this.frame.buildMenus();
	}

	public void onCmd_ChoosePageModel(int pageModel) {
		final int type = this.getDocType();

		ToolManager toolMgr = doc.getToolManager();
		// pageModel is used directly as the tool index, so it must be one that createDocument
		// registered.
		toolMgr.activate(toolMgr.getTool(pageModel));

		if (type == 3)
			setting.basic.imageTool = (String) getActiveTool()
					.getName();
		else{
			setting.basic.textTool = (String) getActiveTool()
					.getName();
			// Text documents also record the paper-mode state in ReadingState after the switch.
			ReadingState.getInstance().setPaperMode(isPaperMode());
		}
		
		if (this.frame != null)
			this.frame.buildMenus();
	}
	
	public void changePageMode(boolean pan){
		try{
			ToolManager toolMgr = doc.getToolManager();
			
			// Switches text documents between the pan tool (index 0) and the drag tool (index 1)
			// and records the name. Any failure, such as having no document, is ignored.
			if (pan) {
				toolMgr.activate(toolMgr.getTool(0));
				setting.basic.textTool = "Text.PanTool";
			} else {
				toolMgr.activate(toolMgr.getTool(1));
				setting.basic.textTool = "Text.DragTool";
			}
		}catch(Exception e){}
	}

	public void onCmd_Share() {
		final int type = this.getDocType();
		switch (type) {
		case 3:// 图片
			// Only type 3 documents of format "DIR" share their current image. Every other case
			// does nothing.
			if ("DIR".equalsIgnoreCase((String) doc.getFormat())) {
				FilePath info = FilePath.parse((String) doc.getFilePath());

				String entryFilePath = FileNames.getEntryPath(
						info.archive, info.entry);

				String ext = MimeTypeMap.getFileExtensionFromUrl(entryFilePath);
				try {
					// When no extension can be read from the entry path, the entry name's
					// extension is used and the file is copied to a temp file with that extension,
					// which is then shared.
					if (ext == null || ext.length() == 0) {
						ext = FileNames
								.getExtension(info.entry);
						File tmp = TempFiles.create(
								"tmp", "." + ext);
						TempFiles.copy(entryFilePath, tmp.getAbsolutePath(), false);

						entryFilePath = tmp.getAbsolutePath();
					}

					if (ext != null && ext.length() > 0) {
						Uri uri = Uri.fromFile(new File(entryFilePath));

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						// The read-permission flag lets the receiving app open the shared file
						// URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						this.getActivity().startActivity(
								Intent.createChooser(
										intent,
										this.getActivity().getString(R.string.TBI_Share)));
					}
				} catch (IOException ex) {
				}
			}

			break;
		}
	}

	public void onCmd_Quit() {
		activity.finish();
	}

	@Override
	public boolean onCmd_NavigateFront() {
		boolean b = false;

		// The current page is captured before navigating, so the move can be animated. It returns
		// false when no document is open.
		if (this.isOpen()) {
			this.clearLastScreen();
			lastScreen = createScreenShots(this
					.getActiveView());
			b = super.onCmd_NavigateFront();
		}

		return b;
	}

	@Override
	public boolean onCmd_NavigateBack() {
		if (this.isOpen()) {
			this.clearLastScreen();
			lastScreen = createScreenShots(this
					.getActiveView());
			// Same capture as onCmd_NavigateFront, but this returns false whatever the base
			// navigation did.
			super.onCmd_NavigateBack();
		}

		return false;
	}

	/**
	 * 更多设置界面
	 * 
	 */
	public void onCmd_Menu() {
		// Settings are saved first, so the settings activity reads the current values.
		// onActivityResult (request 107) reloads them on return.
		this.saveSetting();
		if(DeviceUtils.isBrand(getActivity(), "Meizu")){
			startActivity(107, AppSettingLightActivity.class, null);
		}else{
			startActivity(107, AppSettingActivity.class, null);
		}
	}

	public void onCmd_OpenOnlineBookDetailPage() {
		// Only KOT books have a detail page. The position is saved before the store page opens,
		// and a null URL opens nothing.
		if (isFormat("KOT")) {
			this.saveReadPos(true);

			OnlineResource resource = ((OnlineDataSource) ((TextDocument) doc).getDataSource()).getResource();

			String bookUrl = KJApplicationInfo.nbsApi.getBookDetailUrl(
					getActivity(), resource.bookId,"rd_bdn");
			if (bookUrl != null) {
				OnlineBookStoreActivity.open(getActivity(), bookUrl, null, null, R.string.recent_page_book_store);
			}
		}
	}

	public void onCmd_OpenFile() {
		String path = null;
		// Temporary documents show placeholder text instead of a path. frame is used without a
		// null check here.
		if (isOpen() && !doc.isTempFile())
			path = (String) doc.getFilePath();

		FileInfoDialog dlg = new FileInfoDialog(frame.getContext());
		if (path != null) {
			String name = FileNames
					.getName(path);

			dlg.showInfo(name, "图书路径: " + path);
		} else {
			dlg.showInfo("未获取到图书名",
					"未获取到图书路径");
		}
	}

	public void onCmd_Feedback() {
		getActivity().startActivity(
				new Intent(getActivity(), FeedbackActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void onCmd_Search() {
		Activity act = getActivity();
		if(act != null){
			act.onSearchRequested();
		}
	}

	public void onCmd_AddBookmark() {
		// An online book not found in cloud history (with sync on) first goes through the
		// add-to-shelf dialog. The bookmark is added only after BookShelfAdder reports "1", and
		// then the bookshelf page is refreshed.
		if(isOnlineBook && KJApplicationInfo.kingreaderApp!=null && !isExistCloud()){
			Logger.d("onCmd_AddBookmark===1=");
			FinishCallback callback = new FinishCallback(){
				@Override
				public void onFinished(Object result) {
					OnlineResource onlineBook = getOnlineResource();
					if (isFormat("KOT")&&onlineBook!=null) {
						
						FinishCallback callback = new FinishCallback(){
							@Override
							public void onFinished(Object result) {
								if (result instanceof String) {
									String key = (String) result;
									if("1".equals(key)){
										 addBookMark(isOnlineBook);
										 if (KJApplicationInfo.nbookShelfPage != null)
											 KJApplicationInfo.nbookShelfPage.refresh();
									} 
								} 
							}};
							
						boolean netFlag = KJApplicationInfo.nbsApi.isNetworkAllowed();
						BookShelfAdder.add(buildHistoryItem(), onlineBook, activity, netFlag, callback);
					}
				}};
			((KingReaderApp) KJApplicationInfo.kingreaderApp).showAddToShelfDialog(callback, true);
		}else{
			Logger.d("onCmd_AddBookmark===2=");
			addBookMark(isOnlineBook);
		}
	}
	
	private OnlineResource getOnlineResource(){
		return ((OnlineDataSource) ((BaseTextDocument) doc)
						.getDataSource()).getResource();
	}
	
	private boolean isExistCloud() {
		ReadHistoryItem item = buildHistoryItem();
		// Counts as present when the cloud history finds the current item, or when cloud sync is
		// disabled, which skips the shelf dialog.
		return (KJApplicationInfo.cloudHistory != null ? KJApplicationInfo.cloudHistory.find(item) : null) != null
				|| !ChapterDownloader.cloudSyncEnabled;
	}
	
	/**
	 * Returns null when no document is open or its path is empty. Otherwise it builds an entry for
	 * the current path and bookmark and updates it.
	 */
	private ReadHistoryItem buildHistoryItem(){
		ReadHistoryItem curHis = null;
		if (doc != null){
			String filePath = (String) doc.getFilePath();

			if (!FileNameUtil.isEmpty(filePath)) {
				curHis = new ReadHistoryItem(filePath);
				curHis.bookmark = doc.getCurrentBookmark();

				curHis.update();
			}
		}
		return curHis;
	}

	private void addBookMark(boolean isOnlineBook) {
		Logger.d("AndroidKJViewer=="+"addBookMark=0=");
		Bookmark bookmark = doc.getCurrentBookmark();
		Logger.d("AndroidKJViewer=="+"addBookMark=1=");
		if (bookmark != null) {
			Logger.d("AndroidKJViewer=="+"addBookMark=2=");
			// The bookmark is time-stamped before adding. A false result from addBookmark means it
			// already exists, so nothing is saved and the "exists" toast is shown.
			bookmark.time = System.currentTimeMillis();
			if (doc.addBookmark(bookmark,isOnlineBook)){
				Logger.d("AndroidKJViewer=="+"addBookMark=3=");
				doc.saveBookmarks(isOnlineBook);
				Toaster.show(activity,R.string.tips_add_bookmark_succeed);
			}else{
				Logger.d("AndroidKJViewer=="+"addBookMark=4=");
				Toaster.show(activity,R.string.tips_add_bookmark_exist);
			}
		}
	}

	public void onCmd_DownLoad() {
		// A whole-book download needs an open text document, no active selection, and an online
		// data source whose resource is marked downloadable. Any failed check shows the
		// unsupported toast.
		boolean canEntirdDown = isOpen();

		if (canEntirdDown && isSelectionMode())
			canEntirdDown = false;

		if (canEntirdDown && !(doc instanceof TextDocument))
			canEntirdDown = false;

		if (canEntirdDown) {
			DataSource resource = ((TextDocument) doc).getDataSource();
			if (resource instanceof OnlineDataSource) {
				OnlineDataSource online = (OnlineDataSource) resource;
				OnlineResource info = online.getResource();

				if (info.downloadable) {
					int contentType = online.getContentType();
					
					ChapterDownloader downloader = new ChapterDownloader(this
							.getActivity());
					downloader.download(info, contentType);
				} else
					canEntirdDown = false;
			} else
				canEntirdDown = false;
		}

		if (!canEntirdDown) {
			Resources r = activity.getResources();
			Toaster.showText(activity, r.getString(R.string.unsupport_entired_ownload));
		}
	}
	
	public void onCmd_Commet() {
		// Does nothing when no document is open or a selection is active. Online books open the
		// comment page with the URL-encoded token, and other sources show a toast.
		if(this.isOpen()&&!isSelectionMode()){
			DataSource resource = ((TextDocument) doc).getDataSource();
			if(resource instanceof OnlineDataSource){
				OnlineDataSource online = (OnlineDataSource) resource;
				OnlineResource info = online.getResource();

				String cmtUrl=ServerConfig.webHost+"/BookDetail/comment/"+info.bookId
                                +"?tk="+URLEncoder.encode(KJApplicationInfo.nbsApi.getToken())+"&ak=YOUR_APP_KEY&lw=ul&ism=1";
				OnlineBookStoreActivity.open(activity,cmtUrl, null, null, R.string.unsupport_comment);
			}
			else{
				Resources r = activity.getResources();
				Toaster.showText(activity, r.getString(R.string.unsupport_comment));
			}
		}
	}

	public void onCmd_ShowInnerFiles() {
		if (this.isOpen()) {
			// The inner file list is offered only for archives that are not KOT. The chosen entry
			// comes back through request 130.
			if (!doc.isArchive()) {
				Toaster.show(this.getActivity(),R.string.unsupport_showinnerfiles);
			} else {
				if (isFormat("KOT")) {
					Toaster.show(getActivity(),
							R.string.unsupport_showinnerfiles);
				} else {
					ArrayList<FileEntry> files = (ArrayList<FileEntry>) doc.getInnerFiles();

					startActivity(130,
							InnerFileActivity.class, InnerFileActivity.createArgs(
									files, doc.getCurrentInnerFile()));
				}
			}
		}
	}

	public void onCmd_ShowPercent() {
		if (this.isOpen()) {
			// Only a text document (type 1) without an active selection is returned to normal
			// mode. All other cases do nothing.
			switch (this.getDocType()) {
			case 1:
				if (!this.isSelectionMode()) {
					this.setNormalMode();
				}
				break;

			default:
				break;
			}
		}
	}


	/**
	 * 以韩漫模式阅读
	 * 
	 */
	public void onCmd_ReadByKRComic() {
		// Only image documents open in the comic reader, and only when ComicReaderHelper does not
		// report it disabled. The reader is started with request 176.
		if (this.getDocType() == 3) {
			if (ComicReaderHelper
					.isDisabled(this.getActivity())) 
				return;

			FilePath info = FilePath.parse((String) doc.getFilePath());

			ComicReaderHelper.openComic(getActivity(),
					(String) doc.getFormat(), info.archive, info.entry, 176);
		}
	}
	
	public void onCmd_ShowUserGruid(){
		if(this.isOpen()){
			this.setNormalMode();
		}
		// The guide activity gets an extra with value 2 and returns through request 125.
		Intent intent = new Intent(getActivity(),WhatNewActivity2.class);
		intent.putExtra("where_whatNewActivity", 2);
		if (intent != null) {
			getActivity().startActivityForResult(intent, 125);
		}
	}

	public void onCmd_ChooseCharset() {
		// With an open text document in selection mode the command is ignored. Otherwise special
		// modes end and the charset dialog opens.
		if (this.isOpen() && this.getDocType() == 1) {
			if (this.isSelectionMode()) {
				return;
			} else {
				this.setNormalMode();
			}
		}
		DialogHelper.showCharset(this.getActivity(), this);
	}
	
	public void onCmd_ChooseCharsetNew(Activity activity){
		if (this.isOpen() && this.getDocType() == 1) {
			if (this.isSelectionMode()) {
				return;
			} else {
				this.setNormalMode();
			}
		}
		// Same as onCmd_ChooseCharset, but the dialog is attached to the given activity instead of
		// the stored one.
		DialogHelper.showCharset(activity, this);
	}

	public void onCmd_ThemeSetting() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);

		final ThemePage themeSelector = new ThemePage(activity);
		themeSelector.setViewer(this);

		// The theme page is given a fixed height of 300 density-independent units. For example,
		// density 2.0 gives 600 pixels.
		int height = (int) (NetworkChecker
				.getDensity() * 300);
		dlg.addPage(themeSelector,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, height),
				activity.getString(R.string.theme_title_theme));

		dlg.addPage(new BackgroundPage(activity, this),
				activity.getString(R.string.theme_title_bkg));

		final FontTypePage fontType = new FontTypePage(activity, this);
		dlg.addPage(fontType,
				activity.getString(R.string.theme_title_font));

		final MarginPage margin = new MarginPage(activity, this);
		dlg.addPage(margin, activity.getString(R.string.page_margin));

		themeSelector
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is ignored, so only entries from index 1 apply a theme.
						if (position < 1)
							return;
						
						ThemeItem item = themeSelector
								.getDataModel().get(position);
						final Theme theme = (Theme) item.data;

						if (theme == null || setting == null)
							return;

						// A built-in theme with background resource index 0 turns night mode on,
						// saving the current theme as the day theme first. Any other choice turns
						// night mode off, and the menus are rebuilt only when the mode actually
						// changes.
						if (item.type == 0 && theme.background.builtIn) {
							int index = theme.background.getResIndex();
							if (index == 0) {
								setting.basic.nightMode = 1;

								// remember the day theme before switching to night
								setting.dayTheme = (Theme) setting.theme
										.clone();

								if (frame != null)
									frame.buildMenus();

							} else {
								if (setting.basic.nightMode != 0) {
									setting.basic.nightMode = 0;

									if (frame != null)
										frame.buildMenus();
								}
							}
						} else {
							if (setting.basic.nightMode != 0) {
								setting.basic.nightMode = 0;

								if (frame != null)
									frame.buildMenus();
							}
						}

						// 设置主题
						setting.applyTheme(
								(Theme) theme.clone(),
								false);

						fireChangeThemeEvent(null);

						// 重置bg & margin的显示
						fontType.refresh();
						margin.refresh();
					}
				});

		dlg.setupTabs();
		dlg.setName(this.getClass().getName());
		dlg.show();

	}

	/**
	 * Same theme application as the dialog listener in onCmd_ThemeSetting, but with no guard for
	 * position 0. It also updates the bottom bar's night flag and always calls switchTheme.
	 */
	public void onCmd_ThemeSettingNew(ThemePage themeSelector , int position) {

		ThemeItem item = themeSelector.getDataModel().get(position);
		final Theme theme = (Theme) item.data;

		if (theme != null && setting != null) {
			if (item.type == 0 && theme.background.builtIn) {
				int index = theme.background.getResIndex();
				if (index == 0) {
					setting.basic.nightMode = 1;

					// remember the day theme before switching to night
					setting.dayTheme = (Theme) setting.theme.clone();

					if (frame != null)
						frame.buildMenus();

				} else {
					if (setting.basic.nightMode != 0) {
						setting.basic.nightMode = 0;

						if (frame != null)
							frame.buildMenus();
					}
				}
			} else {
				if (setting.basic.nightMode != 0) {
					setting.basic.nightMode = 0;

					if (frame != null)
						frame.buildMenus();
				}
			}

			// 设置主题
			setting.applyTheme((Theme) theme.clone(), false);
		    fireChangeThemeEvent(null);	

			if (frame != null) 
				frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());
		}
		
		switchTheme();
	}

	public void onCmd_ReadSetting() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);
		dlg.addPage(new ScreenPage(activity, this),
				activity.getString(R.string.page_screen));
		dlg.setupTabs();
		dlg.setName("ReadSetting");
		dlg.show();
	}
	
	public void onCmd_TypesetType(){
		this.setNormalMode();
		this.setFullScreen(true);
		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);
		dlg.addPage(new TypesetPage(activity, this),
				activity.getString(R.string.page_typesetting));
		
		dlg.setupTabs();
		dlg.setName("TypesetSetting");
		dlg.show();
	}
	
	public void onCmd_QuickSetting(){
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);
		dlg.addPage(new QuickSettingPage(activity, this),
				activity.getString(R.string.TBI_QuickSetting));
		dlg.setupTabs();
		dlg.show();
	}

	public void onCmd_ScreenSetting() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);

		ScreenPage screen = new ScreenPage(activity, this);
		ScreenGesturePage gesture = new ScreenGesturePage(activity, this);

		dlg.addPage(screen, activity.getString(R.string.page_screen));
		dlg.addPage(gesture, activity.getString(R.string.page_gesture));

		dlg.setupTabs();
		dlg.setName("ScreenSetting");
		dlg.show();
	}

	public void onCmd_GestureSetting() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);

		GesturePage gesture = new GesturePage(activity, this);
		TurnPagePage turnpage = new TurnPagePage(activity, this);

		dlg.addPage(gesture, activity.getString(R.string.page_gesture));
		dlg.addPage(turnpage,
				activity.getString(R.string.page_turn_page));

		dlg.setupTabs();
		dlg.setName("GestureSetting");

		// For type 2 documents the dialog opens on its second page (index 1) instead of the
		// default.
		if (this.getDocType() != 2) {
			dlg.show();
		} else {
			dlg.showPage(1);
		}
	}

	public void onCmd_PluginSetting() {
		this.setNormalMode();
		this.setFullScreen(true);

		Context activity = this.getActivity();
		SettingDialog dlg = new SettingDialog(activity);

		OfficialPluginPage official = new OfficialPluginPage(activity, this);
		ThirdPartyPluginPage thirdParty = new ThirdPartyPluginPage(activity, this);

		dlg.addPage(official,
				activity.getString(R.string.page_official_plugin));
		dlg.addPage(thirdParty,
				activity.getString(R.string.page_third_party_plugin));

		dlg.setupTabs();
		dlg.setName("PluginSetting");
		dlg.show();

	}
	
	public void onCmd_OnlineUpdate() {
		UpdateManager.getInstance().check(getActivity(), setting, 3);
	}

	@Override
	public boolean viewerCmdIsEnable(int cmd) {
		int type = this.getDocType();

		switch (cmd) {
		case 103:
		case 133:
		case 134:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
			return true;

		case 110:
		case 138:
			return NetworkChecker.isNetworkAvailable(this.getActivity());

		case 112:
			if (type == 3)
				return false;
			else
				return true;

		case 135:
		case 137:
			return type == 3;

		case 136:
			return type == 1 || type == 3;

		case 139:
			return type == 2 && this.isFormat("EPUB");

		case 140:
			return type == 1 && this.isFormat("EPUB2");

		case 142:
			return type == 1 || type == 2;

		case 174:
			return type == 3 || type == 2;

		case 197:
			return UpdateManager.getInstance().hasUpdate(getActivity());

		default:
			return super.viewerCmdIsEnable(cmd);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean b = false;

		switch (requestCode) {
		// Returning from the settings activity reloads the setting from the DAO, reapplies the
		// environment and signals a work-area size change. Result code 107 also reloads the
		// reading history.
		case 107:
			settingDao.load(setting);
			resetKJViewerEnv();
			fireChangeWorkAreaSizeEvent(null);
			if (resultCode == 107){
				loadReadHistory();
			}
			b = true;
			break;
				
		case 109:
			if (resultCode != Activity.RESULT_CANCELED) {
				String filePath = data.getStringExtra("OP_OPEN_FILE_PATH");
				if (filePath != null){
					// Comic files go through ComicReaderHelper.open first: result 0 opens the file
					// here, and result 2 finishes this activity and opens the file in a new
					// reader. Other results do nothing.
					if(ComicReaderHelper.isComicFile(filePath)){
						int result = ComicReaderHelper.open(getActivity(), filePath, 176);
						switch (result){
							case 0:
								asyncOpenFile(filePath, 109);
								break;
							case 2:
								getActivity().finish();
								DialogHelper.openInNewReader(getActivity(), filePath);
								break;
							default:
								break;
						}
					}else{
						asyncOpenFile(filePath, 109);
					}
				}

			}
			b = true;
			break;

		case 130:
			if (resultCode != Activity.RESULT_CANCELED) {
				FileEntry file = (FileEntry) data.getSerializableExtra("OP_CHOOSE");
				if (file != null) {
					// The chosen inner file name is joined with the current archive path and
					// opened.
					asyncOpenFile(FilePath.combine((String) doc.getArchivePath(),file.name),
							109);
				}
			}
			b = true;
			break;

		case 111:
			if (resultCode != Activity.RESULT_CANCELED) {
				// Result codes below 100 select a chapter, code 100 does nothing, and any higher
				// code carries a bookmark list.
				if (resultCode < 100) {
					if (isFormat("EPUB")) {
						FileEntry info = (FileEntry) data.getSerializableExtra("OP_CHOOSE");
						// The EPUB entry name holds a section number. For example, "3" jumps to
						// offset 3 * SECTION_UNIT. A non-numeric name throws out of this method.
						long offset = Integer.parseInt(info.name);
						doc.jumpTo((offset * HtmlDocument.SECTION_UNIT));
					} else if (isFormat("CHM") || isFormat("EPUB2") || isFormat("KOT")) {
						FileEntry info = (FileEntry) data.getSerializableExtra("OP_CHOOSE");
						if (info != null) {
							// currentFilePath is updated together with the asynchronous open of
							// the chosen chapter entry.
							asyncOpenFile(currentFilePath = FilePath.combine((String) doc.getArchivePath(),
									info.name), null, 109);
						}
					} else {
						// Documents with dynamic chapters first take the chapter list sent back as
						// bytes, so the jump uses the same chapters as the picker.
						if(doc != null && doc.hasDynamicChapters()){
							byte[] bts = data.getByteArrayExtra("OP_CHAPTERS");
					
							ArrayList<Bookmark> chapters = Bookmark.fromBytes(bts);
							
							if(chapters != null)
								doc.setChapters(chapters);
						}

						Bookmark info = (Bookmark) data.getSerializableExtra("OP_CHOOSE"); 

						if (info != null)
							jumpToBm(info);
					}
				} else if (resultCode != 100) {
					// The returned list replaces the document's bookmarks completely and is saved.
					// This is how deletions made in the bookmark screen take effect.
					ArrayList<Bookmark> bms = (ArrayList<Bookmark>) data.getSerializableExtra("OP_BOOKMARS");
					
					if (bms != null) {
						List<Bookmark> bookmarks = doc.getBookmarks();
						bookmarks.clear();
						bookmarks.addAll(bms);
				
						doc.saveBookmarks(isOnlineBook);
					}

					Bookmark info = (Bookmark) data.getSerializableExtra("OP_CHOOSE");
					
					if (info != null) {
						if(isFormat("KOT")){
							FileEntry chapter = new FileEntry(info.chapterName, Long.toString(info.chapterId), (short)0, true);
							boolean changeFlag;
							try{
								// A chapter counts as changed when its id differs from the open
								// chapter. If getChapterId throws, it is treated as changed, and
								// the chapter is opened synchronously before the jump.
								changeFlag = !String.valueOf(doc.getChapterId()).equals(chapter.name) && chapter != null;
							}catch(Exception e){
								changeFlag = chapter != null;
							}
							if(changeFlag){
								openFile(currentFilePath = FilePath.combine((String) doc.getArchivePath(),
										chapter.name), null, 109);
							}
						}
						jumpToBm(info);
					}
				}
			}

			// Every result from request 111 ends with a forced background repaint, whatever branch
			// ran.
			changeViewBkg(getActiveView(), true);
			b = true;
			break;

		case 174:
			changeViewBkg(getActiveView(), true);
			if (this.frame != null)
				frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());
			b = true;
			break;

		case 142:
			if (resultCode != Activity.RESULT_CANCELED) {
				String fileUri="file://"+ data.getStringExtra("OP_OPEN_FILE_PATH");
				setting.theme.image.uri = fileUri;
				fireChangeThemeEvent(null);
			}
			b = true;
			break;
			
		case 112:
			if (resultCode != Activity.RESULT_CANCELED) {
				try {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						Cursor cursor = getActivity().getContentResolver()
								.query(selectedImage, null, null, null, null);
						cursor.moveToFirst();
						// The file path is read from column 1 of the query result. Any error,
						// including a null cursor, is ignored and the background stays unchanged.
						String filePath = cursor.getString(1);
						cursor.close();
						if (filePath != null) {
							setting.theme.background.setImagePath(filePath);
							fireChangeThemeEvent(null);
						}
					}
				} catch (Error | Exception e) {
				}
			}
			b = true;
			break;

		case 152:
			if (resultCode != Activity.RESULT_CANCELED) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					try {
						Cursor cursor = activity.getContentResolver()
								.query(selectedImage, null, null, null, null);
						cursor.moveToFirst();

						// 设置预览背景
						SharedPreferences pf = activity.getSharedPreferences(
								"FreeHotNovel", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pf.edit();
						
						String filePath = cursor.getString(1);
						editor.putBoolean("txt_set_theme_bkg_use_img_v2", true);
						editor.putString("txt_set_theme_bkg_img_v2", filePath);

						editor.commit();
						cursor.close();

						// 设置阅读页面背景
						setting.theme.background.setImagePath(filePath);
						fireChangeThemeEvent(null);
					} catch (Error | Exception e) {
					}
				}
			}
			b = true;
			break;
		}

		return b;
	}
	
	protected void startActivity(int requestCode, Class<?> activClass,
			Bundle bundle) {
		Intent intent = new Intent(activity, activClass);
		// A newly built Intent is never null, so this always starts the activity for a result,
		// with the bundle's extras added when one is given.
		if (intent != null) {
			if (bundle != null)
				intent.putExtras(bundle);

			activity.startActivityForResult(intent, requestCode);
			return;
		}

	}

	public Activity getActivity() {
		return activity;
	}

	public ReaderViewFrame getFrame() {
		return frame;
	}

	@Override
	public TimerTask createTimerTask(long initialDelay, long delay,
			TimerListener listener) {
		// The task is started with its delays here, before it is returned, so callers get a task
		// that is already running.
		TimerTask task = new AndroidTimerTask(this, listener);
		((AndroidTimerTask) task).start(initialDelay, delay);

		return task;
	}

	public void setBrightness(int value) {
		// The value is stored in the setting before it is applied, so saving the setting keeps the
		// new level.
		setting.basic.brightness = value;

		NetworkChecker.setBrightness(this.getActivity(),
				value);
	}
	
	@Override
	public void turnPageSoundPlay(){
		if(!setting.animation.sound){
			return;
		}
		
		// Each page turn starts a new thread. The player is created once, then stopped and
		// prepared again before starting, so the sound replays from the beginning. Any failure is
		// only printed.
		Thread playThread=new Thread(){
			@Override
			public void run(){
				try{
					if(mediaPlayer==null){
						mediaPlayer=MediaPlayer.create(getActivity(), R.raw.page);
					}
					if(mediaPlayer!=null){
						mediaPlayer.stop();
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		playThread.start();
		
	}
	
	/**
	 * Positions reused by calcLinePos on each call, so their values persist between calls.
	 */
	TextPosition start = new TextPosition();
	TextPosition end = new TextPosition();
	/**
	 * Reading percentage recorded in onStop. jumpToPersent adds it to the speech progress to find
	 * where to jump.
	 */
	float stopPersent;
	/**
	 * Character offset into a TXT file for speech. It is stepped by 1000 at each chapter end and
	 * recomputed from the percentage in onStop.
	 */
	long txtReadIndex = 0;
	/**
	 * Recorded when speech begins. When set, onCompleted does not restart speech on the page that
	 * follows.
	 */
	boolean beganOnLastPage;

	public void calcLinePos() {
		if (doc instanceof TextDocument) {
			PageLayout layout = ((TextDocument) doc).getPageLayout();
			if (layout != null) {
				// The layout is located from its full line count and at its end, and the line
				// indices found are stored as the layout's visible start and end lines.
				layout.locate(start, layout.lines.size(), setting);
				
				layout.locateEnd(end, true, setting);
				layout.startLine = start.line;
				layout.endLine = end.line;
			}
		}
	}

	public void initListenReading(boolean isLocal) {
		// With the flag false, speech needs a downloaded voice named "xiaoyan" or "xiaochun",
		// otherwise the network prompt is shown. With it true, a non-Wi-Fi connection only gets a
		// toast, and on Wi-Fi a missing "common" voice is downloaded. In each case except the
		// first early return, a ReadingHelper is created afterwards.
		if (!isLocal) {
			if (!ReadingHelper.hasVoice("xiaoyan")
					&& !ReadingHelper.hasVoice("xiaochun")) {
				KJApplicationInfo.youNeedToOpenNet(activity);
				return;
			}
		} else if (!NetworkChecker.isWifi(activity)) {
			Toaster.show(activity,
					R.string.reading_toast_wifi);
		} else if (!ReadingHelper.hasVoice("common")) {
			ReadingHelper
					.downloadCommonVoice(new RequestCallBack<File>() {

						@Override
						public void onSuccess(
								ResponseInfo<File> responseInfo) {
						}

						@Override
						public void onFailure(
								HttpException error,
								String msg) {
							// drop the partly downloaded voice package
							FileHelper.delete(SettingStore.getDataDir() + "/common.jet");
						}
					});
		}
		// The read bar's stored preference chooses the helper mode: value 1 passes true to the
		// ReadingHelper constructor, and the voice button is selected to match.
		int sharePreference = frame.getReadSetBar().getSharePreference();
		frame.getReadSetBar().setLocalVoiceButtonSelect(sharePreference);
		mReadingHelper = new ReadingHelper(
				activity, sharePreference == 1 ? true : false);
		mReadingHelper.setAutoTurn(true);
		mReadingHelper.setDocument((TextDocument) doc);
		mReadingHelper.setListener(new OnSpeakListener() {
			@Override
			public void onSpeakResumed() {
			}

			public void onSpeakProgress(int currentPage, boolean turnPage) {
			}

			@Override
			public void onSpeakPaused() {
			}

			@Override
			public void onSpeakBegin(final int pageIndex) {
				// When speech begins, the speak selector is shown, the caption bars are hidden if
				// visible, and the last-page flag is recorded.
				frame.setspeakSelectViewVisibility(View.VISIBLE);

				if(frame.getCaptionBar().getVisibility()==View.VISIBLE){
					frame.setBarsShown(false);
				}
				
				beganOnLastPage=doc.isLastPage();
			}

			@Override
			public void onCompleted(String message) {
				// A non-null message ends handling, so no page turn or restart happens.
				if (message != null) {
					return;
				}

				mReadingHelper.setCurrentSegment(null);
				
				if (mReadingHelper.isChapterEnd()) {
					if (mReadingHelper.isSpeaking()) {
						mReadingHelper.stop();
					}

					if (isFormat("TXT") && mReadingHelper.isChapterEnd()) {
						TxtDataSource txt = (TxtDataSource) ((TextDocument) doc)
								.getDataSource();
						long length = txt.getLength();
						long mid = length / 2; // txt按照两部分加载

						// TXT speech walks the file in 1000-character steps up to half its length.
						// For example, a length of 10000 gives mid 5000, so speech stops after
						// five chapter ends.
						txtReadIndex = txtReadIndex + 1000;

						if (txtReadIndex >= mid) {
							stopSpeaking(false);
							return;
						}

						stopPersent = 0;
						mReadingHelper.setNextSegment(null);
						mReadingHelper.setStartIndex(0);

						mReadingHelper.setTxtOffset(txtReadIndex);
						mReadingHelper.start();

						return;
					}
				}
				// Otherwise the next page is requested through command 116. If that succeeds, the
				// helper restarts at offset 0, except at a chapter end or when speech began on the
				// last page.
				if (onViewerCmd(116)) {
					mReadingHelper.stop();
					if (!mReadingHelper.isChapterEnd() && !beganOnLastPage) {
						mReadingHelper.speak((TextDocument) doc, 0);
					}
				}
			}

			@Override
			public void onSpeakCut(boolean isSpeaking) {
				frame.getReadSetBar().setSpeaking(isSpeaking, false);
			}

			@Override
			public void onSpeakClose() {
				stopSpeaking(true);
			}

			@Override
			public void onSpeakDown() {
				frame.getReadSetBar().downloadVoice(
						AppConfig.host("http://voice.example") + "/jet/xiaochun.jet",
						"xiaochun", R.id.rb_voice_boy);
			}
		});
	}

	@Override
	public void stopSpeaking(boolean kill) {
		// Does nothing without a helper. A non-kill stop shows a toast, and a chapter end first
		// runs onResume(true) so its position jump happens without resuming speech.
		if (mReadingHelper != null) {
			if (!kill)
				Toaster.show(activity,
						R.string.reading_quit_toast);
			if (mReadingHelper.isChapterEnd()) {
				onResume(true);
			}
			super.stopSpeaking(kill);

			frame.setspeakSelectViewVisibility(View.GONE);

			frame.getReadSetBar().reset();
			if(frame.getReadSetBar().getVisibility() == View.VISIBLE)
				frame.setReadingBarShown(false);
			
			// The helper is dropped only after the base class and the frame bars are reset, so
			// later checks see speech as off.
			mReadingHelper = null;
		}

	}

	@Override
	public void onPostOpenFile(String path, boolean successed, int cmd) {
		super.onPostOpenFile(path, successed, cmd);
		// Only active speech in a text document reacts. Open commands 105, 106 and 175 send the
		// broadcast and restart speech on the newly opened content.
		if (mReadingHelper != null && mReadingHelper.isActive()
				&& doc instanceof TextDocument) {
			if (cmd == 105 || cmd == 106
					|| cmd == 175) {
				Intent intent = new Intent(
						"com.free.hot.os.android.vicereading.MY_BROADCAST");
				activity.sendBroadcast(intent);
				beganOnLastPage=false;
				if (mReadingHelper.isSpeaking()) {
					mReadingHelper.stop();
				}
				// At a chapter end, segment, start index, chapter and TXT offset are all reset
				// before start. Otherwise speech restarts at page offset 0.
				if (mReadingHelper.isChapterEnd()) {
					stopPersent = 0;
					mReadingHelper.setNextSegment(null);
					mReadingHelper.setStartIndex(0);
					mReadingHelper.resetChapter();
					mReadingHelper.setTxtOffset(0);
					mReadingHelper.start();
				} else {
					mReadingHelper.setPageOffset(0);
					if (cmd == 105) {
						mReadingHelper.speak((TextDocument) doc, 0);
					}else {
						mReadingHelper.speak((TextDocument) doc, 0);
					}
				}
			}
		}
		
		 // The page-touch listener is notified after every open, whether or not speech is active.
		 if(mOnPageTouchListener != null){
	         mOnPageTouchListener.onFileOpened();
		 } 
	}

	public void onStop() {
		// While speech is active, not paused and not in a catalog jump, the current percentage is
		// saved and speech is started again. For TXT, the offset is length * percent / 2, for
		// example 10000 * 0.4 / 2 = 2000.
		if (mReadingHelper != null
				&& mReadingHelper.isActive()) {
			if (!mReadingHelper.isPaused()) {
				if (!ReadingState.getInstance().isCatalogJump()) {
					if(doc==null)
						return;
					stopPersent = doc.getPercent();
					if (isFormat("TXT")) {
						TxtDataSource txt = (TxtDataSource) ((TextDocument) doc)
								.getDataSource();
						float percent = doc.getPercent();
						txtReadIndex = (long) (txt.getLength() * percent / 2);
						mReadingHelper.setTxtOffset(txtReadIndex);
					}
					mReadingHelper.start();
				}
			}
		}
	}

	public void onResume(boolean onExit) {
		if (mReadingHelper != null && mReadingHelper.isActive()) {
			mReadingHelper.setJumping(false);
			// A paused helper keeps its place. Otherwise speech stops and the view jumps: a
			// catalog jump goes to 0.88, a volume mark is resolved through VolumeJumper, and
			// anything else falls back to the percentage.
			if (mReadingHelper.isPaused()) {
				return;
			}
			mReadingHelper.stop();
			if (ReadingState.getInstance().isCatalogJump()) {
				jumpToPercentage((float) 0.88);
			} else {
				String volumeMark = mReadingHelper.getVolumeMark();
				if (volumeMark != null) {
					VolumeJumper d = new VolumeJumper(activity, this);
					d.setOnJumpListener(new VolumeJumper.OnJumpListener() {

						@Override
						public void onJumpSuccess() {
							// On exit, the jump still happens but speech does not resume.
							if(!onExit){
								mReadingHelper.setPageOffset(0);
								mReadingHelper.resume(0, true);
							}
						}

						@Override
						public void onJumpFaild() {
							// fall back to a jump by percentage
							jumpToPersent();
						}
					});
					d.jump(volumeMark);
					return;
				}
				jumpToPersent();
			}
		}
	}

	private void jumpToPersent() {
		if (mReadingHelper != null) {
			// The target is the speech progress plus the percentage saved in onStop. A sum of zero
			// or less skips the jump and the resume.
			float persent = mReadingHelper.getProgress()
					+ stopPersent;
			if (persent > 0) {
				jumpToPercentage(persent);
				mReadingHelper.setPageOffset(0);
				mReadingHelper.resume(0, false);
			}
		}
	}
	
	/**
	 * Set by the host to handle commands 111 (catalogue) and 161 (download). Without it those
	 * commands do nothing but still count as handled.
	 */
	private OnFunListener mOnFunListener;
	
	public void setOnFunListener(OnFunListener ofl){
		mOnFunListener = ofl;
	}
	
	/**
	 * Callbacks from onViewerCmd: toCatalogue for command 111 and onDownload for command 161.
	 */
	public interface OnFunListener{
		public void toCatalogue();
		public void onDownload();
	}
	
}
