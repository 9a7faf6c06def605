/*
 * Writes a message to the Android debug log under the SDK's tag, but only while SdkConfig's debug
 * flag is on.
 */
package com.fentenix.openid.channel.util;

import android.util.Log;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.stats.model.SdkConfig;

public class Logger {

    /**
     * 只在调试模式下输出
     */
    public static void debug(String msg) {
        if (SdkConfig.isDebug()) {
            Log.d(IpayOpenidApi.TAG, msg);
        }
    }
}
