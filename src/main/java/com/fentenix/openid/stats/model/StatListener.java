/*
 * A default report callback that only logs the outcome; callers override a method to react to it.
 */
package com.fentenix.openid.stats.model;

import android.util.Log;

/**
 * 统计上报结果, 只记录日志
 */
public class StatListener {

    public void onSuccess(String url) {
        Log.i("StatReporter", "reported to " + url);
    }

    public void onFailure(String error) {
        Log.w("StatReporter", "report failed: " + error);
    }
}
