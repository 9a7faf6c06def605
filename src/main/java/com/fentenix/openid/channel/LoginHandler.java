/*
 * Handles the reply to a login request that RequestManager sends and decides where the user goes
 * next. A failed reply opens the login page. A successful one records the login for EventReporter
 * and builds a JSON result from OpenIdManager's current user. It then asks for phone binding, asks
 * for real-name authentication, or reports success to the callback registered by checkCallback.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fentenix.openid.channel.account.RequestManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.NameAuthActivity;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginHandler extends Handler {

      final OpenIdManager manager;
      final UserAccount userInfo;
      final Context context;

    public LoginHandler(OpenIdManager manager,UserAccount user,Context context) {
        super();
        this.manager = manager;
        this.userInfo = user;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = null;
        // The callback comes from the weak reference that checkCallback set. If it was never set
        // or has been collected, a successful login ends without reporting any result.
        LoginResultCallback callback = manager.callbackRef == null ? null : manager.callbackRef.get();
        // Any arg1 other than RequestManager.SUCCESS sends the user to the login page, including a
        // failed auto-login with stored credentials.
        if (msg.arg1 != RequestManager.SUCCESS) {
            intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            // 兼容应用后台弹出界面的方法
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            // 状态机添加登陆事件
            EventReporter.setLoginEntry(new EventReporter.Entry(userInfo.getLoginName(),
                    userInfo.getUserId()));
            // The result is built from the manager's current user, not from userInfo. That user is
            // dereferenced without a null check, so it must be set before a success message
            // arrives.
            UserAccount currentUser = OpenIdManager.getInstance()
                    .getCurrentUser();
            JSONObject resultJson = new JSONObject();
            try {
                // A linked id other than -1 replaces the user's own id. Linked 42 with own 7 gives
                // userID 42; linked -1 gives 7.
                resultJson.put("userID",
                        currentUser.getLinkedUserId() != -1 ? currentUser.getLinkedUserId()
                                : currentUser.getUserId());
                resultJson.put("loginName", currentUser.getLoginName());
                resultJson.put("loginToken", currentUser.getLoginToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PrefsStore storeTool = new PrefsStore(context);
            // Phone binding is asked for only when the account has no phone and its login name is
            // not yet a key in PrefsStore. Otherwise real-name authentication is requested when
            // the status is 0 and the mode is not 0.
            if (currentUser.getPhone() == null
                    && !storeTool.contains(currentUser.getLoginName())) {
                intent = new Intent(context, BindPhoneActivity.class);
                // 兼容应用后台弹出界面的方法
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else {
                // 检查实名认证状态
                if (currentUser.getRealNameStatus() == 0
                        && currentUser.getRealNameMode() != 0) {
                    intent = new Intent(context,
                            NameAuthActivity.class);
                    // 兼容应用后台弹出界面的方法
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoginResult(IpayOpenidApi.LOGIN_SUCCESS, resultJson.toString());
                    }
                    // Returning here skips the startActivity below. Every other branch reaches it
                    // with the intent chosen above.
                    return;
                }
            }
        }
        context.startActivity(intent);
    }
}
