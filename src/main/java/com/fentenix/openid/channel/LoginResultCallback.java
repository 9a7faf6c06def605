/*
 * Callback through which a login flow reports a result code and a message string.
 */
package com.fentenix.openid.channel;

/**
 * 登陆结果回调, code 见 IpayOpenidApi 的 LOGIN_SUCCESS / LOGIN_FAIL / USER_EXIT
 */
public interface LoginResultCallback {
    void onLoginResult(int code, String json);
}
