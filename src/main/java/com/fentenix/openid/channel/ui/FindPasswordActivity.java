/*
 * Resets a forgotten password in two steps on one screen. The account name is used to request a
 * code, and the phone it went to is read from the reply for the hint. The next button checks the
 * code with CHECK_CODE and then swaps the code step for the password step. The reset button sends
 * the account, the code and the new password, and closes the screen on success.
 */
package com.fentenix.openid.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.openid.channel.protocol.AccountRequest;
import com.fentenix.openid.channel.util.EditTextWatcher;

/**
 * 找回密码: 账号, 验证码 (发到绑定的手机), 下一步设置新密码
 */
public class FindPasswordActivity extends BaseActivity {

    String account = "";
    EditText accountEdit;
    TextView hintView;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, "ipay_openid_find_password");
        accountEdit = view("ipay_openid_account");
        verifyCodeEdit = view("ipay_openid_code");
        hintView = view("ipay_openid_hint");
        getCodeButton = view("ipay_openid_get_code");
        nextButton = view("ipay_openid_next");
        getCodeButton.setEnabled(false);
        nextButton.setEnabled(false);
        accountEdit.addTextChangedListener(new EditTextWatcher(new FindPasswordAccountWatcher(this)));
        // One watcher instance listens to both fields, so the next button is rechecked when either
        // the account or the code changes.
        FindPasswordPhoneWatcher nextWatcher = new FindPasswordPhoneWatcher(this);
        accountEdit.addTextChangedListener(new EditTextWatcher(nextWatcher));
        verifyCodeEdit.addTextChangedListener(new EditTextWatcher(nextWatcher));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AccountRequest request = new AccountRequest(AccountRequest.SEND_CODE, "LoginName", account);
                sendCode(request, new Runnable() {
                    @Override
                    public void run() {
                        // request.reply was filled by fromJson before SUCCESS was posted, so it is
                        // non-null here; a missing Phone key formats as an empty string.
                        hintView.setText(String.format(string("ipay_openid_code_sent_hint"), request.reply.optString("Phone")));
                    }
                });
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the field at click time through code().
                send(new AccountRequest(AccountRequest.CHECK_CODE, "LoginName", account, "Code", code()), new Runnable() {
                    @Override
                    public void run() {
                        view("ipay_openid_step_code").setVisibility(View.GONE);
                        view("ipay_openid_step_password").setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        view("ipay_openid_reset").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is trimmed but otherwise sent as typed, with no local length check.
                String password = ((EditText) view("ipay_openid_new_password")).getText().toString().trim();
                // The code checked in the previous step is sent again together with the new
                // password.
                send(new AccountRequest(AccountRequest.RESET_PASSWORD, "LoginName", account, "Code", code(),
                        "Password", password), new Runnable() {
                    @Override
                    public void run() {
                        toast(string("ipay_openid_password_reset"));
                        finish();
                    }
                });
            }
        });
    }

    private String code() {
        // Removes all spaces, e.g. " 123 456 " becomes "123456".
        return verifyCodeEdit.getText().toString().trim().replace(" ", "");
    }
}
