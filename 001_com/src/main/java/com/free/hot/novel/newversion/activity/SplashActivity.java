/*
 * Decides what the app shows at launch and when it leaves for the main or login screen. onCreate
 * runs routeFirstScreen, which shows a swipeable guide on the first launch; on later launches it
 * either posts a delayed jump, opens LoginActivity, or restores a session (stored token or silent
 * login) while loadAd asks for a splash ad. Posted runnables, countdown timers, ad callbacks and
 * login callbacks all race to leave the screen. goToMain checks the shared jumped flag, so once it
 * has run, later calls do nothing. onPause and onResume stop and restart the timers and, after an
 * ad click, hold and then release the jump.
 */
package com.free.hot.novel.newversion.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.accountsystem.login.ThirdLoginManager;
import com.free.hot.ads.AdManager;
import com.free.hot.ads.AdResult;
import com.free.hot.ads.listener.AdListener;
import com.free.hot.ads.listener.AdSdkCallback;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.ApplicationInfo;
import com.free.hot.novel.newversion.activity.MainActivity;
import com.free.hot.novel.newversion.adapter.GuidePagerAdapter;
import com.free.hot.novel.newversion.broadcast.NetworkBroadcastReceiver;
import com.free.hot.novel.newversion.model.GuidePage;
import com.free.hot.novel.newversion.util.ImageLoader;
import com.zh.joke.util.AppInitializer;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.zh.base.BaseApplication;
import com.zh.base.activity.BaActivity;
import com.zh.base.account.TokenManager;
import com.zh.base.util.ConfigLoader;
import com.zh.base.manager.ScreenManager;
import com.zh.base.util.Logger;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaActivity {

	/**
	 * The activity itself, set in onCreate; timers and click listeners use it to start activities.
	 */
	private Context context;
	/**
	 * Shows an own-type ad image when loadAd gets one; its click listener is replaced there.
	 */
	private ImageView logoView = null;
	/**
	 * Created only in the own-ad branch of loadAd; startCountdown writes the remaining seconds
	 * into it on every tick.
	 */
	private TextView jumpButton = null;

	/**
	 * Registered in onCreate for "action.exit.splash" and unregistered in onDestroy.
	 */
	private ExitReceiver exitReceiver = new ExitReceiver();

	/**
	 * True once a stored token was found or the silent login succeeded; when an ad path ends, it
	 * picks goToMain over loginByType.
	 */
	private boolean autoLoginOk = false;
	/**
	 * Set by the SDK ad click; onPause then holds goToMain and onResume releases it.
	 */
	private boolean adClicked = false;
	/**
	 * Chooses which duration label goToMain reports.
	 */
	private boolean splashAdShown = false;
	/**
	 * Guard that lets onGuideFinished do its work once per activity.
	 */
	private boolean guideFinished = false;

	private CountDownTimer adCountdown;
	/**
	 * The milliseconds left on jumpTimer, as its last onTick saw them.
	 */
	private int remainingMillis;
	/**
	 * Built lazily and reused, so cancelScheduledJump removes the same reference that scheduleJump
	 * posted.
	 */
	private Runnable delayedJump;
	/**
	 * The own-ad countdown; while it is non-null, onResume starts a fresh timer from
	 * remainingMillis.
	 */
	private CountDownTimer jumpTimer;

	/**
	 * Read by goToMain on whichever thread calls it; true means the screen has already left or is
	 * being held after an ad click.
	 */
	private volatile boolean jumped = false;
	/**
	 * Launch time; goToMain reports the elapsed milliseconds since this moment.
	 */
	private long startTime;

	// ═══════════════════════════════════════════════════
	// Lifecycle
	// ═══════════════════════════════════════════════════

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_splash);

		context = this;
		startTime = System.currentTimeMillis();
		// Routing may call finish, but the receiver is still registered afterwards, which keeps
		// the unregister in onDestroy balanced.
		routeFirstScreen();

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.exit.splash");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Online and local configuration is refreshed every time the screen comes back, not only
		// on creation.
		NetworkBroadcastReceiver.refresh();
		OnlineConfigAgent.getInstance().updateOnlineConfig(ApplicationInfo.getInstance());
		ConfigLoader.init(BaseApplication.get());
		AppInitializer.init();

		// After an SDK ad click, onPause set jumped to hold goToMain; on return the flag is
		// cleared and the normal exit is taken.
		if (adClicked) {
			jumped = false;
			if (autoLoginOk) {
				goToMain();
			} else {
				loginByType();
			}
		}

		if (jumpTimer != null) {
			// Continues from the last tick; for example, a pause at 3400 ms left gives a new 3400
			// ms timer.
			startCountdown(remainingMillis);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adClicked) {
			// Holds goToMain while the user is away in the clicked ad.
			jumped = true;
		}
		if (jumpTimer != null) {
			// Timer and posted jump are stopped so nothing leaves the screen while it is in the
			// background.
			jumpTimer.cancel();
		}
		cancelScheduledJump();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.e("tmpTime", "Splash--onDestroy--" + System.currentTimeMillis());
		unregisterReceiver(exitReceiver);
	}

	// ═══════════════════════════════════════════════════
	// First-screen routing
	// ═══════════════════════════════════════════════════

	private void routeFirstScreen() {
		RelativeLayout secondLayout = findViewById(R.id.nva_splash_layout);
		logoView = findViewById(R.id.img_logo);
		View firstLayout = findViewById(R.id.nva_splash_first_layout);

		// The first-launch flag defaults to true and is cleared at once, so the guide appears only
		// on that launch.
		if (PrefsManager.getInstance().get("FIST_INTO_APP", true)) {
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.GONE);
			PrefsManager.getInstance().put("FIST_INTO_APP", false);
			PrefsManager.getInstance().put("FIRST_ENTER_APP_TIME", String.valueOf(System.currentTimeMillis()));
			showFirstLaunchGuide();
		} else if (!NetworkChecker.isEnabled("SplashActivity_AutoLogin")) {
			scheduleJump(3000L);
		} else {
			// Until the main screen has been flagged as entered, the user goes to LoginActivity
			// instead.
			if (!PrefsManager.getInstance().get("FIST_INTO_MAINACTIVITY", false)) {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else {
				firstLayout.setVisibility(View.GONE);
				secondLayout.setVisibility(View.VISIBLE);

				String token = TokenManager.getInstance().getToken();
				// A stored token counts as logged in, with a 6 s fallback jump; otherwise a silent
				// login starts with the saved credentials.
				if (!token.equals("")) {
					autoLoginOk = true;
					scheduleJump(6000L);
				} else {
					autoLoginByType();
				}

				// The ad is requested in both token cases, at the same time as any silent login.
				loadAd(secondLayout);
			}
		}
	}

	// ═══════════════════════════════════════════════════
	// Splash ad
	// ═══════════════════════════════════════════════════

	private void loadAd(final ViewGroup container) {
		// Captured to measure how long the ad config request takes.
		final long start = System.currentTimeMillis();
		AdManager.getInstance(this).requestAdConfig(
				"1000", "1001", new AdListener() {
					@Override
					public void onAdConfigLoaded(final List<AdResult> adList) {
						// The callback may arrive off the main thread, so all view work is posted
						// to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								StatisticsManager.getInstance().trackAdConfig(
										"getAdConfig_" + trimToTwoDigits(String.valueOf(System.currentTimeMillis() - start)));
								// An empty list means no ad, so the screen leaves at once through
								// the session-aware exit.
								if (adList.size() == 0) {
									if (autoLoginOk) goToMain(); else loginByType();
								} else if (adList.get(0).getType().equals("sdk")) {
									StatisticsManager.getInstance().trackAdRequest("1000");
									loadSdkAd(container);
									StatisticsManager.getInstance().trackAdSource("100000_sdk");
								} else if (adList.get(0).getType().equals("own")) {
									// Own ad: the image goes into logoView, and tapping it opens
									// MainActivity with the ad entry.
									ImageLoader.load(logoView, R.color.translate, adList.get(0).getImageUrl());
									StatisticsManager.getInstance().trackAdSource("100000_own");
									logoView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											jumped = true;
											Intent intent = new Intent(SplashActivity.this, MainActivity.class);
											intent.putExtra("actionType", adList.get(0));
											startActivity(intent);
											finish();
										}
									});
									// goToMain runs after 3 s unless onPause removes the post
									// first; the 6 s countdown below runs alongside it.
									scheduleJump(3000L);
									// The skip button is built in code; its background bitmap is
									// decoded from the Base64 string below.
									jumpButton = new TextView(context);
									ImageLoader.load(logoView, R.color.translate, adList.get(0).getImageUrl());
									String base64Str = "iVBORw0KGgoAAAANSUhEUgAAAKIAAAA2CAYAAABEBUJOAAACA0lEQVR42u3dO46DMBCAYZA4Qqp0KXICcoc0nIGGIumQaJCo9uhrS0byJuFtZpzlt/RdwB75MX4lCYXyT8vJyI3CKI3a6IwffKXOtWHp2jR3bRxt8N2NhoY7jMa1uXpQpsbVqGiUw6tcLKTSQXgmADEQkGeJAMxcd0ylY8zdxcpu88AnlYyZnnvMH21321K5WKgNOVRfSb9gY/rnGqInJAgRIhhX94wnhmMEHqYXzxntiudB5SGwx9LVNCka7JnamT0vpMKwp8n5YsqOCYR2YNKpVA0VBQmjKR16Q0j2ioPpGioI6nNFVsqIYgXNoVZIaxiWEYs/uy03KgRKcj8QCyoESgrSNohB6QdiTYVASe0HImcOoaXzA5EKgSYCEXH1iAzN0NKyWEF0ixXSN9BSkdBGdAlttvgQxRYfhx6g5e2KKcfAIO3tGJgtHIyFtI8HY7lGCmmD10pJ40AlbfNauE4KKaPXSblgD6necPK9beaKUJsbsoKG6kp5qGQJz9IhvMXP0vW7LTzUiVBWPdTpzxc5q4itNj1d7Kd0CEZsCcLNj7n35cIwjZXD8SUJXPjwB0vs8uGPv5omtYM5KZosESh8ComhHRORTyFftwP5Jhd9AKp8k/tp/sjH4cc71BrFx+FjQWnvIdhLMfaBndqtnkgBfWfqpXVtWLo2zWMOPgplU/kFiUsdgNhtSzUAAAAASUVORK5CYII=";
									byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
									Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
									BitmapDrawable bd= new BitmapDrawable(bitmap);
									jumpButton.setBackgroundDrawable(bd);
									// Placed at the top right with 5 dp top and right margins and
									// 2 dp padding on every side.
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									params.setMargins(0, ScreenManager.dp(5), ScreenManager.dp(5), 0);
									int px = ScreenManager.dp(2);
									jumpButton.setPadding(px, px, px, px);
									jumpButton.setLayoutParams(params);
									jumpButton.setTextColor(Color.WHITE);
									jumpButton.setGravity(Gravity.CENTER);
									container.addView(jumpButton);
									// Starts the 6 s skip countdown, which also sets jumpTimer for
									// onResume.
									startCountdown(6000);
									jumpButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (jumpTimer != null) {
												jumpTimer.cancel();
											}
											context.startActivity(new Intent(context, MainActivity.class));
											finish();
										}
									});
									// Replaces the listener set above; this one also cancels the
									// countdown before opening MainActivity with the ad entry.
									logoView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (jumpTimer != null) {
												jumpTimer.cancel();
											}
											Intent intent = new Intent(SplashActivity.this, MainActivity.class);
											// The ad entry is passed under "actionType".
											intent.putExtra("actionType", adList.get(0));
											context.startActivity(intent);
											finish();
										}
									});
								} else {
									// Any other type is handled like an empty list.
									if (autoLoginOk) goToMain(); else loginByType();
								}
							}
						});
					}

					@Override
					public void onAdConfigFailed() {
						// With no session yet, nothing happens here; the silent login's callbacks
						// decide the exit.
						if (autoLoginOk) goToMain();
					}
				});
	}

	private void startCountdown(int millis) {
		// Ticks every second; each call replaces jumpTimer with the new timer.
		jumpTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left in the login_jump format string.
				jumpButton.setText(String.format(getResources().getString(R.string.login_jump), millisUntilFinished / 1000));
				remainingMillis = (int) millisUntilFinished;
				// Leaves once the whole-second count reaches 1: from 6000 ms the ticks read about
				// 5, 4, 3, 2, then 1, so the exit comes about 4 s after start.
				if (millisUntilFinished / 1000 == 1) {
					context.startActivity(new Intent(context, MainActivity.class));
					finish();
				}
			}

			@Override
			public void onFinish() {
				// Reached only if no tick read 1; for example, a resume with 800 ms left ticks at
				// 0 and then finishes here.
				jumpButton.setText(R.string.login_jump_to);
				context.startActivity(new Intent(context, MainActivity.class));
				finish();
			}
		}.start();
	}

	private void loadSdkAd(ViewGroup container) {
		// A 6 s fallback jump covers an SDK that never calls back.
		scheduleJump(6000L);
		AdManager.getInstance(this).bindCountdown(adCountdown);
		// Records on ApplicationInfo when the SDK splash was requested.
		ApplicationInfo.getInstance().setSplashTime(System.currentTimeMillis());
		AdManager.getInstance(this).showSplashAd(this, container, new AdSdkCallback() {
			@Override
			public void onAdShown() {
				// Switches goToMain's duration label to the with-ad variant.
				splashAdShown = true;
			}

			@Override
			public void onAdFailed(String msg) {
				if (autoLoginOk) goToMain(); else loginByType();
			}

			@Override
			public void onAdClicked() {
				// Marks the click so onPause holds the jump while the ad is open.
				adClicked = true;
				StatisticsManager.getInstance().trackAdShown("1000");
				StatisticsManager.getInstance().trackAdClick("100000_sdk");
			}

			@Override
			public void onAdDismissed() {
				// A dismiss after a click is ignored; onResume performs the exit when the user
				// returns.
				if (!adClicked) {
					if (autoLoginOk) {
						goToMain();
					} else {
						loginByType();
					}
				}
			}
		});
	}

	// ═══════════════════════════════════════════════════
	// Login routing
	// ═══════════════════════════════════════════════════

	private void autoLoginByType() {
		Logger.d("当前登录方式为 : " + PrefsManager.getInstance().get("LOGIN_TYPE", ""));
		// The saved login type selects which stored credentials are sent; "dl" and any unknown or
		// empty type both use the IMEI login.
		switch (PrefsManager.getInstance().get("LOGIN_TYPE", "")) {
			case "dl":
				loginWithFallback(LoginType.LOGIN_IMEI.getValue(), "", "",
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
			case "ul":
				loginWithFallback(LoginType.LOGIN_ACCOUNT.getValue(), "",
						PrefsManager.getInstance().get("PASSWORD", ""),
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
			case "tl":
				loginWithFallback(LoginType.LOGIN_THIRD.getValue(),
						PrefsManager.getInstance().get("THIRD_ID", ""), "",
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
			default:
				loginWithFallback(LoginType.LOGIN_IMEI.getValue(), "", "",
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
		}
	}

	/**
	 * Same credential choice as autoLoginByType, but success leaves the screen at once instead of
	 * only marking the session.
	 */
	private void loginByType() {
		Logger.d("当前登录方式为 : " + PrefsManager.getInstance().get("LOGIN_TYPE", ""));
		switch (PrefsManager.getInstance().get("LOGIN_TYPE", "")) {
			case "dl":
				loginAndGoHome(LoginType.LOGIN_IMEI.getValue(), "", "",
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
			case "ul":
				loginAndGoHome(LoginType.LOGIN_ACCOUNT.getValue(), "",
						PrefsManager.getInstance().get("PASSWORD", ""),
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
			case "tl":
				loginAndGoHome(LoginType.LOGIN_THIRD.getValue(),
						PrefsManager.getInstance().get("THIRD_ID", ""), "",
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
			default:
				loginAndGoHome(LoginType.LOGIN_IMEI.getValue(), "", "",
						PrefsManager.getInstance().get("USER_NAME", ""));
				break;
		}
	}

	private void loginAndGoHome(String loginType, String thirdId, String password, String userName) {
		// Success goes through goToMain, so a held or finished jump is respected.
		AccountClient.getInstance(this).login(loginType, thirdId, password, userName, new LoginCallback() {
			@Override
			public void onSuccess() {
				goToMain();
			}

			@Override
			public void onError(String msg) {
				// Error and relogin end the same way: a toast, then LoginActivity, and this screen
				// closes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
					}
				});
			}

			@Override
			public void onRelogin() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
					}
				});
			}
		});
	}

	/**
	 * Used for the silent login at launch; success does not leave at once but sets autoLoginOk so
	 * the ad paths pick goToMain, plus a 6 s fallback.
	 */
	private void loginWithFallback(String loginType, String thirdId, String password, String userName) {
		AccountClient.getInstance(this).login(loginType, thirdId, password, userName, new LoginCallback() {
			@Override
			public void onSuccess() {
				autoLoginOk = true;
				scheduleJump(6000L);
			}

			@Override
			public void onError(String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loginType.equals("dl")) {
							Toast.makeText(SplashActivity.this, "网络请求异常！部分功能暂不可用！", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(SplashActivity.this, MainActivity.class));
							finish();
						} else {
							Toast.makeText(SplashActivity.this, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(SplashActivity.this, LoginActivity.class));
							finish();
						}
					}
				});
			}

			@Override
			public void onRelogin() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
					}
				});
			}
		});
	}

	// ═══════════════════════════════════════════════════
	// First-launch guide
	// ═══════════════════════════════════════════════════

	private void showFirstLaunchGuide() {
		// The first-launch layout is itself the ViewPager that holds the guide pages.
		ViewPager pager = findViewById(R.id.nva_splash_first_layout);
		ArrayList<View> views = new ArrayList<>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ArrayList<GuidePage> pages = buildGuidePages();
		int count = pages.size();

		for (int i = 0; i < count; i++) {
			// The last page is the inflated login layout with buttons; the earlier pages are plain
			// full-size images from buildGuidePages.
			if (i == count - 1) {
				View lastPage = LayoutInflater.from(this).inflate(R.layout.nv_splash_last_item, null);
				bindGuideButtons(lastPage);
				views.add(lastPage);
			} else {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				imageView.setBackgroundResource(pages.get(i).resId);
				views.add(imageView);
			}
		}

		GuidePagerAdapter adapter = new GuidePagerAdapter(views);
		pager.setAdapter(adapter);

		// These three flags detect a drag past the last page.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean onLastPage = false;
			boolean dragging = false;
			boolean canTrigger = true;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// On the last page, a drag with zero offset means the user is pulling beyond the
				// end; canTrigger lets this listener fire only once.
				if (onLastPage && dragging && positionOffsetPixels == 0 && canTrigger) {
					canTrigger = false;
					onGuideFinished();
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Updated on every page change, so swiping back off the last page disarms the
				// trigger.
				onLastPage = position == count - 1;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// True only during a user drag, not during settling.
				dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
			}
		});
	}

	/**
	 * Synchronized and guarded by guideFinished, so repeated triggers do nothing.
	 */
	private synchronized void onGuideFinished() {
		if (guideFinished) return;
		guideFinished = true;

		StatisticsManager.getInstance().trackPageEvent("SplashSmooth");

		// With the network check off, no login is made; the screen leaves after 3 s.
		if (!NetworkChecker.isEnabled("SplashActivity_AutoLogin")) {
			scheduleJump(3000L);
			return;
		}

		// Saves "dl" so later launches take the IMEI branch of autoLoginByType.
		PrefsManager.getInstance().put("LOGIN_TYPE", "dl");
		AccountClient.getInstance(SplashActivity.this).login(LoginType.LOGIN_IMEI.getValue(), "", "",
				PrefsManager.getInstance().get("USER_NAME", ""), new LoginCallback() {
					@Override
					public void onSuccess() {
						// Leaves directly, without goToMain, so no duration is reported and jumped
						// stays false.
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}

					@Override
					public void onError(String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(SplashActivity.this, "网络请求异常！部分功能暂不可用！", Toast.LENGTH_SHORT).show();
									}
								});
								// An error still enters the main screen, after a warning toast.
								goToMain();
							}
						});
					}

					@Override
					public void onRelogin() {
						// Relogin only shows a toast; the user stays on the guide, and further
						// swipes do nothing because guideFinished stays true.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SplashActivity.this, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	private void bindGuideButtons(View root) {
		ImageView qqBtn = root.findViewById(R.id.login_qq);
		ImageView wechatBtn = root.findViewById(R.id.login_wechat);
		ImageView weiboBtn = root.findViewById(R.id.login_sina);
		TextView signTv = root.findViewById(R.id.sign_tv);
		TextView loginTv = root.findViewById(R.id.login_tv);
		TextView hangOut = root.findViewById(R.id.login_hang_out);

		// Opens LoginActivity with a slide animation and logs "SplashHangout"; this screen is not
		// finished.
		qqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_left_in_activity, R.anim.push_right_out_activity);
				StatisticsManager.getInstance().trackPageEvent("SplashHangout");
			}
		});

		wechatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WeChat and Weibo logins need the network check to pass; their results come back
				// through onActivityResult.
				if (!NetworkChecker.isEnabled("SplashActivity_Wechat")) {
					Toast.makeText(SplashActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
				} else {
					ThirdLoginManager.getInstance(SplashActivity.this).loginWechat();
					StatisticsManager.getInstance().trackPageEvent("SplashWeChat");
				}
			}
		});

		weiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkChecker.isEnabled("SplashActivity_Weibo")) {
					Toast.makeText(SplashActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
				} else {
					ThirdLoginManager.getInstance(SplashActivity.this).loginWeibo();
					StatisticsManager.getInstance().trackPageEvent("SplashWeibo");
				}
			}
		});

		signTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkChecker.isEnabled("SplashActivity_Signin")) {
					Toast.makeText(SplashActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
				} else {
					// Sign-up also requires the network check; with it off, only a toast appears.
					startActivity(new Intent(SplashActivity.this, SignInActivity.class));
					overridePendingTransition(R.anim.push_left_in_activity, R.anim.push_right_out_activity);
					StatisticsManager.getInstance().trackPageEvent("SplashSignIn");
				}
			}
		});

		loginTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_left_in_activity, R.anim.push_right_out_activity);
				StatisticsManager.getInstance().trackPageEvent("SplashToLogin");
			}
		});

		hangOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkChecker.isEnabled("SplashActivity_Hangout")) {
					// With the network check off, the user goes straight to main; otherwise the
					// same IMEI login as onGuideFinished runs.
					goToMain();
				} else {
					PrefsManager.getInstance().put("LOGIN_TYPE", "dl");
					AccountClient.getInstance(SplashActivity.this).login(LoginType.LOGIN_IMEI.getValue(), "", "",
							PrefsManager.getInstance().get("USER_NAME", ""), new LoginCallback() {
								@Override
								public void onSuccess() {
									startActivity(new Intent(SplashActivity.this, MainActivity.class));
									finish();
								}

								@Override
								public void onError(String msg) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(SplashActivity.this, "网络请求异常！部分功能暂不可用！", Toast.LENGTH_SHORT).show();
												}
											});
											goToMain();
										}
									});
								}

								@Override
								public void onRelogin() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(SplashActivity.this, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
				}
			}
		});
	}

	// ═══════════════════════════════════════════════════
	// Third-party login callback (platform SDK)
	// ═══════════════════════════════════════════════════

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Only request code 11101 is passed to Tencent.onActivityResultData, together with
		// ThirdLoginManager's QQ listener.
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, responseCode, data, ThirdLoginManager.getInstance(this).getQqListener());
		}
		super.onActivityResult(requestCode, responseCode, data);

		// SSO 授权回调
		if (ThirdLoginManager.getInstance(this).getSsoHandler() != null) {
			// Every result goes to the SSO handler whenever ThirdLoginManager has one, whatever
			// the request code.
			ThirdLoginManager.getInstance(this).getSsoHandler().authorizeCallBack(requestCode, responseCode, data);
		}
	}

	// ═══════════════════════════════════════════════════
	// Helpers
	// ═══════════════════════════════════════════════════

	private ArrayList<GuidePage> buildGuidePages() {
		// The order sets the page order, and the count decides which index becomes the inflated
		// login page (the last one).
		ArrayList<GuidePage> pages = new ArrayList<>();
		pages.add(createGuidePage(R.drawable.splash_1));
		pages.add(createGuidePage(R.drawable.splash_2));
		pages.add(createGuidePage(R.drawable.splash_3));
		pages.add(createGuidePage(R.drawable.splash_4));
		return pages;
	}

	private GuidePage createGuidePage(int resId) {
		GuidePage page = new GuidePage();
		page.resId = resId;
		return page;
	}

	/**
	 * Keeps leading digits by length: "12345" gives "12", "850" gives "8", and anything shorter
	 * than three characters gives "1".
	 */
	private String trimToTwoDigits(String value) {
		if (value.length() >= 4) {
			return value.substring(0, 2);
		} else if (value.length() >= 3) {
			return value.substring(0, 1);
		} else {
			return "1";
		}
	}

	/**
	 * Schedule auto-jump to MainActivity after a delay.
	 */
	private void scheduleJump(long delayMs) {
		// The same runnable is posted on each call, so goToMain may run several times; its jumped
		// check turns the later runs into no-ops.
		if (delayedJump == null) {
			delayedJump = new Runnable() {
				@Override
				public void run() {
					goToMain();
				}
			};
		}
		// Posted through the ApplicationInfo instance rather than a view of this activity.
		ApplicationInfo.getInstance().postDelayed(delayedJump, delayMs);
	}

	/**
	 * Cancel any scheduled auto-jump.
	 */
	private void cancelScheduledJump() {
		if (delayedJump != null) {
			ApplicationInfo.getInstance().removeCallbacks(delayedJump);
		}
	}

	private synchronized void goToMain() {
		// Returns early once jumped is set, whether by an earlier call, the own-ad logo click or
		// onPause after an ad click.
		if (jumped) return;
		// The label carries trimmed elapsed milliseconds, e.g. 2300 ms with an ad gives
		// "WithSplashAd_23".
		if (splashAdShown) {
			StatisticsManager.getInstance().trackSplashDuration(
					"WithSplashAd_" + trimToTwoDigits(String.valueOf(System.currentTimeMillis() - startTime)));
		} else {
			StatisticsManager.getInstance().trackSplashDuration(
					"WithoutSplashAd_" + trimToTwoDigits(String.valueOf(System.currentTimeMillis() - startTime)));
		}
		jumped = true;
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
		finish();
	}

	// ═══════════════════════════════════════════════════
	// Inner class
	// ═══════════════════════════════════════════════════

	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "action.exit.splash" broadcast closes the splash without starting another
			// screen.
			SplashActivity.this.finish();
		}
	}
}
