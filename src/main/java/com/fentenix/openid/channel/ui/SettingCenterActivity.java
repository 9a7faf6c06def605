/*
 * Account settings screen for the current user, offering bind phone, unbind phone and logout. The
 * visible options are refreshed in onResume, so returning from the bind or unbind screen shows the
 * changed state. If no user is current when the screen resumes, it closes itself.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.UserAccount;

/**
 * 设置中心: 显示账号, 绑定或解绑手机, 注销
 */
public class SettingCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, "ipay_openid_setting_center");
        view("ipay_openid_bind_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FROM_SETTING makes the bind screen hide skip and simply close after success
                // instead of continuing login.
                startActivity(new Intent(SettingCenterActivity.this, BindPhoneActivity.class)
                        .putExtra(BindPhoneActivity.FROM_SETTING, true));
            }
        });
        view("ipay_openid_unbind_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingCenterActivity.this, UnbindPhoneActivity.class));
            }
        });
        view("ipay_openid_logout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen does not close here; it closes itself only in onResume when no user
                // is current.
                OpenIdManager.getInstance().logout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserAccount user = OpenIdManager.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        ((TextView) view("ipay_openid_account_name")).setText(user.getLoginName());
        // A null phone means unbound, and exactly one of the two options is shown; an empty string
        // counts as bound.
        boolean hasPhone = user.getPhone() != null;
        view("ipay_openid_bind_phone").setVisibility(hasPhone ? View.GONE : View.VISIBLE);
        view("ipay_openid_unbind_phone").setVisibility(hasPhone ? View.VISIBLE : View.GONE);
    }
}
