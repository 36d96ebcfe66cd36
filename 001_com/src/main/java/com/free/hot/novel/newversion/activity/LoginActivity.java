/*
 * Offers phone-and-password login, WeChat and Weibo third-party login, and a device login with
 * LoginType.LOGIN_IMEI, plus links to sign-up and password recovery. Each path first records
 * LOGIN_TYPE in PrefsManager ("ul", "tl" or "dl") and then calls AccountClient or a third-party
 * SDK. On success it broadcasts "action.exit.splash", opens MainActivity and finishes. The screen
 * also closes when ExitReceiver gets "action.exit.login", or when a LoginFinishEvent arrives over
 * EventBus while the activity is started. In debug builds, three quick taps on the logo open a
 * dialog that rewrites the server base URL.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.AccountConstants;
import com.free.hot.accountsystem.account.LoginType;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.login.ThirdLoginManager;
import com.free.hot.accountsystem.utils.InputValidator;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.MainActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zh.base.activity.BaActivity;
import com.zh.base.config.AppConfig;
import com.zh.base.event.LoginFinishEvent;
import com.zh.base.util.DebugUtils;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;
import com.zh.base.util.StatisticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaActivity implements View.OnClickListener {

	private EditText phoneEt;
	private EditText passwordEt;
	private Button loginBtn;
	private RelativeLayout qqLayout;
	private RelativeLayout weiboLayout;
	private RelativeLayout weixinLayout;
	private TextView quickSignTv;
	private TextView forgetPasswordTv;
	private Context context;
	private Oauth2AccessToken accessToken;
	private SsoHandler ssoHandler;
	private String phone;
	private String password;
	/**
	 * Set just before a login request so the success callback can log how long it took in whole
	 * seconds.
	 */
	private long loginStartTime;

	// Server 选择相关
	private long lastLogoClickTime;
	/**
	 * Counts logo taps that each fall within 500 ms of the previous one. Reaching 3 opens the
	 * server dialog.
	 */
	private int logoClickCount;
	/**
	 * Stops taps from opening a second dialog while one is shown. The dialog's dismiss listener
	 * clears it.
	 */
	private boolean serverDialogShowing;

	private final String TAG = "LoginActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_login);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, and STATE_HIDDEN keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		registerExitReceiver();
		initViews();
		initWeiboSdk();
	}

	private void registerExitReceiver() {
		// context is assigned here, so this must run before initWeiboSdk and before any click
		// handler, because they all use it.
		context = this;
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("action.exit.login");
		registerReceiver(exitReceiver, exitFilter);
	}

	private void initViews() {
		phoneEt = (EditText) findViewById(R.id.input_phone_et);
		passwordEt = (EditText) findViewById(R.id.input_password_et);
		loginBtn = (Button) findViewById(R.id.login_btn);
		qqLayout = (RelativeLayout) findViewById(R.id.login_qq_rl);
		weiboLayout = (RelativeLayout) findViewById(R.id.login_weibo_rl);
		weixinLayout = (RelativeLayout) findViewById(R.id.login_weixin_rl);
		quickSignTv = (TextView) findViewById(R.id.quick_sign_tv);
		forgetPasswordTv = (TextView) findViewById(R.id.forget_password_tv);

		loginBtn.setOnClickListener(this);
		quickSignTv.setOnClickListener(this);
		forgetPasswordTv.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);

		setupServerSwitch();
	}

	private void initWeiboSdk() {
		AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write," +
				"statuses_to_me_read,follow_app_official_microblog,invitation_write");
		WbSdk.install(context.getApplicationContext(), authInfo);
		// SsoHandler drives the Weibo authorization. Its result comes back through
		// onActivityResult, which hands it to authorizeCallBack.
		ssoHandler = new SsoHandler(this);
		accessToken = AccessTokenKeeper.readAccessToken(this);
	}

	private void setupServerSwitch() {
		if (DebugUtils.isDebug()) {
			findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (serverDialogShowing) {
						return;
					}
					long current = System.currentTimeMillis();
					// For example, taps at 0, 300 and 700 ms give counts of 1 (no earlier tap),
					// then 2, then 3, and the dialog opens. A gap of 500 ms or more resets the
					// count to 1.
					if (lastLogoClickTime == 0 || current - lastLogoClickTime < 500) {
						logoClickCount++;
					} else {
						logoClickCount = 1;
					}
					if (logoClickCount == 3) {
						serverDialogShowing = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle("选择服务器");
						final String serverLabels[] = new String[] {
								"开发环境：" + "http://192.168.200.228:8020",
								"测试环境：" + "http://192.168.0.203:8020",
								"正式环境：" + "http://api.example:8020",
						};
						final String serverUrls[] = new String[] {
								"http://192.168.200.228:8020",
								"http://192.168.0.203:8020",
								"http://api.example:8020",
						};
						// Preselects the entry equal to the trimmed AppConfig.serverUrl, or the
						// first entry if none match.
						int checkedIndex = 0;
						for (int i = 0; i < serverUrls.length; i++) {
							if (AppConfig.serverUrl.trim().equals(serverUrls[i])) {
								checkedIndex = i;
								break;
							}
						}
						builder.setSingleChoiceItems(serverLabels, checkedIndex, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sets both AppConfig and AccountConstants, so app requests and
								// account requests go to the same chosen server.
								AppConfig.serverUrl = serverUrls[which];
								AppConfig.serverUrl = serverUrls[which];
								AccountConstants.baseUrl = serverUrls[which];
								dialog.dismiss();
								Toast.makeText(LoginActivity.this, "已选：" + serverLabels[which], Toast.LENGTH_SHORT).show();
							}
						});
						AlertDialog alertDialog = builder.show();
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								serverDialogShowing = false;
							}
						});
						// Resets the tap count so the next dialog needs three fresh quick taps.
						logoClickCount = 0;
						lastLogoClickTime = 0;
					}
					// Every tap is stamped here, including the one that opened the dialog.
					lastLogoClickTime = System.currentTimeMillis();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means a LoginFinishEvent finishes
		// this screen only while it is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void onEvent(LoginFinishEvent event) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_weixin_rl:
			if (!NetworkChecker.isNetworkAvailable("LoginActivity_Weixin")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
			} else {
				PrefsManager.getInstance().putString("LOGIN_TYPE", "tl");
				ThirdLoginManager.getInstance(context).loginWechat();
				StatisticsManager.getInstance().logEvent("LoginWeChat");
			}
			break;
		case R.id.login_weibo_rl:
			if (!NetworkChecker.isNetworkAvailable("LoginActivity_Weibo")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
			} else {
				StatisticsManager.getInstance().logEvent("LoginWeibo");
				PrefsManager.getInstance().putString("LOGIN_TYPE", "tl");
				loginStartTime = System.currentTimeMillis();
				ssoHandler.authorize(new WeiboLoginListener());
			}
			break;
		case R.id.login_qq_rl:
			// When offline, this branch skips login entirely and goes to MainActivity. When
			// online, it logs in by device type using the stored USER_NAME.
			if (!NetworkChecker.isNetworkAvailable("LoginActivity_hangout")) {
				startActivity(new Intent(context, MainActivity.class));
				finish();
			} else {
				StatisticsManager.getInstance().logEvent("LoginHangout");
				PrefsManager.getInstance().putString("LOGIN_TYPE", "dl");
				loginStartTime = System.currentTimeMillis();
				AccountClient.getInstance(context).login(LoginType.LOGIN_IMEI.getValue(), "", "", PrefsManager.getInstance().getString("USER_NAME", ""), new LoginCallback() {
					@Override
					public void onSuccess() {
						StatisticsManager.getInstance().logDuration("LoginHangout_" + (System.currentTimeMillis() - loginStartTime) / 1000);
						Intent intent = new Intent("action.exit.splash");
						sendBroadcast(intent);
						startActivity(new Intent(context, MainActivity.class));
						finish();
					}

					// A failed request still continues to MainActivity after a toast. Only
					// onRelogin keeps the user on this screen.
					@Override
					public void onError(String message) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "网络请求异常！部分功能暂不可用！", Toast.LENGTH_SHORT).show();
							}
						});
						Intent intent = new Intent("action.exit.splash");
						sendBroadcast(intent);
						startActivity(new Intent(context, MainActivity.class));
						finish();
					}

					@Override
					public void onRelogin() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
			break;
		case R.id.login_btn:
			if (!NetworkChecker.isNetworkAvailable("LoginActivity_Hangout")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
			} else {
				attemptLogin();
			}
			break;
		case R.id.quick_sign_tv:
			if (!NetworkChecker.isNetworkAvailable("LoginActivity_SignIn")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(context, SignInActivity.class));
			}
			break;
		case R.id.forget_password_tv:
			if (!NetworkChecker.isNetworkAvailable("LoginActivity_FindPassword")) {
				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(context, FindPasswordActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any NullPointerException thrown by the Weibo callback is caught and logged, so a bad
		// result does not crash the screen.
		if (ssoHandler != null) {
			try {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			} catch (NullPointerException e) {
				StatisticsManager.getInstance().logError("login weibo " + e.getLocalizedMessage());
			}
		}
	}

	private void attemptLogin() {
		phone = phoneEt.getText().toString();
		password = passwordEt.getText().toString();
		// Because && binds tighter than ||, any phone text containing "书友" passes this gate.
		// Otherwise the phone must be valid and both fields must be non-empty. The password gets
		// its own check next.
		if (phone.contains("书友") || InputValidator.isPhoneNumber(phone)
				&& !phone.equals("") && !password.equals("")) {
			// Uses the same password rule as the reset screen: the validator must accept it and it
			// must have at most 18 characters.
			if (!password.equals("") && InputValidator.isValidPassword(password) && password.length() <= 18) {
				StatisticsManager.getInstance().logEvent("LoginUL");
				loginBtn.setClickable(false);
				PrefsManager.getInstance().putString("LOGIN_TYPE", "ul");
				loginStartTime = System.currentTimeMillis();
				AccountClient.getInstance(context).login(LoginType.LOGIN_ACCOUNT.getValue(), "", password, phone, new LoginCallback() {
					@Override
					public void onSuccess() {
						StatisticsManager.getInstance().logDuration("LoginUL_" + (System.currentTimeMillis() - loginStartTime) / 1000);
						loginBtn.setClickable(true);
						// The password is saved under "PASSWORD" only after the login succeeds.
						PrefsManager.getInstance().putString("PASSWORD", password);
						Intent intent = new Intent("action.exit.splash");
						sendBroadcast(intent);
						startActivity(new Intent(context, MainActivity.class));
						finish();
					}

					@Override
					public void onError(final String error) {
						loginBtn.setClickable(true);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty error falls back to a generic failure text.
								if (error.equals("")) {
									Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

					@Override
					public void onRelogin() {
						loginBtn.setClickable(true);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			} else {
				Toast.makeText(LoginActivity.this, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "请输入正确信息！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created along with the activity, so the same instance is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private ExitReceiver exitReceiver = new ExitReceiver();
	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
	}

	private class WeiboLoginListener implements WbAuthListener {

		@Override
		public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
			// The token handling and the account login are moved onto the UI thread before they
			// run.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accessToken = oauth2AccessToken;
					// The token is saved only if its session is valid, but the uid is stored and
					// used for login either way.
					if (accessToken.isSessionValid()) {
						AccessTokenKeeper.writeAccessToken(LoginActivity.this,
								accessToken);
					}
					PrefsManager.getInstance().putString("LOGIN_TYPE", "tl");
					PrefsManager.getInstance().putString("THIRD_ID", oauth2AccessToken.getUid());
					// LOGIN_THIRD passes the Weibo uid as the second argument and the stored
					// USER_NAME as the fourth.
					AccountClient.getInstance(context).login(LoginType.LOGIN_THIRD.getValue(), oauth2AccessToken.getUid(),
							"", PrefsManager.getInstance().getString("USER_NAME", ""), new LoginCallback() {
						@Override
						public void onSuccess() {
							Log.e(TAG, "weibo auth success");
							StatisticsManager.getInstance().logDuration("LoginWeibo_" + (System.currentTimeMillis() - loginStartTime) / 1000);
							Intent intent = new Intent("action.exit.splash");
							sendBroadcast(intent);
							context.startActivity(new Intent(context, MainActivity.class));
							((Activity) context).finish();
						}

						@Override
						public void onError(final String error) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (error.equals("")) {
										Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

						@Override
						public void onRelogin() {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "登录失败！请重试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			});
		}

		/**
		 * Cancelling or failing the Weibo authorization is ignored and leaves the user on this
		 * screen with no message.
		 */
		@Override
		public void cancel() {}

		@Override
		public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {}
	}
	
}
