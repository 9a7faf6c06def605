/*
 * Keeps the SDK's string settings in the private preferences file "ipay_openid", with reads,
 * writes and existence checks by key; every write is committed before the call returns.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.openid.channel.OpenIdManager;

/**
 * SDK 的本地存储
 */
public class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore() {
        // The context comes from OpenIdManager, so this constructor needs that manager to already
        // hold a context.
        this(OpenIdManager.getInstance().getContext());
    }

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("ipay_openid", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * value 为 null 时删除该键
     */
    public void putString(String key, String value) {
        if (value == null) {
            // commit writes synchronously, so a read straight after this call already sees the
            // change.
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, value).commit();
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
