/*
 * A text button that opens the settings center through OpenIdManager on every click, passing along
 * the login mode and callback it was built with. size is only stored for callers to read back.
 */
package com.fentenix.openid.channel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 浮动按钮: 点击打开设置中心, 未登录时打开登陆
 */
public class FloatButton extends TextView {

    private int size;

    public FloatButton(final Context context, final boolean forceLogin, final LoginResultCallback listener) {
        super(context);
        setText(ResourceUtil.getString(context, "ipay_openid_float_text"));
        setGravity(Gravity.CENTER);
        setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ipay_openid_button_text_color")));
        setBackgroundColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ipay_openid_button_color")));
        // 测量后的宽度减去 50 作为按钮边长, 留出 50 使文字仍能放下
        setPadding(10, 10, 10, 10);
        // The minimum width is the measured label width plus 70 px; for a 100 px label that gives
        // 170, of which the padding takes 20.
        setMinWidth((int) getPaint().measureText(getText().toString()) + 70);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forceLogin flag and listener are captured when the button is built, so every
                // click uses the same ones.
                OpenIdManager.getInstance().openSettingCenter(context, forceLogin, listener);
            }
        });
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
