/*
 * Settings screen that edits the shared viewer's setting object: screen orientation, page-turn
 * effect, screen timeout, charset choice and four on/off switches. onInit inflates the layout,
 * bindViews looks up the views and registers this activity as click listener, and initSettings
 * paints each button group and switch from the stored values before attaching toggle listeners. A
 * click first repaints its button group in updateButtonSelection, then executeClickListener writes
 * the value and applies it to the viewer's activity. Values are written into viewer.setting at
 * once and persisted only in onStop through viewer.saveSetting. The static viewer must be assigned
 * before this activity starts.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.ConnectivityUtils;
import com.free.hot.os.android.ui.uicontrols.KRSlipButton;
import com.free.hot.os.android.util.UpdateInfo;

/**
 * Implements OnClickListener itself, so one onClick serves the charset row and all twelve buttons,
 * and tells them apart by view id. The four switches use their own toggle listeners instead.
 */
public class KRSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Builds the screen once per activity instance. setResult(RESULT_OK) is the only result this
	 * class sets, and it is set before any change is made, so the caller gets RESULT_OK however
	 * the screen is closed.
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setTitle(getString(R.string.kr_new_reader_setting));
		// The layout is inflated with no parent, then handed to setContentView and to bindViews,
		// which looks up every control in this same view.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.kr_setting_more_layout, null);
		setContentView(view);
		bindViews(view);
		setResult(RESULT_OK);
	}

	// UI组件
	LinearLayout charsetLayout;
	/**
	 * The buttons form three single-choice groups: orientation (hp, sp, zd), page turn (fz, hd,
	 * gd, wu) and timeout (xt, wfz, ssfz, cl). In each group the selected button gets Color.WHITE
	 * text and the others get defaultTextColor.
	 */
	Button hpModelButton;// 横屏模式
	Button spModelButton;// 竖屏模式
	Button zdModelButton;// 自动模式
	Button fzModelButton;// 仿真方式
	Button hdModelButton;// 滑动方式
	Button gdModelButton;// 点按方式
	Button wuModelButton;// 无效果方式
	Button xtModelButton;// 休眠
	Button wfzModelButton;// 五分种
	Button ssfzModelButton;// 三十分钟
	Button clModelButton;// 不限制
	Button restoreDefaultButton;// 恢复默认

	/**
	 * Each switch mirrors one stored setting. syncSwitches sets them from viewer.setting, and the
	 * listeners from bindSwitchListeners write the new state back when a switch is toggled.
	 */
	KRSlipButton stateSwitch;// 状态栏
	KRSlipButton rightSwitch;// 右功能按钮
	KRSlipButton	closeBottomSwitch;// 工具栏
	KRSlipButton	voiceKeySwitch;// 音量按键

	/**
	 * Shared by every instance and assigned from outside this class. Most methods dereference it
	 * without a null check: the start-up calls do so only inside initSettings' try block, and
	 * onStop does so with no guard at all.
	 */
	public static AndroidKJViewer viewer = null;

	/**
	 * Text colour of an unselected option, taken from the layout's kr_btn_hp_def button. It stays
	 * fixed for the life of the activity.
	 */
	int defaultTextColor;
	/**
	 * Must run after setContentView, on the inflated view. The order is: look up the views, read
	 * defaultTextColor, register click listeners, then initSettings. The switches get no click
	 * listener here; bindSwitchListeners wires them instead.
	 */
	private void bindViews(View view) {
		charsetLayout = (LinearLayout) view.findViewById(R.id.llyt_charset_select);
		hpModelButton = (Button) view.findViewById(R.id.kr_btn_hp_model);//横屏模式
		spModelButton = (Button) view.findViewById(R.id.kr_btn_sp_model);//竖屏模式
		zdModelButton = (Button) view.findViewById(R.id.kr_btn_zd_model);// 自动模式
		Button defButton = (Button) view.findViewById(R.id.kr_btn_hp_def);
		fzModelButton = (Button) view.findViewById(R.id.kr_btn_fz_model);// 仿真方式
		hdModelButton = (Button) view.findViewById(R.id.kr_btn_hd_model);// 滑动方式
		gdModelButton = (Button) view.findViewById(R.id.kr_btn_gd_model);// 点按
		wuModelButton = (Button) view.findViewById(R.id.kr_btn_wu_model);// 无效果
		xtModelButton = (Button) view.findViewById(R.id.kr_btn_xt_model);// 休眠
		wfzModelButton = (Button) view.findViewById(R.id.kr_btn_wfz_model);// 五分钟
		ssfzModelButton = (Button) view.findViewById(R.id.kr_btn_ssfz_model);// 三十分钟
		clModelButton = (Button) view.findViewById(R.id.kr_btn_cl_model);// 不限制
		restoreDefaultButton = (Button) view.findViewById(R.id.kr_btn_restore_def);
		stateSwitch = (KRSlipButton) view.findViewById(R.id.kr_sp_show_state);
		rightSwitch = (KRSlipButton) view.findViewById(R.id.kr_sp_show_right);
		closeBottomSwitch = (KRSlipButton) view.findViewById(R.id.kr_sp_show_close_bottom);
		voiceKeySwitch = (KRSlipButton) view.findViewById(R.id.kr_sp_show_voice_key);
		// Read before initSettings runs, because every highlight update uses it as the
		// unselected colour. defButton is used only for this value and is not kept.
		defaultTextColor = defButton.getTextColors().getDefaultColor();
		// 字符集选择
		charsetLayout.setOnClickListener(this);
		// 横屏,竖屏,自动
		hpModelButton.setOnClickListener(this);
		spModelButton.setOnClickListener(this);
		zdModelButton.setOnClickListener(this);
		fzModelButton.setOnClickListener(this);
		hdModelButton.setOnClickListener(this);
		gdModelButton.setOnClickListener(this);
		wuModelButton.setOnClickListener(this);
		xtModelButton.setOnClickListener(this);
		wfzModelButton.setOnClickListener(this);
		ssfzModelButton.setOnClickListener(this);
		clModelButton.setOnClickListener(this);
		restoreDefaultButton.setOnClickListener(this);
		// Runs last, once every field is assigned and defaultTextColor is known.
		initSettings();
	}

	/**
	 * Paints the three button groups, then sets the switches, then attaches the toggle listeners,
	 * so the setCheck calls in syncSwitches run before any listener is set. Any exception, such as
	 * one from a null viewer, is caught and discarded, and the steps after the failing one are
	 * skipped.
	 */
	private void initSettings() {
		try {
			refreshButtonStates();
			syncSwitches(false);
			bindSwitchListeners();
		} catch (Exception err) {
		}

	}

	/**
	 * Every click goes through both steps in this order: the highlight is repainted first, then
	 * the setting is written and applied. An exception in either step is caught and dropped. If
	 * updateButtonSelection throws, the setting is not written.
	 */
	@Override
	public void onClick(View view) {
		try {
			updateButtonSelection(view);
			executeClickListener(view);
		} catch (Exception err) {
		}

	}

	/**
	 * Each listener writes the new state straight into viewer.setting. Nothing is saved to storage
	 * until onStop.
	 */
	public void bindSwitchListeners() {
		stateSwitch.setOnToggleListener(new KRSlipButton.OnToggleListener() {
			@Override
			public void onToggle(boolean showStatusBar) {
				setStatusBarShown(showStatusBar);
			}
		});
		rightSwitch.setOnToggleListener(new KRSlipButton.OnToggleListener() {
			@Override
			public void onToggle(boolean showRightButton) {
				// Only the flag changes here. No event is fired, unlike the bottom bar switch
				// below.
				viewer.setting.screen.rightButtonHidden = !showRightButton;
			}
		});
		closeBottomSwitch.setOnToggleListener(new KRSlipButton.OnToggleListener() {
			@Override
			public void onToggle(boolean showBottomBar) {
				viewer.setting.workArea.bottomBarClosed = !showBottomBar;
				// The event is fired after the flag is written, so anything that handles it reads
				// the new bottomBarClosed value.
				viewer.fireChangeWorkAreaSizeEvent(null);
			}
		});
		voiceKeySwitch.setOnToggleListener(new KRSlipButton.OnToggleListener() {

			@Override
			public void onToggle(boolean open) {
				// 音量键翻页: 117/116 为应用内的按键码, 0 为未设置
				if (open) {
					 // The chained assignments write the same code into savedKeyMapping and
					 // keyMapping, so the two mappings stay equal. syncSwitches later reads
					 // keyMapping.prevPageKey and treats 117 as on.
					 viewer.setting.savedKeyMapping.prevPageKey =
					 viewer.setting.keyMapping.prevPageKey = 117;
					 viewer.setting.savedKeyMapping.nextPageKey =
					 viewer.setting.keyMapping.nextPageKey = 116;
				} else {
					 // Turning off sets all four fields to 0: both keys in both mappings.
					 viewer.setting.savedKeyMapping.prevPageKey =
					 viewer.setting.savedKeyMapping.nextPageKey = viewer.setting.keyMapping.prevPageKey = viewer.setting.keyMapping.nextPageKey = 0;
				}
			}
		});
	}

	/**
	 * Acts on the viewer's activity window, not on this settings screen's window. Hiding adds
	 * FLAG_LAYOUT_IN_SCREEN and FLAG_LAYOUT_NO_LIMITS, which lets that window's layout extend over
	 * the area the status bar used. Showing clears the same two flags. The stored flag is written
	 * first, and then UpdateInfo.applyStatusBar is called with it.
	 */
	private void setStatusBarShown(boolean showStatusBar) {
		viewer.setting.screen.showStatusBar = showStatusBar;
		if (!showStatusBar) {
			viewer.getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			viewer.getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		UpdateInfo.applyStatusBar(viewer.getActivity(),showStatusBar);
	}

	/**
	 * The argument is first passed to setFrom on all four switches. The parameter is then reused
	 * to hold the stored status bar flag. initSettings passes false.
	 */
	private void syncSwitches(boolean checked) {
		stateSwitch.setFrom(checked);
		rightSwitch.setFrom(checked);
		closeBottomSwitch.setFrom(checked);
		voiceKeySwitch.setFrom(checked);

		checked = viewer.setting.screen.showStatusBar;
		stateSwitch.setCheck(checked);
		boolean rightButtonHidden = viewer.setting.screen.rightButtonHidden;
		// The switch is the inverse of the stored flag. Checked means the right button is shown
		// (rightButtonHidden false). Its listener stores the inverse to keep the same mapping.
		rightSwitch.setCheck(!rightButtonHidden);
		boolean closeBottom = viewer.setting.workArea.bottomBarClosed;
		// Checked means the bottom bar is open (bottomBarClosed false). This matches the inversion
		// in the closeBottomSwitch listener.
		closeBottomSwitch.setCheck(!closeBottom);
		// Only prevPageKey is checked. The switch shows on exactly when that key is 117, the value
		// its own listener writes. Any other code, for example 0 or a custom key, shows the switch
		// as off.
		int prevPageKey = viewer.setting.keyMapping.prevPageKey;
		voiceKeySwitch.setCheck(prevPageKey == 117);
	}

	/**
	 * Repaints all three button groups from viewer.setting without writing anything.
	 */
	public void refreshButtonStates() {
		updateModeButtons();
		updatePageModeButtons();
		updateTimerButtons();
	}

	/**
	 * A screenTimeout of 0 selects clModelButton, 1 selects xtModelButton, 2 selects
	 * wfzModelButton and 3 selects ssfzModelButton. These are the same codes executeClickListener
	 * stores. For any other value no case matches, and the four buttons keep their current
	 * colours.
	 */
	@SuppressLint("NewApi")
	private void updateTimerButtons() {
		switch (viewer.setting.screen.screenTimeout) {
			case 3: // 30分钟
				// Every case sets the same background on all four buttons, so only the text colour
				// marks the selected one.
				xtModelButton.setBackgroundResource(R.drawable.app_logo);
				wfzModelButton.setBackgroundResource(R.drawable.app_logo);
				ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
				clModelButton.setBackgroundResource(R.drawable.app_logo);
				xtModelButton.setTextColor(defaultTextColor);
				wfzModelButton.setTextColor(defaultTextColor);
				ssfzModelButton.setTextColor(Color.WHITE);
				clModelButton.setTextColor(defaultTextColor);
				break;
			case 2: // 5分钟
				xtModelButton.setBackgroundResource(R.drawable.app_logo);
				wfzModelButton.setBackgroundResource(R.drawable.app_logo);
				ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
				clModelButton.setBackgroundResource(R.drawable.app_logo);
				xtModelButton.setTextColor(defaultTextColor);
				wfzModelButton.setTextColor(Color.WHITE);
				ssfzModelButton.setTextColor(defaultTextColor);
				clModelButton.setTextColor(defaultTextColor);
				break;
			case 1: // 休眠
				xtModelButton.setBackgroundResource(R.drawable.app_logo);
				wfzModelButton.setBackgroundResource(R.drawable.app_logo);
				ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
				clModelButton.setBackgroundResource(R.drawable.app_logo);
				xtModelButton.setTextColor(Color.WHITE);
				wfzModelButton.setTextColor(defaultTextColor);
				ssfzModelButton.setTextColor(defaultTextColor);
				clModelButton.setTextColor(defaultTextColor);
				break;
			case 0: // 不限
				xtModelButton.setBackgroundResource(R.drawable.app_logo);
				wfzModelButton.setBackgroundResource(R.drawable.app_logo);
				ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
				clModelButton.setBackgroundResource(R.drawable.app_logo);
				xtModelButton.setTextColor(defaultTextColor);
				wfzModelButton.setTextColor(defaultTextColor);
				ssfzModelButton.setTextColor(defaultTextColor);
				clModelButton.setTextColor(Color.WHITE);
				break;
		}
	}

	/**
	 * An active drag tool takes precedence: fzModelButton is shown as selected whatever
	 * turnEffect.type holds. Otherwise type 14 and any unlisted value select hdModelButton, 1
	 * selects gdModelButton and 0 selects wuModelButton. For example, type 1 with no active drag
	 * tool reaches case 1 and paints gdModelButton white. No value of type selects fzModelButton.
	 */
	@SuppressLint("NewApi")
	private void updatePageModeButtons() {
		int currentMode = viewer.setting.page.turnEffect.type;
		if (isDragToolActive()) {
			fzModelButton.setBackgroundResource(R.drawable.app_logo);
			hdModelButton.setBackgroundResource(R.drawable.app_logo);
			gdModelButton.setBackgroundResource(R.drawable.app_logo);
			wuModelButton.setBackgroundResource(R.drawable.app_logo);
			fzModelButton.setTextColor(Color.WHITE);
			hdModelButton.setTextColor(defaultTextColor);
			gdModelButton.setTextColor(defaultTextColor);
			wuModelButton.setTextColor(defaultTextColor);
		} else {
			switch (currentMode) {
				case 14: // 滑动
					fzModelButton.setBackgroundResource(R.drawable.app_logo);
					hdModelButton.setBackgroundResource(R.drawable.app_logo);
					gdModelButton.setBackgroundResource(R.drawable.app_logo);
					wuModelButton.setBackgroundResource(R.drawable.app_logo);
					fzModelButton.setTextColor(defaultTextColor);
					hdModelButton.setTextColor(Color.WHITE);
					gdModelButton.setTextColor(defaultTextColor);
					wuModelButton.setTextColor(defaultTextColor);
					break;
				case 0: // 无效果
					fzModelButton.setBackgroundResource(R.drawable.app_logo);;
					hdModelButton.setBackgroundResource(R.drawable.app_logo);;
					gdModelButton.setBackgroundResource(R.drawable.app_logo);;
					wuModelButton.setBackgroundResource(R.drawable.app_logo);;
					fzModelButton.setTextColor(defaultTextColor);
					hdModelButton.setTextColor(defaultTextColor);
					gdModelButton.setTextColor(defaultTextColor);
					wuModelButton.setTextColor(Color.WHITE);
					break;
				case 1:// 点按
					fzModelButton.setBackgroundResource(R.drawable.app_logo);
					hdModelButton.setBackgroundResource(R.drawable.app_logo);
					gdModelButton.setBackgroundResource(R.drawable.app_logo);
					wuModelButton.setBackgroundResource(R.drawable.app_logo);
					fzModelButton.setTextColor(defaultTextColor);
					hdModelButton.setTextColor(defaultTextColor);
					gdModelButton.setTextColor(Color.WHITE);
					wuModelButton.setTextColor(defaultTextColor);
					break;
				default: // 其他按滑动显示
					fzModelButton.setBackgroundResource(R.drawable.app_logo);
					hdModelButton.setBackgroundResource(R.drawable.app_logo);
					gdModelButton.setBackgroundResource(R.drawable.app_logo);
					wuModelButton.setBackgroundResource(R.drawable.app_logo);
					fzModelButton.setTextColor(defaultTextColor);
					hdModelButton.setTextColor(Color.WHITE);
					gdModelButton.setTextColor(defaultTextColor);
					wuModelButton.setTextColor(defaultTextColor);
					break;
				}
		}
	}

	/**
	 * Each link (viewer, active tool, tool name) is checked before use, so a missing one leaves
	 * toolName null. The constant is the receiver of equalsIgnoreCase, so a null toolName gives
	 * false rather than an exception. The comparison ignores case.
	 */
	private boolean isDragToolActive() {
		String toolName = null;
		if (viewer != null && viewer.getActiveTool() != null && viewer.getActiveTool().getName() != null) {
			toolName = viewer.getActiveTool().getName().toString();
		}
		return "Text.DragTool".equalsIgnoreCase(toolName);
	}

	/**
	 * An orientation of 3 selects hpModelButton, 2 selects spModelButton and 1 selects
	 * zdModelButton, matching the values executeClickListener stores. Any other value leaves the
	 * three buttons as they are.
	 */
	@SuppressLint("NewApi")
	public void updateModeButtons() {
		switch (viewer.setting.screen.orientation) {
			case 3:// 横屏
				hpModelButton.setBackgroundResource(R.drawable.app_logo);
				spModelButton.setBackgroundResource(R.drawable.app_logo);
				zdModelButton.setBackgroundResource(R.drawable.app_logo);
				hpModelButton.setTextColor(Color.WHITE);
				zdModelButton.setTextColor(defaultTextColor);
				spModelButton.setTextColor(defaultTextColor);
				break;
			case 2: // 竖屏
				spModelButton.setBackgroundResource(R.drawable.app_logo);
				hpModelButton.setBackgroundResource(R.drawable.app_logo);
				zdModelButton.setBackgroundResource(R.drawable.app_logo);
				spModelButton.setTextColor(Color.WHITE);
				hpModelButton.setTextColor(defaultTextColor);
				zdModelButton.setTextColor(defaultTextColor);
				break;
			case 1: // 自动
				zdModelButton.setBackgroundResource(R.drawable.app_logo);
				hpModelButton.setBackgroundResource(R.drawable.app_logo);
				spModelButton.setBackgroundResource(R.drawable.app_logo);
				zdModelButton.setTextColor(Color.WHITE);
				spModelButton.setTextColor(defaultTextColor);
				hpModelButton.setTextColor(defaultTextColor);
				break;
		}
	}

	/**
	 * Writes the setting for the clicked control and applies it to the viewer's activity. Ids that
	 * are not listed here, such as the charset row, pass through without any change. The charset
	 * row is handled in updateButtonSelection instead.
	 */
	public void executeClickListener(View view) {
		// 横竖屏
		// 横屏
		int buttonId = view.getId();
		if (buttonId == R.id.kr_btn_hp_model) {
			// 3, 2 and 1 are the orientation codes that updateModeButtons maps back to the hp, sp
			// and zd buttons.
			viewer.setting.screen.orientation = 3;
			ConnectivityUtils.NetworkChecker.applyOrientation(viewer.getActivity(),
					KJApplicationInfo.setting.screen.orientation);
		}
		// 竖屏
		else if (buttonId == R.id.kr_btn_sp_model) {
			viewer.setting.screen.orientation = 2;
			ConnectivityUtils.NetworkChecker.applyOrientation(viewer.getActivity(),
					KJApplicationInfo.setting.screen.orientation);
		}
		// 自动
		else if (buttonId == R.id.kr_btn_zd_model) {
			viewer.setting.screen.orientation = 1;
			ConnectivityUtils.NetworkChecker.applyOrientation(viewer.getActivity(),
					KJApplicationInfo.setting.screen.orientation);
		}
		// 翻页
		// 仿真
		else if (buttonId == R.id.kr_btn_fz_model) {
			// Only the page model is chosen here, and turnEffect.type keeps its value. The other
			// three page buttons choose model 0 and then store an effect type.
			viewer.onCmd_ChoosePageModel(1);
		}
		// 滑动
		else if (buttonId == R.id.kr_btn_hd_model) {
			viewer.onCmd_ChoosePageModel(0);
			// 14 is the type updatePageModeButtons maps to hdModelButton. The 1 and 0 below map to
			// gdModelButton and wuModelButton.
			viewer.setting.page.setTurnEffect(14);
		}
		// 点按
		else if (buttonId == R.id.kr_btn_gd_model) {
			viewer.onCmd_ChoosePageModel(0);
			viewer.setting.page.setTurnEffect(1);
		}
		// 无效果
		else if (buttonId == R.id.kr_btn_wu_model) {
			viewer.onCmd_ChoosePageModel(0);
			viewer.setting.page.setTurnEffect(0);
			// 恢复默认值
		} else if (buttonId == R.id.kr_btn_restore_def) {

		}
		// 休眠
		else if (buttonId == R.id.kr_btn_xt_model) {
			// The stored code is passed together with a duration in milliseconds. Codes 1 and 0
			// pass 0. Code 2 passes 300000, which is 5 × 60 × 1000, and code 3 passes 1800000,
			// which is 30 × 60 × 1000.
			viewer.setting.screen.screenTimeout = 1;
			ConnectivityUtils.NetworkChecker.applyScreenTimeout(viewer.getActivity(),
					viewer.setting.screen.screenTimeout, 0);
		}
		// 五分种
		else if (buttonId == R.id.kr_btn_wfz_model) {
			viewer.setting.screen.screenTimeout = 2;
			ConnectivityUtils.NetworkChecker.applyScreenTimeout(viewer.getActivity(),
					viewer.setting.screen.screenTimeout, 300000);
		}
		// 三十分钟
		else if (buttonId == R.id.kr_btn_ssfz_model) {
			viewer.setting.screen.screenTimeout = 3;
			ConnectivityUtils.NetworkChecker.applyScreenTimeout(viewer.getActivity(),
					viewer.setting.screen.screenTimeout, 1800000);
		}
		// 不限制
		else if (buttonId == R.id.kr_btn_cl_model) {
			viewer.setting.screen.screenTimeout = 0;
			ConnectivityUtils.NetworkChecker.applyScreenTimeout(viewer.getActivity(),
					viewer.setting.screen.screenTimeout, 0);
		}

	}

	/**
	 * Repaints only the group of the clicked button, with the same colours refreshButtonStates
	 * uses. It does not read viewer.setting, so the highlight follows the click even if
	 * executeClickListener then fails.
	 */
	@SuppressLint("NewApi")
	private void updateButtonSelection(View view) {
		int buttonId = view.getId();
		// 切换语言
		if (buttonId == R.id.llyt_charset_select) {
			// The charset row repaints nothing. It only hands off to the viewer, passing this
			// activity.
			viewer.onCmd_ChooseCharsetNew(this);
		}
		// 切换横竖屏
		// 横屏
		else if (buttonId == R.id.kr_btn_hp_model) {
			hpModelButton.setBackgroundResource(R.drawable.app_logo);
			spModelButton.setBackgroundResource(R.drawable.app_logo);
			zdModelButton.setBackgroundResource(R.drawable.app_logo);
			hpModelButton.setTextColor(Color.WHITE);
			zdModelButton.setTextColor(defaultTextColor);
			spModelButton.setTextColor(defaultTextColor);
		}
		// 竖屏
		else if (buttonId == R.id.kr_btn_sp_model) {
			spModelButton.setBackgroundResource(R.drawable.app_logo);
			hpModelButton.setBackgroundResource(R.drawable.app_logo);
			zdModelButton.setBackgroundResource(R.drawable.app_logo);
			spModelButton.setTextColor(Color.WHITE);
			hpModelButton.setTextColor(defaultTextColor);
			zdModelButton.setTextColor(defaultTextColor);
		}
		// 自动
		else if (buttonId == R.id.kr_btn_zd_model) {
			zdModelButton.setBackgroundResource(R.drawable.app_logo);
			hpModelButton.setBackgroundResource(R.drawable.app_logo);
			spModelButton.setBackgroundResource(R.drawable.app_logo);
			zdModelButton.setTextColor(Color.WHITE);
			spModelButton.setTextColor(defaultTextColor);
			hpModelButton.setTextColor(defaultTextColor);

		}
		// 仿真
		else if (buttonId == R.id.kr_btn_fz_model) {
			fzModelButton.setBackgroundResource(R.drawable.app_logo);
			hdModelButton.setBackgroundResource(R.drawable.app_logo);
			gdModelButton.setBackgroundResource(R.drawable.app_logo);
			wuModelButton.setBackgroundResource(R.drawable.app_logo);
			fzModelButton.setTextColor(Color.WHITE);
			hdModelButton.setTextColor(defaultTextColor);
			gdModelButton.setTextColor(defaultTextColor);
			wuModelButton.setTextColor(defaultTextColor);

		}
		// 滑动
		else if (buttonId == R.id.kr_btn_hd_model) {
			fzModelButton.setBackgroundResource(R.drawable.app_logo);
			hdModelButton.setBackgroundResource(R.drawable.app_logo);
			gdModelButton.setBackgroundResource(R.drawable.app_logo);
			wuModelButton.setBackgroundResource(R.drawable.app_logo);
			fzModelButton.setTextColor(defaultTextColor);
			hdModelButton.setTextColor(Color.WHITE);
			gdModelButton.setTextColor(defaultTextColor);
			wuModelButton.setTextColor(defaultTextColor);

		}
		// 点按
		else if (buttonId == R.id.kr_btn_gd_model) {
			fzModelButton.setBackgroundResource(R.drawable.app_logo);
			hdModelButton.setBackgroundResource(R.drawable.app_logo);
			gdModelButton.setBackgroundResource(R.drawable.app_logo);
			wuModelButton.setBackgroundResource(R.drawable.app_logo);
			fzModelButton.setTextColor(defaultTextColor);
			hdModelButton.setTextColor(defaultTextColor);
			gdModelButton.setTextColor(Color.WHITE);
			wuModelButton.setTextColor(defaultTextColor);

		}
		// 无效果
		else if (buttonId == R.id.kr_btn_wu_model) {
			fzModelButton.setBackgroundResource(R.drawable.app_logo);
			hdModelButton.setBackgroundResource(R.drawable.app_logo);
			gdModelButton.setBackgroundResource(R.drawable.app_logo);
			wuModelButton.setBackgroundResource(R.drawable.app_logo);
			fzModelButton.setTextColor(defaultTextColor);
			hdModelButton.setTextColor(defaultTextColor);
			gdModelButton.setTextColor(defaultTextColor);
			wuModelButton.setTextColor(Color.WHITE);

		}
		// 休眠
		else if (buttonId == R.id.kr_btn_xt_model) {
			xtModelButton.setBackgroundResource(R.drawable.app_logo);
			wfzModelButton.setBackgroundResource(R.drawable.app_logo);
			ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
			clModelButton.setBackgroundResource(R.drawable.app_logo);
			xtModelButton.setTextColor(Color.WHITE);
			wfzModelButton.setTextColor(defaultTextColor);
			ssfzModelButton.setTextColor(defaultTextColor);
			clModelButton.setTextColor(defaultTextColor);

		}
		// 五分种
		else if (buttonId == R.id.kr_btn_wfz_model) {
			xtModelButton.setBackgroundResource(R.drawable.app_logo);
			wfzModelButton.setBackgroundResource(R.drawable.app_logo);
			ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
			clModelButton.setBackgroundResource(R.drawable.app_logo);
			xtModelButton.setTextColor(defaultTextColor);
			wfzModelButton.setTextColor(Color.WHITE);
			ssfzModelButton.setTextColor(defaultTextColor);
			clModelButton.setTextColor(defaultTextColor);
		}
		// 三十分钟
		else if (buttonId == R.id.kr_btn_ssfz_model) {
			xtModelButton.setBackgroundResource(R.drawable.app_logo);
			wfzModelButton.setBackgroundResource(R.drawable.app_logo);
			ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
			clModelButton.setBackgroundResource(R.drawable.app_logo);
			xtModelButton.setTextColor(defaultTextColor);
			wfzModelButton.setTextColor(defaultTextColor);
			ssfzModelButton.setTextColor(Color.WHITE);
			clModelButton.setTextColor(defaultTextColor);
		}
		// 不限制
		else if (buttonId == R.id.kr_btn_cl_model) {
			xtModelButton.setBackgroundResource(R.drawable.app_logo);
			wfzModelButton.setBackgroundResource(R.drawable.app_logo);
			ssfzModelButton.setBackgroundResource(R.drawable.app_logo);
			clModelButton.setBackgroundResource(R.drawable.app_logo);
			xtModelButton.setTextColor(defaultTextColor);
			wfzModelButton.setTextColor(defaultTextColor);
			ssfzModelButton.setTextColor(defaultTextColor);
			clModelButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Settings are persisted only here: until the activity stops, changes made on this screen
	 * exist only in viewer.setting and in what has been applied to the viewer's activity. viewer
	 * is dereferenced here without a try block or a null check.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		viewer.saveSetting();
	}
}
