/*
 * Unbinds the current user's phone. It shows the bound number, requests a code by login name and
 * confirms with the code. On success the phone is cleared on the in-memory user and the screen
 * closes, so the setting center's onResume shows bind again.
 */
package com.fentenix.openid.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.protocol.AccountRequest;
import com.fentenix.openid.channel.util.EditTextWatcher;

/**
 * 解绑手机: 验证码发到已绑定的手机, 输入 6 位验证码后确认
 */
public class UnbindPhoneActivity extends BaseActivity {

    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, "ipay_openid_unbind_phone");
        // Requires a current user, since getPhone is called on it right away.
        final UserAccount user = OpenIdManager.getInstance().getCurrentUser();
        ((TextView) view("ipay_openid_hint")).setText(user.getPhone());
        verifyCodeEdit = view("ipay_openid_code");
        getCodeButton = view("ipay_openid_get_code");
        confirmButton = view("ipay_openid_confirm");
        // Enabled only through the code field's watcher.
        confirmButton.setEnabled(false);
        verifyCodeEdit.addTextChangedListener(new EditTextWatcher(new UnbindPhoneTextWatcher(this)));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Addressed by login name rather than by phone, so the code goes to whatever
                // number the server has bound.
                sendCode(new AccountRequest(AccountRequest.SEND_CODE, "LoginName", user.getLoginName()), null);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored verifyCode value, not the field text.
                send(new AccountRequest(AccountRequest.UNBIND_PHONE, "LoginName", user.getLoginName(),
                        "LoginToken", user.getLoginToken(), "Code", verifyCode), new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the phone is what makes SettingCenterActivity show the bind
                        // option again.
                        user.setPhone(null);
                        finish();
                    }
                });
            }
        });
    }
}
