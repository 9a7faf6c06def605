/*
 * Holds one logged-in account and converts it to and from the server's JSON object, which uses
 * capitalised keys. toJson and fromJson use the same key set, so an account written with toJson
 * can be read back with fromJson. Only phone and real-name status can change after parsing; the
 * other fields come from the reply.
 */
package com.fentenix.openid.channel.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆用户信息
 */
public class UserAccount {

    private String loginName;
    private String credential;
    private long userId;
    /**
     * -1 means no linked user; fromJson restores this value when the key is absent.
     */
    private long linkedUserId = -1;
    private String loginToken;
    private String phone;
    private int realNameStatus;
    private int realNameMode;

    public String getLoginName() {
        return loginName;
    }

    public String getCredential() {
        return credential;
    }

    public long getUserId() {
        return userId;
    }

    public long getLinkedUserId() {
        return linkedUserId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getRealNameMode() {
        return realNameMode;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("LoginName", loginName);
        // JSONObject.put with a null value leaves the key out, and fromJson reads a missing key
        // back as null.
        json.put("Credential", credential);
        json.put("UserID", userId);
        json.put("LinkedUserID", linkedUserId);
        json.put("LoginToken", loginToken);
        json.put("Phone", phone);
        json.put("RealNameStatus", realNameStatus);
        json.put("RealNameMode", realNameMode);
        return json;
    }

    public void fromJson(JSONObject json) throws JSONException {
        // LoginName and UserID are required: a missing key throws JSONException, which makes a
        // login reply end as FAIL in RequestManager.
        loginName = json.getString("LoginName");
        // The optional fields fall back to null, -1 or 0 when their keys are missing.
        credential = json.optString("Credential", null);
        userId = json.getLong("UserID");
        linkedUserId = json.optLong("LinkedUserID", -1);
        loginToken = json.optString("LoginToken", null);
        phone = json.optString("Phone", null);
        realNameStatus = json.optInt("RealNameStatus");
        realNameMode = json.optInt("RealNameMode");
    }
}
