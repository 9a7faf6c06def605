/*
 * Exposes the SDK's public entry points as a lazily created singleton that hands every call to the
 * OpenIdManager singleton. initOpenId must run first: it stores the app and platform ids in
 * OpenIdManager's statics, gives it a context, and sends app statistics. The login, setting-center
 * and exit calls each pass their listener to checkCallback first. That call stores the listener
 * for later results and refuses to go on when there is no listener or no context.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.fentenix.openid.channel.request.RequestParams;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.stats.model.AppInfo;
import com.fentenix.openid.stats.model.SdkConfig;
import com.fentenix.openid.stats.model.StatEvent;
import com.fentenix.openid.stats.model.StatListener;
import com.fentenix.openid.stats.report.StatReporter;

/**
 * 开放登陆SDK接口类(单例)
 *
 */
public class IpayOpenidApi {

    /**
     * Creates the single instance on first use, checking again inside the class lock so that two
     * first callers cannot both construct it.
     */
    public static IpayOpenidApi getInstance() {
        if (accountApi == null) {
            synchronized (IpayOpenidApi.class) {
                if (accountApi == null) {
                    accountApi = new IpayOpenidApi();
                }
            }
        }
        return accountApi;
    }

    /**
     * 配置开放登录SDK，请在使用前首先调用。
     * @param context 上下文
     * @param platformId 平台编号
     * @param appId      应用编号
     */
    public void initOpenId(Activity context, int platformId, String appId) {
        // Must run before the other entry points. appId is later sent in every LoginRequest, and
        // setContext keeps the application context that checkCallback and showFloatButton test
        // for.
        OpenIdManager.appId = appId;
        mainSdk.setContext(context);
        OpenIdManager.platformId = platformId;
        SdkConfig.setDebug(false);
        statisticsInit(context, appId);
        //缓存事件
        EventReporter.report("100001", null);
    }

    /**
     * 初始化浮动按钮
     *
     * @param forceLogin 是否强制登录
     * @param listener     回调接口
     */
    public void initFloatBtn(boolean forceLogin, LoginResultCallback listener) {
        // Only the first call builds the button. Later calls keep the forceLogin and listener
        // given the first time, and without initOpenId the manager only logs an error.
        mainSdk.showFloatButton(forceLogin, listener);
    }


    /**
     * 显示或隐藏浮动按钮
     * @param isShow
     */
    public void isShowFloatBtn(boolean isShow) {
        // Returns silently until initFloatBtn has created the button. GONE also removes the button
        // from layout.
        if(mainSdk.getFloatButton() == null){
            return;
        }
        //标记是否显示
        mainSdk.setFloatShown(isShow);
        mainSdk.getFloatButton().setVisibility(isShow ? View.VISIBLE
                : View.GONE);
    }


    /**
     * 通过activity登陆
     * @param activity activity
     * @param forceLogin 是否强制登陆
     * @param listener 登陆结果回调
     */
    public void loginOpenId(Activity activity, boolean forceLogin, LoginResultCallback listener) {
        // Returns false for a null listener. When the context is missing it also reports
        // LOGIN_FAIL to the listener.
        if(!mainSdk.checkCallback(listener)){
            return;
        }
        mainSdk.setForceLogin(forceLogin);
        mainSdk.startLogin(activity, forceLogin);
    }


    /**
     * 启动设置中心
     * @param context
     * @param listener
     */
    public void settingCenterOpenId(Activity context,LoginResultCallback listener) {
        // Unlike OpenIdManager.openSettingCenter, this opens the setting center without checking
        // that a user is logged in.
        if(!mainSdk.checkCallback(listener)){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SettingCenterActivity.class);
        context.startActivity(intent);
        // 统计进入设置中心事件
        EventReporter.report("100003", null);
    }

    /**
     * 退出登陆
     */
    public void exitOpenId(LoginResultCallback listener) {
        if(!mainSdk.checkCallback(listener)){
            return;
        }
        mainSdk.logout();
    }





    private OpenIdManager mainSdk ;
    private IpayOpenidApi() {
        mainSdk = OpenIdManager.getInstance();
    }

    private static IpayOpenidApi accountApi;
    public static final String TAG = "IpayOpenidApi";
    /**
     * Result codes given to onLoginResult: LoginHandler sends LOGIN_SUCCESS, checkCallback sends
     * LOGIN_FAIL and logout sends USER_EXIT.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = 1;
    public static final int USER_EXIT = 2;
    public static final int LOGIN_ING = 3;
    public static final int LOGIN_FAIL_DEFAULT = 999;

    public static int mRegType = 2;
    public static String mUserID = "";
    public static String mUserName;
    public static String mToken = "";
    public static final int REQUEST_PERMISSION_CODE = 10;





    /**
     * Reads the host app's label, package name, version name and first install time from
     * PackageManager. It passes them with a StatEvent to StatReporter.
     */
    public void statisticsInit(Activity context,String appId) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        PackageInfo pi;

        String appName = "";
        String pkgName = "";
        String version = "";
        String installTime = "";
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
            pi = pm.getPackageInfo(context.getPackageName(), 0);

            // firstInstallTime exists only from API 9, so the check is for versions above FROYO
            // (API 8). Appending the long to the empty string gives its decimal text; on older
            // devices installTime stays empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                installTime += pi.firstInstallTime;
            }

            appName = pm.getApplicationLabel(ai).toString();
            pkgName = ai.packageName;
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Clearing ai when the package is not found makes the code below pass a null AppInfo
            // rather than one with empty fields.
            ai = null;
        }

        String clientVersion = RequestParams.CLIENT_VERSION;
        String sdkVersion = RequestParams.SDK_VERSION;
        // The event carries the fixed open id "999" and the static RequestParams values. So it
        // uses RequestParams.PLATFORM_ID, not the platformId given to initOpenId, and
        // DEVICE_TYPE_VALUE 100 maps to "phone".
        String openId = "999";
        StatEvent event = new StatEvent(clientVersion, sdkVersion, openId,
                appId, OpenIdManager.getDeviceType(RequestParams.DEVICE_TYPE_VALUE),
                RequestParams.PLATFORM_ID);

        AppInfo appInfo = null;
        if (ai != null) {
            appInfo = new AppInfo(appName, pkgName, version, installTime,
                    "");
        }
        StatListener statListener = new StatListener();
        StatReporter.report(context, event, appInfo, statListener,
                "https://data.paysdk.example/useractive", "https://paysdk-data.paysdk.example/useractive");
    }

}
