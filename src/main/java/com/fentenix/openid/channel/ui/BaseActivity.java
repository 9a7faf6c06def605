/*
 * Shared base for the SDK screens. Subclasses call the two-argument onCreate with a layout name,
 * look up views by resource name, and send requests whose results come back on the UI thread. The
 * base also owns the verification-code state (phone, code, get-code button, countdown) that
 * subclasses fill in. continueLogin replays LoginHandler's success branch, so each login step can
 * hand off to the next and close itself.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fentenix.openid.channel.LoginHandler;
import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.RequestManager;
import com.fentenix.openid.channel.protocol.AccountRequest;
import com.fentenix.openid.channel.request.BaseRequest;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.channel.widget.CodeCountDown;

/**
 * SDK 界面的公共部分: 加入 ActivityStack, 按名字找控件, 发送请求, 验证码按钮
 */
public abstract class BaseActivity extends Activity {

    /**
     * phone and verifyCode start empty, so length checks such as updateSubmitButton never see
     * null.
     */
    String phone = "";
    EditText phoneEdit;
    String verifyCode = "";
    EditText verifyCodeEdit;
    Button getCodeButton;
    /**
     * Set to true only in sendCode, after a SEND_CODE reply succeeds; resetVerifyCodeButton clears
     * it.
     */
    boolean hasSentCode = false;
    CodeCountDown countDownTimer;

    /**
     * 以布局名创建界面
     */
    protected void onCreate(Bundle savedInstanceState, String layout) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, layout));
        // Registered once the layout is set; onDestroy removes it again.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer stays null until a code send has succeeded, hence the check.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        ActivityStack.getInstance().removeActivity(this);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(String name) {
        return (T) findViewById(ResourceUtil.getViewId(this, name));
    }

    String string(String name) {
        return ResourceUtil.getString(this, name);
    }

    void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送请求, 成功时执行 onSuccess, 失败时提示服务器的信息
     */
    void send(BaseRequest request, final Runnable onSuccess) {
        // The anonymous Handler uses the calling thread's looper, so calls from the UI thread get
        // onSuccess and the toast on the UI thread.
        RequestManager.getInstance().send(this, request, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == RequestManager.SUCCESS) {
                    onSuccess.run();
                } else {
                    // On failure obj is the server's errMsg or the network error text;
                    // String.valueOf turns a null errMsg into "null".
                    toast(String.valueOf(msg.obj));
                }
            }
        });
    }

    /**
     * 请求发送验证码, 成功后开始倒计时
     */
    void sendCode(final AccountRequest request, final Runnable onSent) {
        send(request, new Runnable() {
            @Override
            public void run() {
                // Runs only after a successful reply; the flag and countdown are set before
                // onSent, so onSent already sees hasSentCode as true.
                hasSentCode = true;
                countDownTimer = new CodeCountDown(getCodeButton);
                countDownTimer.begin();
                if (onSent != null) {
                    onSent.run();
                }
            }
        });
    }

    /**
     * Restores the button label and clears hasSentCode, so submit checks fail until another code
     * is sent.
     */
    static void resetVerifyCodeButton(BaseActivity activity) {
        activity.getCodeButton.setText(activity.string("ipay_openid_get_verifycode"));
        activity.hasSentCode = false;
    }

    /**
     * 登陆继续: 与 LoginHandler 成功分支相同 (绑定手机, 实名认证或回调)
     */
    void continueLogin() {
        // Builds a SUCCESS message by hand, so LoginHandler runs its success branch for the
        // current user without a network reply.
        Message msg = Message.obtain();
        msg.arg1 = RequestManager.SUCCESS;
        OpenIdManager manager = OpenIdManager.getInstance();
        new LoginHandler(manager, manager.getCurrentUser(), this).handleMessage(msg);
        // This screen closes after handing off, whichever branch LoginHandler took.
        finish();
    }
}
