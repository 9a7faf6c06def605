/*
 * Holds the SDK-wide debug switch, which starts off and is read by Logger.
 */
package com.fentenix.openid.stats.model;

public class SdkConfig {

    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
