/*
 * Login screen: the user types an account and password, or picks a saved account from a popup
 * list, and a successful LoginRequest hands off to continueLogin. Picking a saved account switches
 * to credential login (type 2) with the stored credential, and clearSavedPassword switches back to
 * password login. Back press is refused when login is forced; otherwise it reports LOGIN_FAIL to
 * the registered callback and closes the screen. The screen also shows a tappable service phone
 * number and opens FindPasswordActivity.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.protocol.LoginRequest;
import com.fentenix.openid.channel.util.EditTextWatcher;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 登陆界面: 账号密码登陆, 已保存账号列表, 客服电话, 找回密码
 */
public class LoginActivity extends BaseActivity {

    TextView arrowView;
    PopupWindow accountListPopup;
    View accountLayout;
    EditText accountEdit;
    EditText passwordEdit;
    Button loginButton;
    String account = "";
    String password = "";
    /**
     * True after a saved account is picked; decides both the login type and which credential is
     * sent.
     */
    boolean usingSavedPassword = false;
    /**
     * Credential copied from the picked UserAccount; null while password login is in use.
     */
    String savedCredential;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, "ipay_openid_login");
        arrowView = view("ipay_openid_arrow");
        accountLayout = view("ipay_openid_account_layout");
        accountEdit = view("ipay_openid_account");
        passwordEdit = view("ipay_openid_password");
        loginButton = view("ipay_openid_login_button");
        // The arrow's tag holds whether the account list is open, and it starts closed;
        // dismissAccountList resets it.
        arrowView.setTag(Boolean.FALSE);
        arrowView.setOnClickListener(new ArrowClickListener(this));
        accountEdit.addTextChangedListener(new EditTextWatcher(new LoginAccountWatcher(this)));
        passwordEdit.addTextChangedListener(new EditTextWatcher(new LoginPasswordWatcher(this)));
        // Called once here, so the button starts disabled while both fields are empty.
        updateLoginButton(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        String servicePhone = string("ipay_openid_service_phone");
        SpannableString serviceText = new SpannableString(string("ipay_openid_service_text") + servicePhone);
        // The span covers only the trailing phone number: for a total length of 10 with a
        // 5-character number, it spans 5 to 10.
        serviceText.setSpan(new PhoneClickableSpan(this, servicePhone),
                serviceText.length() - servicePhone.length(), serviceText.length(), 0);
        TextView serviceView = view("ipay_openid_service");
        serviceView.setText(serviceText);
        // LinkMovementMethod is what lets the clickable span receive taps.
        serviceView.setMovementMethod(LinkMovementMethod.getInstance());

        view("ipay_openid_find_password").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
            }
        });
    }

    private void login() {
        // With a saved account the typed password is not used and savedCredential is sent instead.
        String credential = usingSavedPassword ? savedCredential : password;
        // Type 2 is credential login and 1 is password login, matching LoginRequest's types.
        send(new LoginRequest(usingSavedPassword ? 2 : 1, OpenIdManager.appId, account, credential), new Runnable() {
            @Override
            public void run() {
                continueLogin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When login is forced the screen cannot be dismissed: it shows a toast and stays open.
        if (OpenIdManager.getInstance().isForceLogin()) {
            toast(string("ipay_openid_force_login"));
            return;
        }
        // callbackRef may be null, or its get may return null; either way no callback is made.
        LoginResultCallback callback = OpenIdManager.getInstance().callbackRef == null ? null
                : OpenIdManager.getInstance().callbackRef.get();
        if (callback != null) {
            // The second argument here is a localized message, not JSON.
            callback.onLoginResult(IpayOpenidApi.LOGIN_FAIL, string("ipay_openid_login_cancel"));
        }
        finish();
    }

    void dismissAccountList() {
        arrowView.setTag(Boolean.FALSE);
        Drawable drawable = ResourceUtil.getDrawable(this, "ipay_openid_arrow_down");
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        arrowView.setCompoundDrawables(drawable, null, null, null);
        // accountListPopup is null until createAccountListPopup has run.
        if (accountListPopup != null) {
            accountListPopup.dismiss();
        }
    }

    /**
     * 已保存账号列表, 选中后填入账号和保存的凭证
     */
    static void createAccountListPopup(final LoginActivity activity) {
        // One row is added per saved user, in getUserList order; an empty list gives an empty
        // popup.
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "ipay_openid_code_empty_color")));
        for (final UserAccount user : OpenIdManager.getInstance().getUserList()) {
            TextView nameView = new TextView(activity);
            nameView.setText(user.getLoginName());
            nameView.setPadding(20, 20, 20, 20);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.accountEdit.setText(user.getLoginName());
                    // Fills in the account and credential and switches this screen to credential
                    // login.
                    activity.savedCredential = user.getCredential();
                    activity.usingSavedPassword = true;
                    activity.passwordEdit.setText(user.getCredential());
                    activity.dismissAccountList();
                }
            });
            list.addView(nameView);
        }
        // Width is the account row's current width, which is 0 before layout, so this should run
        // once the row is laid out.
        activity.accountListPopup = new PopupWindow(list, activity.accountLayout.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static void updateLoginButton(LoginActivity activity) {
        // Enabled only when both account and password are non-empty.
        activity.loginButton.setEnabled(activity.account.length() > 0 && activity.password.length() > 0);
    }

    /**
     * Returns to password login; setText("") also fires the password field's watcher.
     */
    static void clearSavedPassword(LoginActivity activity) {
        activity.usingSavedPassword = false;
        activity.savedCredential = null;
        activity.passwordEdit.setText("");
    }
}
