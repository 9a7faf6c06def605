/*
 * The game's main activity: on creation it sets up the login SDK and its float button. It also
 * exposes sdkLogin and sdkLogout, which the script side reaches by method name through
 * JavaBridge.doCall. Both calls and the float button share one callback, which turns SDK results
 * into onSdkLogout or onSdkLogin calls to the script side.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.request.RequestParams;
import com.zz.AppBaseActivity;
import com.zz.JavaBridge;

/**
 * 启动界面: 引擎, 启动图, 电量 (AppBaseActivity), 登陆 SDK 与它的浮动按钮
 */
public class AppActivity extends AppBaseActivity {

    // The SDK keeps only a weak reference to the callback, so the activity holds it.
    private final LoginResultCallback loginCallback = new LoginResultCallback() {
        @Override
        public void onLoginResult(int code, String json) {
            // A USER_EXIT code becomes a logout; every other code becomes a login result whose
            // flag is true only for LOGIN_SUCCESS.
            if (code == IpayOpenidApi.USER_EXIT) {
                JavaBridge.onSdkLogout();
            } else {
                JavaBridge.onSdkLogin(code == IpayOpenidApi.LOGIN_SUCCESS, json);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpayOpenidApi.getInstance().initOpenId(this, RequestParams.PLATFORM_ID, PayConfig.appid);
        // The float button is given forceLogin false, so a login screen it opens can be left with
        // back.
        IpayOpenidApi.getInstance().initFloatBtn(false, loginCallback);
    }

    /**
     * Both parameters are ignored, and the empty return tells the caller nothing; the outcome
     * arrives later through loginCallback.
     */
    public String sdkLogin(String param1, String param2) {
        IpayOpenidApi.getInstance().loginOpenId(this, false, loginCallback);
        return "";
    }

    public String sdkLogout(String param1, String param2) {
        IpayOpenidApi.getInstance().exitOpenId(loginCallback);
        return "";
    }
}
