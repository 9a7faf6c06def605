/*
 * Generic account request: an action code plus alternating key/value strings, with the whole
 * success reply kept for the caller.
 */
package com.fentenix.openid.channel.protocol;

import com.fentenix.openid.channel.request.BaseRequest;
import com.fentenix.openid.channel.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号请求: 验证码, 绑定/解绑手机, 实名认证, 找回密码; 字段按键值对给出, 成功应答保存在 reply
 */
public class AccountRequest extends BaseRequest {

    public static final int SEND_CODE = 2;
    public static final int BIND_PHONE = 3;
    public static final int NAME_AUTH = 4;
    public static final int CHECK_CODE = 5;
    public static final int RESET_PASSWORD = 6;
    public static final int UNBIND_PHONE = 7;

    private final int action;
    private final String[] fields;
    public JSONObject reply;

    public AccountRequest(int action, String... fields) {
        this.action = action;
        this.fields = fields;
    }

    @Override
    public JSONObject toJson(JSONObject json) throws JSONException {
        json.put(RequestParams.ACTION, action);
        // Fields are read as key, value pairs; a trailing unpaired key is ignored, e.g. three
        // strings write only the first pair.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            json.put(fields[i], fields[i + 1]);
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        // Set on the background thread before SUCCESS is posted, so onSuccess callbacks can read
        // it.
        reply = json;
    }
}
