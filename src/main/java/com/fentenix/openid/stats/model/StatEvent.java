/*
 * Holds one immutable statistics event and turns it into the JSON body that StatReporter posts.
 * Each field maps to a fixed key.
 */
package com.fentenix.openid.stats.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEvent {

    private final String clientVersion;
    private final String sdkVersion;
    private final String openId;
    private final String appId;
    private final String deviceType;
    private final int platformId;

    public StatEvent(String clientVersion, String sdkVersion, String openId, String appId,
                     String deviceType, int platformId) {
        this.clientVersion = clientVersion;
        this.sdkVersion = sdkVersion;
        this.openId = openId;
        this.appId = appId;
        this.deviceType = deviceType;
        this.platformId = platformId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ClientVersion", clientVersion);
        json.put("SdkVersion", sdkVersion);
        json.put("OpenID", openId);
        json.put("AppID", appId);
        json.put("DeviceType", deviceType);
        // The platform id goes in as a JSON number, while every other field goes in as a string,
        // or is left out when null.
        json.put("PlatID", platformId);
        return json;
    }
}
