/*
 * Holds fixed facts about the host app and turns them into a JSON object, which StatReporter
 * attaches to an active-user report.
 */
package com.fentenix.openid.stats.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    private final String appName;
    private final String packageName;
    private final String version;
    private final String installTime;
    private final String channel;

    public AppInfo(String appName, String packageName, String version, String installTime, String channel) {
        this.appName = appName;
        this.packageName = packageName;
        this.version = version;
        this.installTime = installTime;
        this.channel = channel;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key rather than storing it, so a null field
        // is left out of the JSON.
        json.put("AppName", appName);
        json.put("PackageName", packageName);
        json.put("Version", version);
        json.put("InstallTime", installTime);
        json.put("Channel", channel);
        return json;
    }
}
