/*
 * Binds a phone number to the current user. The user enters a phone, requests a code to it, types
 * the six-character code and submits. In the login flow, a skip link records a per-account skip in
 * preferences and continues the login. From the setting center, skip is hidden and a successful
 * bind just closes the screen. Submit is enabled only through updateSubmitButton, driven by the
 * watchers on both fields.
 */
package com.fentenix.openid.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.protocol.AccountRequest;
import com.fentenix.openid.channel.util.EditTextWatcher;
import com.fentenix.openid.channel.util.PrefsStore;
import com.fentenix.openid.channel.widget.CodeInputView;

/**
 * 绑定手机: 登陆时 (可跳过) 或从设置中心打开
 */
public class BindPhoneActivity extends BaseActivity {

    public static final String FROM_SETTING = "from_setting";

    CodeInputView codeInputView;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, "ipay_openid_bind_phone");
        // Captured once; the callbacks below update this same object.
        final UserAccount user = OpenIdManager.getInstance().getCurrentUser();
        final boolean fromSetting = getIntent().getBooleanExtra(FROM_SETTING, false);
        phoneEdit = view("ipay_openid_phone");
        verifyCodeEdit = view("ipay_openid_code");
        codeInputView = view("ipay_openid_code_input");
        getCodeButton = view("ipay_openid_get_code");
        submitButton = view("ipay_openid_submit");
        // Both buttons start disabled until the watchers see valid input.
        getCodeButton.setEnabled(false);
        submitButton.setEnabled(false);
        phoneEdit.addTextChangedListener(new EditTextWatcher(new BindPhoneTextWatcher(this)));
        verifyCodeEdit.addTextChangedListener(new EditTextWatcher(new BindPhoneCodeWatcher(this)));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(new AccountRequest(AccountRequest.SEND_CODE, "Phone", phone), null);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies phone at click time, so the number stored on success is the one that was
                // sent, even if the field changes while the request runs.
                final String boundPhone = phone;
                send(new AccountRequest(AccountRequest.BIND_PHONE, "LoginName", user.getLoginName(),
                        "LoginToken", user.getLoginToken(), "Phone", boundPhone, "Code", verifyCode), new Runnable() {
                    @Override
                    public void run() {
                        user.setPhone(boundPhone);
                        if (fromSetting) {
                            finish();
                        } else {
                            continueLogin();
                        }
                    }
                });
            }
        });
        View skip = view("ipay_openid_skip");
        skip.setVisibility(fromSetting ? View.GONE : View.VISIBLE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip is stored under the account's login name, so it is remembered per
                // account.
                new PrefsStore(BindPhoneActivity.this).putString(user.getLoginName(), "skip");
                continueLogin();
            }
        });
    }

    void updateSubmitButton() {
        // Needs an 11-character phone not starting with '0', a 6-character code and a code already
        // sent; e.g. "12345678901" with "123456" after a send enables it, while "01234567890" does
        // not.
        submitButton.setEnabled(phone.length() == 11 && phone.charAt(0) != '0'
                && verifyCode.length() == 6 && hasSentCode);
    }
}
