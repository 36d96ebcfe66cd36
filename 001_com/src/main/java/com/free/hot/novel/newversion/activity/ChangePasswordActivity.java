package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.LoginCallback;
import com.free.hot.accountsystem.utils.InputValidator;
import com.free.hot.novel.R;
import com.zh.base.util.listener.ClickListener;

/**
 * Changes the account's password (AccountClient.changePassword): the old one (empty for an
 * account that has none yet) and the new one, 6 to 18 characters without spaces. The server's
 * error is shown; the screen closes once the password is changed.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_change_password);
        setTitleText(R.id.user_title, getString(R.string.user_info_password));
        findViewById(R.id.nv_lt_back).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        oldPasswordEt = (EditText) findViewById(R.id.old_password_et);
        newPasswordEt = (EditText) findViewById(R.id.new_password_et);
        okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        String newPassword = newPasswordEt.getText().toString();
        if (!InputValidator.isValidPassword(newPassword) || newPassword.length() > 18) {
            Toast.makeText(this, R.string.sign_input_current_password, Toast.LENGTH_SHORT).show();
            return;
        }
        okBtn.setEnabled(false);
        AccountClient.getInstance(this).changePassword(oldPasswordEt.getText().toString(), newPassword, new LoginCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangePasswordActivity.this, R.string.user_password_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        okBtn.setEnabled(true);
                        Toast.makeText(ChangePasswordActivity.this, msg.equals("") ? getString(R.string.user_password_failed) : msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRelogin() {
                UserInfoActivity.relogin(ChangePasswordActivity.this);
            }
        });
    }
}
