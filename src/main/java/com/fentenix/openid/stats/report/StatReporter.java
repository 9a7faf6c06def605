/*
 * Sends one active-user report off the calling thread. It builds a JSON body from the event and,
 * when present, the app info, then POSTs it to the first address. Only if that post fails does it
 * try the backup address. The listener then gets exactly one call, on the worker thread: onSuccess
 * with the address that took the report, or onFailure with a reason.
 */
package com.fentenix.openid.stats.report;

import android.content.Context;

import com.fentenix.openid.stats.model.AppInfo;
import com.fentenix.openid.stats.model.StatEvent;
import com.fentenix.openid.stats.model.StatListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 活跃用户统计: 事件与应用信息 POST 到第一个地址, 失败时再发往备用地址
 */
public class StatReporter {

    public static void report(Context context, final StatEvent event, final AppInfo appInfo,
                              final StatListener listener, final String url, final String backupUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    // A JSONException from building the body lands in the catch below and reaches
                    // onFailure as its text, so no post is made.
                    JSONObject body = event.toJson();
                    if (appInfo != null) {
                        body.put("AppInfo", appInfo.toJson());
                    }
                    // The same body is sent to both addresses; the ternary reaches backupUrl only
                    // when the first post returned false, and sentTo stays null when both fail.
                    String sentTo = post(url, body.toString()) ? url
                            : post(backupUrl, body.toString()) ? backupUrl : null;
                    if (sentTo != null) {
                        // The return skips the onFailure call at the end of the method.
                        listener.onSuccess(sentTo);
                        return;
                    }
                    error = "both urls refused the report";
                } catch (Exception e) {
                    error = e.toString();
                }
                listener.onFailure(error);
            }
        }).start();
    }

    /**
     * Returns true only for an HTTP 200 answer; any other status, such as 201 or 500, and any
     * IOException while connecting, writing or reading the status, give false.
     */
    private static boolean post(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each capped at 10 s, so one address can hold the worker thread
            // for about 20 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
