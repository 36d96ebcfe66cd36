package com.free.hot.novel.newversion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.account.VerifyType;
import com.free.hot.accountsystem.callback.AuthCodeCallback;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.callback.SignCallback;
import com.free.hot.accountsystem.login.SmsVerifyManager;
import com.free.hot.accountsystem.utils.InputValidator;
import com.free.hot.novel.R;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.PrefsManager;

/**
 * Sign-up with a phone number (started by the splash guide and the login screen): the SMS code
 * (VerifyType.REGISTER, 60 s before another) is checked, then a new account is made
 * (AccountClient.sign), the phone bound to it with the checked code's token and the password set.
 * The user is then logged in by phone and password, and the splash and login screens close as
 * after a login.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneNumberEt;
	private EditText authCodeEt;
	private EditText passwordEt;
	private Button getAuthCodeBtn;
	private Button signBtn;

	private Context context;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_activity_signin);
		context = this;
		setTitleText(R.id.nva_bl_title, getString(R.string.login_sign_title));
		phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		authCodeEt = (EditText) findViewById(R.id.et_auth_code);
		passwordEt = (EditText) findViewById(R.id.new_password_et);
		getAuthCodeBtn = (Button) findViewById(R.id.get_auth_code_btn);
		signBtn = (Button) findViewById(R.id.ok_btn);
		getAuthCodeBtn.setOnClickListener(this);
		signBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!NetworkChecker.isNetworkAvailable("SignInActivity")) {
			Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
		} else if (v.getId() == R.id.get_auth_code_btn) {
			requestAuthCode();
		} else if (v.getId() == R.id.ok_btn) {
			signUp();
		}
	}

	private void requestAuthCode() {
		String phone = phoneNumberEt.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(context, R.string.sign_input_phone_number, Toast.LENGTH_SHORT).show();
		} else if (!InputValidator.isPhoneNumber(phone)) {
			Toast.makeText(context, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
		} else {
			countDownTimer = new AuthCodeCountdown(getAuthCodeBtn).start();
			SmsVerifyManager.getInstance(context).fetchVerifyCode(phone, VerifyType.REGISTER.getValue(), new AuthCodeCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure(final String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, message.equals("") ? "获取验证码失败，请稍后重试！" : message, Toast.LENGTH_SHORT).show();
							countDownTimer.cancel();
							countDownTimer.onFinish();
						}
					});
				}
			});
		}
	}

	private void signUp() {
		final String phone = phoneNumberEt.getText().toString();
		String authCode = authCodeEt.getText().toString();
		final String password = passwordEt.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(context, R.string.sign_input_phone_number, Toast.LENGTH_SHORT).show();
		} else if (!InputValidator.isPhoneNumber(phone)) {
			Toast.makeText(context, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
		} else if (authCode.equals("")) {
			Toast.makeText(context, R.string.sign_input_current_auth_code, Toast.LENGTH_SHORT).show();
		} else if (!InputValidator.isValidPassword(password) || password.length() > 18) {
			Toast.makeText(context, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
		} else {
			signBtn.setEnabled(false);
			SmsVerifyManager.getInstance(context).submitVerifyCode(phone, "", authCode, VerifyType.REGISTER.getValue(), new AuthCodeCallback() {
				@Override
				public void onSuccess() {
					createAccount(phone, password);
				}

				@Override
				public void onFailure(String message) {
					showError(message);
				}
			});
		}
	}

	/** A new account, bound to phone with the token of its checked SMS code, with password. */
	private void createAccount(final String phone, final String password) {
		final AccountClient accountClient = AccountClient.getInstance(context);
		accountClient.sign("", "", new SignCallback() {
			@Override
			public void onSuccess() {
				accountClient.bindPhone(phone, PrefsManager.getInstance().getString("SMS_TOKEN", ""), new AccountCallback() {
					@Override
					public void onSuccess() {
						accountClient.changePassword("", password, new AccountCallback() {
							@Override
							public void onSuccess() {
								onSignedUp();
							}
						});
					}
				});
			}

			@Override
			public void onError() {
				showError("");
			}
		});
	}

	private void onSignedUp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PrefsManager.getInstance().putString("LOGIN_TYPE", "ul");
				sendBroadcast(new Intent("action.exit.splash"));
				sendBroadcast(new Intent("action.exit.login"));
				startActivity(new Intent(context, MainActivity.class));
				finish();
			}
		});
	}

	private void showError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				signBtn.setEnabled(true);
				Toast.makeText(context, message.equals("") ? getString(R.string.login_sign_failed) : message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A step of the sign-up: its errors end the sign-up with the server's message. */
	private abstract class AccountCallback implements LoginCallback {
		@Override
		public void onError(String message) {
			showError(message);
		}

		@Override
		public void onRelogin() {
			showError("");
		}
	}
}
