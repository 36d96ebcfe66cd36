/*
 * Runs a two-step password reset. The first panel takes a phone number and an SMS code, and the
 * new-password panel appears only after the server accepts that code. requestAuthCode starts a
 * countdown and asks SmsVerifyManager to send a code, and verifyPhoneAndAuthCode submits the code.
 * submitNewPassword then sends the new password with the token stored in PrefsManager under
 * "SMS_TOKEN". Callbacks can arrive off the UI thread, so view changes and toasts are posted
 * through runOnUiThread. On success it broadcasts exit actions that close the splash and login
 * screens, then opens MainActivity.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.VerifyType;
import com.free.hot.accountsystem.callback.PasswordResetCallback;
import com.free.hot.accountsystem.callback.AuthCodeCallback;
import com.free.hot.accountsystem.login.SmsVerifyManager;
import com.free.hot.accountsystem.utils.InputValidator;
import com.free.hot.novel.R;
import com.free.hot.novel.newversion.activity.MainActivity;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;

import okhttp3.Response;

// 找回密码
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText newPasswordEt;
	private EditText phoneNumberEt;
	private EditText authCodeEt;
	private Button getAuthCodeBtn;
	private Button okBtn;
	private Button okBtnNew;
	private LinearLayout newPasswordLayout;
	private RelativeLayout firstLayout;

	private String phoneNumber;
	private String authCode;
	private Context context;
	/**
	 * Kept in a field so the send-failure callback can stop this timer and restore the button at
	 * once.
	 */
	private CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_findpassword);
		initTitle();
		initViews();
		// Only the look of the ok button changes here, and clicks still reach
		// verifyPhoneAndAuthCode. It gets the loading background only after a code has been sent
		// successfully.
		disableOkButton();
	}
	
	private void initTitle() {
		setTitleText(R.id.nva_bl_title,"找回密码");
		context = this;
	}
	
	private void initViews() {
		newPasswordEt = (EditText) findViewById(R.id.new_password_et);
		phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		authCodeEt = (EditText) findViewById(R.id.et_auth_code);
		getAuthCodeBtn = (Button) findViewById(R.id.get_auth_code_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);
		okBtnNew = (Button) findViewById(R.id.ok_btn_new);
		newPasswordLayout = (LinearLayout) findViewById(R.id.new_password_ll);
		firstLayout = (RelativeLayout) findViewById(R.id.first_rl);
		// The new-password panel stays hidden until verifyPhoneAndAuthCode succeeds, which shows
		// it and hides firstLayout.
		newPasswordLayout.setVisibility(View.GONE);
		
		getAuthCodeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtnNew.setOnClickListener(this);
	}
	
	private void disableOkButton() {
		okBtn.setBackgroundResource(R.drawable.nv_unclick_btn);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_auth_code_btn:
			requestAuthCode();
			break;
		case R.id.ok_btn:
			verifyPhoneAndAuthCode();
			break;
		case R.id.ok_btn_new:
			submitNewPassword();
			break;
		default:
			break;
		}
	}
	
	private void submitNewPassword() {
		String password = newPasswordEt.getText().toString();
		// A password must pass InputValidator and have at most 18 characters. For example, a
		// 19-character password that the validator accepts still only shows the hint toast.
		if (InputValidator.isValidPassword(password) && password.length() <= 18) {
			// Blocks a second submission while the request is pending, and both callbacks make the
			// button clickable again.
			okBtnNew.setClickable(false);
			AccountClient.getInstance(context).findPassword(
					PrefsManager.getInstance().getString("SMS_TOKEN", ""), password, new PasswordResetCallback() {
				@Override
				public void onSuccess(Response response) {
					PrefsManager.getInstance().putString("LOGIN_TYPE", "ul");
					okBtnNew.setClickable(true);
					// LoginActivity's ExitReceiver listens for "action.exit.login" and finishes
					// itself, so the user lands in MainActivity without the login screen behind
					// it.
					Intent intent = new Intent("action.exit.splash");
					sendBroadcast(intent);
					Intent loginIntent = new Intent("action.exit.login");
					sendBroadcast(loginIntent);
					startActivity(new Intent(context, MainActivity.class));
					finish();
				}

				@Override
				public void onError() {
					okBtnNew.setClickable(true);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "验证失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		} else {
			Toast.makeText(context, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void verifyPhoneAndAuthCode() {
		phoneNumber = phoneNumberEt.getText().toString();
		authCode = authCodeEt.getText().toString();
		// The checks run in order (empty phone, phone format, empty code), and only the first one
		// that fails shows a toast.
		if (phoneNumber.equals("")) {
			Toast.makeText(context, R.string.sign_input_phone_number, Toast.LENGTH_SHORT).show();
		} else if (!InputValidator.isPhoneNumber(phoneNumber)) {
			Toast.makeText(context, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
		} else if (authCode.equals("")) {
			Toast.makeText(context, R.string.sign_input_current_auth_code, Toast.LENGTH_SHORT).show();
		} else {
			// The second argument is passed as an empty string, and VerifyType.FIND marks this as
			// a recovery request. On success the two panels are swapped.
			SmsVerifyManager.getInstance(context).submitVerifyCode(phoneNumber, "", authCode, VerifyType.FIND.getValue(), new AuthCodeCallback() {
				@Override
				public void onSuccess() {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							newPasswordLayout.setVisibility(View.VISIBLE);
							firstLayout.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onFailure(final String message) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty server message falls back to a generic retry text, so the
							// user always sees something.
							if (message.equals("")) {
								Toast.makeText(context, "请求失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	}

	private void requestAuthCode() {
		// The network check comes first, so when offline no validation, countdown or request
		// happens.
		if (!NetworkChecker.isNetworkAvailable("FindPasswordActivity")) {
			Toast.makeText(this, R.string.not_network, Toast.LENGTH_SHORT).show();
		} else {
			phoneNumber = phoneNumberEt.getText().toString();
			if (phoneNumber.equals("")) {
				Toast.makeText(context, R.string.sign_input_phone_number, Toast.LENGTH_SHORT).show();
			} else if (!InputValidator.isPhoneNumber(phoneNumber)) {
				Toast.makeText(context, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
			} else {
				// The timer starts before the request is answered and is stored, so a failed send
				// can stop it.
				countDownTimer = new AuthCodeCountdown(getAuthCodeBtn).start();
				SmsVerifyManager.getInstance(context).fetchVerifyCode(phoneNumber, VerifyType.FIND.getValue(), new AuthCodeCallback() {
					@Override
					public void onSuccess() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The loading background on the ok button shows that a code was
								// sent.
								okBtn.setBackgroundResource(R.drawable.nv_loading_btn);
							}
						});
					}

					@Override
					public void onFailure(final String message) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (message.equals("")) {
									Toast.makeText(context, "获取验证码失败，请稍后重试！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
								// cancel stops further ticks, and calling onFinish directly runs
								// the timer's finish handling now rather than after the full
								// countdown.
								countDownTimer.cancel();
								countDownTimer.onFinish();
							}
						});
					}
				});
			}
		}
	}
}
