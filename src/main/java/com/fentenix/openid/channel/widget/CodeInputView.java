/*
 * A layout whose background color follows an int state: 0 uses the empty color, and any other
 * value uses the filled color.
 */
package com.fentenix.openid.channel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 验证码输入框: 状态 0 为空, 1 为已输入, 两种状态用不同底色显示
 */
public class CodeInputView extends LinearLayout {

    /**
     * Starts at -1, but the constructor sets it to 0 at once, so a built view always reports 0 or
     * a value set later.
     */
    private int state = -1;

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(0);
    }

    public void setState(int state) {
        this.state = state;
        setBackgroundColor(getResources().getColor(ResourceUtil.getColorId(getContext(),
                state == 0 ? "ipay_openid_code_empty_color" : "ipay_openid_code_filled_color")));
    }

    public int getState() {
        return state;
    }
}
