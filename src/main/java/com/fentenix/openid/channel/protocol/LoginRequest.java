/*
 * Builds the login request and, on a successful reply, makes the returned user the current user
 * and persists it. The type selects how credential is read: 1 sends the typed password, and 2
 * sends a credential saved from an earlier login. LoginActivity makes this choice.
 */
package com.fentenix.openid.channel.protocol;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.request.BaseRequest;
import com.fentenix.openid.channel.request.RequestParams;
import com.fentenix.openid.channel.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆请求, type 1: 密码, 2: 本地凭证
 */
public class LoginRequest extends BaseRequest {

    public static final int ACTION = 1;

    private final int type;
    private final String appId;
    private final String loginName;
    private final String credential;

    public LoginRequest(int type, String appId, String loginName, String credential) {
        this.type = type;
        this.appId = appId;
        this.loginName = loginName;
        this.credential = credential;
    }

    @Override
    public JSONObject toJson(JSONObject json) throws JSONException {
        json.put(RequestParams.ACTION, ACTION);
        json.put("LoginType", type);
        json.put("AppID", appId);
        json.put("LoginName", loginName);
        json.put("Credential", credential);
        return json;
    }

    /**
     * 登陆成功: 应答的用户成为当前用户, 并保存为最后登录用户和用户列表
     */
    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // The User object is parsed first, so a malformed reply throws before any manager state or
        // stored preference changes.
        UserAccount user = new UserAccount();
        user.fromJson(json.getJSONObject("User"));
        OpenIdManager manager = OpenIdManager.getInstance();
        manager.setCurrentUser(user);
        // Stored under lastUserKey as UserAccount JSON, so UserAccount.fromJson can read it back.
        new PrefsStore().putString(OpenIdManager.lastUserKey, user.toJson().toString());
        manager.addUser(user);
    }
}
