/*
 * Looks up resources in the running app's own package by name and type instead of by a
 * compile-time id, and returns either the id itself or the string or drawable behind it.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名字查找资源
 */
public class ResourceUtil {

    public static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; every getter here
        // passes that 0 on, so getString and getDrawable throw for a missing name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getId(context, name, "drawable"));
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }
}
