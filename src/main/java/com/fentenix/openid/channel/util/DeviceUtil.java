/*
 * Reads the device's ANDROID_ID through the manager's Context, which must already be set when this
 * is called.
 */
package com.fentenix.openid.channel.util;

import android.provider.Settings;

import com.fentenix.openid.channel.OpenIdManager;

public class DeviceUtil {

    /**
     * 终端设备号: 设备的 ANDROID_ID
     */
    public static String getTerminalId() {
        return Settings.Secure.getString(OpenIdManager.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
