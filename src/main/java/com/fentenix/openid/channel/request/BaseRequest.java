/*
 * Request contract for RequestManager: toJson adds fields to the common JSON; fromJson reads
 * replies with retCode zero.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求: toJson 写入自己的字段, fromJson 读取成功应答
 */
public abstract class BaseRequest {

    public abstract JSONObject toJson(JSONObject json) throws JSONException;

    public abstract void fromJson(JSONObject json) throws JSONException;
}
