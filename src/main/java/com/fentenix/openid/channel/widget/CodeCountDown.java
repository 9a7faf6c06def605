/*
 * Counts down the "get code" button for 60 seconds in one-second ticks, showing the seconds left
 * on it; begin disables the button, and onFinish restores its label and enables it again.
 */
package com.fentenix.openid.channel.widget;

import android.os.CountDownTimer;
import android.widget.Button;

import com.fentenix.openid.channel.util.ResourceUtil;

/**
 * 获取验证码按钮的倒计时
 */
public class CodeCountDown extends CountDownTimer {

    private final Button button;

    public CodeCountDown(Button button) {
        super(60000, 1000);
        this.button = button;
    }

    public void begin() {
        button.setEnabled(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so the first tick at about 59 990 ms shows "60s" and a last tick at 400 ms
        // shows "1s".
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(ResourceUtil.getString(button.getContext(), "ipay_openid_get_verifycode"));
        button.setEnabled(true);
    }

    public void stop() {
        // Only stops the timer; the button keeps its last text and stays disabled.
        cancel();
    }
}
