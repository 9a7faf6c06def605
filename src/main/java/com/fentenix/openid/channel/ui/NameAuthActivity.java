/*
 * Real-name verification screen. It builds one input per item type (name, ID card, phone) at
 * runtime, sends a code to the entered phone, and submits all the values with the code. On success
 * the current user's realNameStatus is set to 1 in memory and the login flow continues.
 */
package com.fentenix.openid.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.bean.AuthItem;
import com.fentenix.openid.channel.protocol.AccountRequest;
import com.fentenix.openid.channel.util.EditTextWatcher;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 实名认证: 姓名, 身份证号, 手机号及其验证码
 */
public class NameAuthActivity extends BaseActivity {

    /**
     * Order matters: submit reads itemEdits[0] as the name and itemEdits[1] as the ID card. The
     * lowercase type also forms each input's id and hint resource name, e.g.
     * "ipay_openid_auth_idcard".
     */
    static final String[] ITEM_TYPES = {"Name", "IdCard", "Phone"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, "ipay_openid_name_auth");
        final UserAccount user = OpenIdManager.getInstance().getCurrentUser();
        getCodeButton = view("ipay_openid_get_code");
        verifyCodeEdit = view("ipay_openid_code");
        getCodeButton.setEnabled(false);
        LinearLayout itemsLayout = view("ipay_openid_auth_items");
        final EditText[] itemEdits = new EditText[ITEM_TYPES.length];
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            String name = "ipay_openid_auth_" + ITEM_TYPES[i].toLowerCase();
            itemEdits[i] = new EditText(this);
            // The resource id lets each runtime EditText be found by name, like views from the
            // layout.
            itemEdits[i].setId(ResourceUtil.getViewId(this, name));
            itemEdits[i].setHint(string(name));
            itemsLayout.addView(itemEdits[i]);
            // The Phone input becomes BaseActivity's phoneEdit, so the shared code-sending state
            // applies to it.
            if (ITEM_TYPES[i].equals("Phone")) {
                phoneEdit = itemEdits[i];
            }
            // Every item gets a watcher tagged with its own AuthItem type, not only the phone.
            itemEdits[i].addTextChangedListener(new EditTextWatcher(new NameAuthPhoneWatcher(this, new AuthItem(ITEM_TYPES[i]))));
        }
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to the phone value, not the EditText's current text.
                sendCode(new AccountRequest(AccountRequest.SEND_CODE, "Phone", phone), null);
            }
        });
        view("ipay_openid_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, ID card and code are read from their fields at click time and trimmed; the
                // phone comes from the phone value.
                send(new AccountRequest(AccountRequest.NAME_AUTH, "LoginName", user.getLoginName(),
                        "LoginToken", user.getLoginToken(), "RealName", itemEdits[0].getText().toString().trim(),
                        "IdCard", itemEdits[1].getText().toString().trim(), "Phone", phone,
                        "Code", verifyCodeEdit.getText().toString().trim()), new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 is set only on the in-memory user, before continueLogin passes
                        // that user to LoginHandler.
                        user.setRealNameStatus(1);
                        continueLogin();
                    }
                });
            }
        });
    }
}
