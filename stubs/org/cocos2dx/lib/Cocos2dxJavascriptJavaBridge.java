/*
 * Stand-in for the cocos2d-x JavaScript engine (outside code that can't be had here): it runs no
 * script, it prints and logs each script line it is given.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJS";

    /**
     * Only prints and logs the script; the real engine evaluates it.
     */
    public static int evalString(String script) {
        System.out.println("[engine] " + script);
        Log.i(TAG, script);
        return 0;
    }
}
