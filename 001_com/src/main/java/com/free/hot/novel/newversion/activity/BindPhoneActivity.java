/*
 * A screen that binds a phone number to the account. Both buttons share onClick, which checks the
 * network and the phone number before deciding between asking for a code and binding. Asking for a
 * code starts the countdown at once and restores the button if the request fails. Binding disables
 * OK until the server answers: success closes the screen, an error re-enables OK, and a re-login
 * request is passed to UserInfoActivity. Callback results are moved to the UI thread before they
 * touch views.
 */
package com.free.hot.novel.newversion.activity;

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
import com.free.hot.accountsystem.login.SmsVerifyManager;
import com.free.hot.accountsystem.utils.InputValidator;
import com.free.hot.novel.R;
import com.zh.base.util.NetworkChecker;
import com.zh.base.util.listener.ClickListener;

/**
 * Binds a phone number to the account: an SMS code is sent to it (VerifyType.REGISTER, for a
 * number no account has; 60 s before another) and given with it to AccountClient.bindPhone. The
 * screen closes once the phone is bound.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBtn;
    private Button okBtn;
    /**
     * Set on each code request; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_bind_phone);
        setTitleText(R.id.user_title, getString(R.string.user_message_reading_bindphone));
        // The back button of the title bar only closes the screen.
        findViewById(R.id.nv_lt_back).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        phoneEt = (EditText) findViewById(R.id.phone_number_et);
        codeEt = (EditText) findViewById(R.id.et_auth_code);
        getCodeBtn = (Button) findViewById(R.id.get_auth_code_btn);
        okBtn = (Button) findViewById(R.id.ok_btn);
        // Both buttons use this activity's onClick, which tells them apart by view id.
        getCodeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEt.getText().toString();
        // The checks run in a fixed order for both buttons, so the first failing check gives the
        // only toast. For example, an empty phone number with no network shows only the network
        // message.
        if (!NetworkChecker.isNetworkAvailable("BindPhoneActivity")) {
            Toast.makeText(this, R.string.not_network, Toast.LENGTH_SHORT).show();
        } else if (phone.equals("")) {
            Toast.makeText(this, R.string.sign_input_phone_number, Toast.LENGTH_SHORT).show();
        } else if (!InputValidator.isPhoneNumber(phone)) {
            Toast.makeText(this, R.string.sign_input_corrent_phone, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.get_auth_code_btn) {
            // Only the code button reaches here; every other click goes on to check the code
            // field.
            requestCode(phone);
        } else if (codeEt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.sign_input_current_auth_code, Toast.LENGTH_SHORT).show();
        } else {
            bind(phone, codeEt.getText().toString());
        }
    }

    private void requestCode(String phone) {
        // The countdown starts before the request is sent, so the button is disabled at once;
        // start returns the timer itself.
        countDownTimer = new AuthCodeCountdown(getCodeBtn).start();
        // A REGISTER code is asked for, which is the type used for a number no account has yet.
        SmsVerifyManager.getInstance(this).fetchVerifyCode(phone, VerifyType.REGISTER.getValue(), new AuthCodeCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(final String message) {
                // The result is handed to the UI thread, because the toast and the button must be
                // changed there whatever thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty server message is replaced with the generic binding-failed
                        // text.
                        Toast.makeText(BindPhoneActivity.this, message.equals("") ? getString(R.string.user_bind_failed) : message,
                                Toast.LENGTH_SHORT).show();
                        // Cancelling alone would leave the button disabled; calling onFinish
                        // restores it right away so the user can ask again.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                });
            }
        });
    }

    private void bind(String phone, String code) {
        // OK stays disabled while the request is pending, so repeated taps can't send a second
        // bind.
        okBtn.setEnabled(false);
        AccountClient.getInstance(this).bindPhone(phone, code, new LoginCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BindPhoneActivity.this, R.string.user_bind_success, Toast.LENGTH_SHORT).show();
                        // On success the screen closes after the toast.
                        finish();
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // OK is enabled again so the user can fix the code and retry.
                        okBtn.setEnabled(true);
                        Toast.makeText(BindPhoneActivity.this, msg.equals("") ? getString(R.string.user_bind_failed) : msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRelogin() {
                // Handed on directly, without going through runOnUiThread.
                UserInfoActivity.relogin(BindPhoneActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is null if no code was ever asked for; cancelling stops ticks to the button
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
