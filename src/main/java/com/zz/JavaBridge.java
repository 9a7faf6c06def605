/*
 * Exposes Android services to the Cocos2d-x JavaScript layer through calls that take two strings
 * and return a string, and sends later results back to script. Script reaches doCall with a method
 * name and two string parameters. doCall finds a public static JavaBridge method with two String
 * parameters, or failing that a public method of that shape on the current AppBaseActivity, and
 * returns its string result. Answers that arrive later, such as clipboard text and SDK events, go
 * back through doCallback, which evaluates zz.bridge.doCallback on the GL thread with
 * Base64-encoded arguments. Local notifications are scheduled with AlarmManager, and their keys
 * are recorded in shared preferences so they can all be cancelled later.
 */
package com.zz;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaBridge {

    /**
     * Created lazily on the first getInstance call; every other member is static, so the instance
     * carries no state of its own.
     */
    private static JavaBridge _instance;
    public static JavaBridge getInstance(){
        if ( _instance == null ) {
            _instance = new JavaBridge();
        }
        return _instance;
    }

    /**
     * Encodes the string's bytes in the platform default charset as a single line of Base64 with
     * no line breaks, so the result can sit inside a JavaScript string literal; Base64_Decode
     * reverses it using the same charset.
     */
    public static String Base64_Encode(String content) {
        byte[] temp = Base64.encode(content.getBytes(), Base64.NO_WRAP);
        return new String(temp);
    }

    public static String Base64_Decode(String content) {
        byte[] temp = Base64.decode(content, Base64.NO_WRAP);
        return new String(temp);
    }


    /**
     * Queues the call zz.bridge.doCallback(method, content, content2) on the GL thread, where
     * script is evaluated. It returns 1 when there is no activity, and 0 once the call is queued,
     * which is before the script has run. Both contents are Base64-encoded so that quotes or
     * newlines in them can't break the generated source, but method is inserted as it stands and
     * must hold no double quote or backslash. Example: doCallback("onTip", "hi", "") evaluates
     * zz.bridge.doCallback("onTip", "aGk=", "").
     */
    public static int doCallback(final String method, final String content, final String content2){
        final AppBaseActivity context = getContext();
        if (context == null) return 1;
        try{
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String content_64 = Base64_Encode(content);
                        String content2_64 = Base64_Encode(content2);
                        String param = String.format("zz.bridge.doCallback(\"%s\", \"%s\", \"%s\");", method, content_64, content2_64);
                        Cocos2dxJavascriptJavaBridge.evalString(param);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    public static AppBaseActivity getContext(){
        return AppBaseActivity.getInstance();
    }

    /**
     * Tries a public static method of this class first, then a public method of the current
     * activity, each looked up by name with exactly two String parameters. A failed lookup or call
     * yields null and moves on to the next target, as does a method that returns null or void. A
     * null param1 or param2 makes the argument-type lookup throw, which is caught here, and every
     * failure ends as "". Example: doCall("getNetworkStatus", "", "") finds the static method and
     * returns "wifi" on a Wi-Fi connection.
     */
    public static String doCall(String method, String param1, String param2){
        String result = null;
        try{
            result = (String) invokeStaticMethod(JavaBridge.class, method, new Object[]{param1, param2});
            if (result == null) result =  (String) invokeMethod(getContext(), method, new Object[]{param1, param2});
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (result == null) result = "";
        return result;
    }

    /**
     * Returns the zz folder on external storage, with a trailing slash, only when that storage is
     * mounted for reading and writing; otherwise, or if the check throws, it returns "".
     */
    public static String getWritablePath(String param1, String param2){
        try{
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                return Environment.getExternalStorageDirectory().getPath() + "/zz/";
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ""; // "" if sdcard does not exist
    }

    /**
     * The app's internal files directory with a trailing slash, so callers can append a file name
     * directly.
     */
    public static String getCachePath(String param1, String param2){
        return getContext().getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * "1" keeps the screen on, and any other value, including null, lets it turn off. The flag
     * changes on the UI thread, and the method returns "" before that happens.
     */
    public static String setScreenStatus(final String status, String param2){
        AppBaseActivity context = getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( "1".equals(status) ) {
                    getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        return "";
    }

    public static String getCurrentLanguage(String param1, String param2){
        return Locale.getDefault().toString();
    }

    /**
     * Reads a value from the application's manifest meta-data and returns its string form, or ""
     * when the key is absent. When the application has no meta-data at all, the lookup throws and
     * is caught, which also gives "".
     */
    public static String getAppCfg(String key, String param2){
        AppBaseActivity context = getContext();
        try{
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get(key);
            return value != null ? value.toString() : "";
        }catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Collects app and device identifiers into a single JSON object string. Every field starts as
     * "", so a failure in one step leaves the others intact. The telephony reads throw a
     * SecurityException when the app lacks the phone-state permission, and those fields then stay
     * empty.
     */
    public static String getAppInfo(String param1, String param2){
        Context context = getContext();
        String packageName = "";
        String appName = "";
        String versionName = "";
        String versionCode = "";
        String imei = "";
        String imsi = "";
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String osVersion = Build.VERSION.RELEASE;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try{
            //获取包管理器
            PackageManager pm = context.getPackageManager();
            //获取包信息
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);

            packageName = pi.packageName;
            versionName = pi.versionName;
            versionCode = String.valueOf(pi.versionCode);
            appName = (String)pm.getApplicationLabel(ai);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            //获取手机管理器
            TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                imsi = mTelephonyMgr.getSubscriberId();
                imei = mTelephonyMgr.getDeviceId();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        String mac = getMac();

        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("packageName", packageName);
            appInfo.put("versionName", versionName);
            appInfo.put("versionCode", versionCode);
            appInfo.put("appName", appName);
            appInfo.put("imsi", imsi != null ? imsi : "");
            appInfo.put("imei", imei != null ? imei : "");
            appInfo.put("model", model);
            appInfo.put("manufacturer", manufacturer);
            appInfo.put("osVersion", osVersion);
            // JSONObject.put with a null value removes the key, so a null Android ID leaves
            // androidId out of the result.
            appInfo.put("androidId", androidId);
            appInfo.put("mac", mac);
            return appInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the app's own launch activity in a new task, then kills the current process. The
     * start must be requested before the kill so that the app comes back up from a fresh process.
     */
    public static String restartApp(String param1, String param2){
        Context context = getContext();
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mStartActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
        return "";
    }

    /**
     * Puts the text on the clipboard as an unlabeled plain-text clip from the UI thread, and
     * returns "" at once.
     */
    public static String setClipText(final String text, String param2){
        AppBaseActivity context = getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText(null, text);
                cmb.setPrimaryClip(cd);
            }
        });
        return "";
    }

    /**
     * Reads the clipboard on the UI thread and answers later with an onClipText callback, never
     * through the return value, which is always "". Only the first clip item is read, and an empty
     * clipboard or an item without text sends "".
     */
    public static String getClipText(String param1, String param2){
        AppBaseActivity context = getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData   cd = cm.getPrimaryClip();
                ClipData.Item     i = null;
                if (cd != null) i = cd.getItemAt(0);
                if (i != null && i.getText() != null) {
                    JavaBridge.doCallback("onClipText", i.getText().toString(), "");
                } else {
                    JavaBridge.doCallback("onClipText", "", "");
                }
            }
        });
        return "";
    }

    /**
     * Maps the active connection to "wifi", to "3g" for any mobile network, or to "other" for
     * anything else, such as Ethernet. Returns "" when no network is active, available and
     * connected.
     */
    public static String getNetworkStatus(String param1, String param2){
        ConnectivityManager manager   = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return "";

        /** 获取当前的网络连接的信息,包括wifi 和 mobile. */
        NetworkInfo    info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable() || !info.isConnected()) return "";

        String statusCode = "other";
        int netWorkType = info.getType();
        if (netWorkType == ConnectivityManager.TYPE_WIFI) {
            statusCode = "wifi";
        } else if (netWorkType == ConnectivityManager.TYPE_MOBILE) {
            statusCode = "3g";
        }
        return statusCode;
    }

    public static String getMac(String param1, String param2){
        return getMac();
    }

    /**
     * Returns the hardware address of the first interface, in enumeration order, that has one, as
     * upper-case hex pairs joined by colons. Each byte prints as an unsigned two-digit value and
     * the trailing colon is dropped, so bytes 0x0A and 0xFF give "0A:FF". If no interface has an
     * address, or a SocketException occurs, the result is "".
     */
    public static String getMac()
    {
        try{
            Enumeration<NetworkInterface> nis =NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements())
            {
                NetworkInterface ni = nis.nextElement();
                byte dadd[] = ni.getHardwareAddress();
                if (dadd == null || dadd.length == 0) continue;

                StringBuilder builder = new StringBuilder();
                for (int i = 0, len = dadd.length; i < len; i++) {
                    builder.append(String.format("%02X:", dadd[i]));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        }
        catch (SocketException ex)
        {
            return "";
        }
        return "";
    }

    /**
     * Returns "1" when the file is missing. Otherwise it opens the system package installer on a
     * file Uri for the file and returns "".
     */
    public static String doInstallAPK(String filePath, String param2){
        File apkFile = new File(filePath);
        if(!apkFile.exists()){
            return "1";
        }

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        getContext().startActivity(i);
        return "";
    }
    // The action of a repeating notification's first alarm, and the preferences that keep each key.
    private static final String FIRST_ALARM = "com.zz.FIRST_ALARM";
    /**
     * Name of the shared-preferences file whose keys are notification keys in string form, each
     * mapped to true.
     */
    private static final String NOTIFICATION_KEYS = "local_notifications";

    /**
     * Schedules a notification alarm from a JSON object with the fields key, title, message, time
     * in seconds since the epoch, and repeat. Bad JSON or a missing field aborts with nothing
     * scheduled, and "" is always returned. The key is the PendingIntent request code, so
     * registering the same key again replaces the earlier alarm and its extras. The key is also
     * saved in preferences so that cancelAllLocalNotifications can find it.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String registerLocalNotification(String param1, String param2){
        try{
            JSONObject dict = getJsonDict(param1);
            if (dict == null) return "";

            int key = dict.getInt("key");
            String title = dict.getString("title");
            String message = dict.getString("message");
            // Script sends seconds but AlarmManager takes milliseconds, so a time of 60 becomes
            // 60000.
            long time = dict.getLong("time") * 1000;
            String repeat = dict.getString("repeat");

            long interval = 0;
            // An unknown or empty repeat leaves interval at 0, which makes a one-shot alarm.
            // "month" is a fixed thirty days and "year" a fixed 365 days, not calendar periods.
            if ("year".equals(repeat))          interval = 31536000000L;
            else if ("month".equals(repeat))    interval = 2592000000L;
            else if ("week".equals(repeat))     interval = 604800000;
            else if ("day".equals(repeat))      interval = 86400000;
            else if ("hour".equals(repeat))     interval = 3600000;
            else if ("minute".equals(repeat))   interval = 60000;

            Context context = getContext();
            Intent myIntent = new Intent(context, AlarmReceiver.class);
            myIntent.putExtra("message", message);
            myIntent.putExtra("title", title);
            myIntent.putExtra("key", key);
            PendingIntent pending = PendingIntent.getBroadcast( context, key, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            context.getSharedPreferences(NOTIFICATION_KEYS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(key), true).apply();

            AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                if (interval == 0) {
                    manager.set(AlarmManager.RTC_WAKEUP, time, pending);
                }
                else {
                    // From KitKat on, repeating alarms are inexact, so the first firing is set as
                    // a window alarm of at most one second at time, and the repeating alarm starts
                    // one interval later. Example: time 60000 with "minute" fires at 60000, then
                    // at 120000, 180000 and so on.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The first alarm has its own PendingIntent, so setRepeating doesn't replace it.
                        manager.setWindow(AlarmManager.RTC_WAKEUP, time, 1000, PendingIntent.getBroadcast(context, key,
                                new Intent(myIntent).setAction(FIRST_ALARM), PendingIntent.FLAG_UPDATE_CURRENT));
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, time+interval, interval, pending);
                    } else {
                        // Before KitKat, setRepeating fires exactly, so a single alarm also covers
                        // the first firing.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pending);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Cancels every key ever recorded by registerLocalNotification, then empties the record and
     * removes all of this app's posted notifications. Cancelling a single notification doesn't
     * remove its key, so this is the only place the record shrinks.
     */
    public static String cancelAllLocalNotifications(String param1, String param2){
        SharedPreferences keys = getContext().getSharedPreferences(NOTIFICATION_KEYS, Context.MODE_PRIVATE);
        for (String key : keys.getAll().keySet()) cancelLocalNotification(key, "");
        keys.edit().clear().apply();
        NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        return "";
    }

    /**
     * Gives every HttpsURLConnection created afterwards a socket factory from a fresh TLS context
     * that uses the platform's default key and trust managers. The factory is wrapped so that each
     * socket has TLSv1 through TLSv1.2 enabled. If setup fails, the error is printed and the
     * previous default stays in place.
     */
    public static String setVerifySSL(String param1, String param2){
        try{
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketPatchFactory(sc.getSocketFactory()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Rebuilds PendingIntents that match the ones registerLocalNotification made, with the same
     * request code, receiver class and action; extras take no part in matching. It cancels both
     * the repeating alarm and the separate first alarm, then removes the posted notification whose
     * id is the key. A non-numeric key throws, is caught, and nothing is cancelled.
     */
    public static String cancelLocalNotification(String param1, String param2){
        try{
            int key = Integer.parseInt(param1);
            Context context = getContext();
            PendingIntent pending = PendingIntent.getBroadcast( context, key, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.cancel(pending);
                manager.cancel(PendingIntent.getBroadcast(context, key, new Intent(context, AlarmReceiver.class).setAction(FIRST_ALARM), PendingIntent.FLAG_UPDATE_CURRENT));
            }
            pending.cancel();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(key);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reports an SDK login result to script as "1" or "0", with the payload passed through
     * unchanged.
     */
    public static void onSdkLogin(boolean result, String payload){
        if (result) {
            doCallback("onSdkLogin", "1", payload);
        } else {
            doCallback("onSdkLogin", "0", payload);
        }

    }

    public static void onSdkLogout() {
        doCallback("onSdkLogout", "", "");
    }

    public static void onImageSaved(String path){
        doCallback("onImageSaved", path, "");
    }

    /**
     * Booleans are sent as "1" for true and "" for false, here and in onTip.
     */
    public static void onAlert(String text, boolean hasCancel) {
        doCallback("onAlert", text, hasCancel ? "1" : "");
    }

    public static void onTip(String text, boolean isError) {
        doCallback("onTip", text, isError ? "1" : "");
    }

    /**
     * Loads the class by its fully qualified name first; an unknown name throws
     * ClassNotFoundException to the caller instead of returning null.
     */
    public static Object invokeStaticMethod(String class_name, String method_name, Object[] args) throws Exception {
        Class<?> obj_class = Class.forName(class_name);
        return invokeStaticMethod(obj_class, method_name, args);
    }

    /**
     * Looks up a public method whose parameter types exactly match the runtime classes of args, so
     * a String argument matches only a String parameter, not Object or CharSequence. Any lookup or
     * invocation failure, including an exception thrown by the method itself, returns null. A null
     * element in args throws NullPointerException before the lookup.
     */
    public static Object invokeStaticMethod(Class<?> obj_class, String method_name, Object[] args) throws Exception {
        int i;
        int len = args.length;
        Class<?>[] args_class = new Class[len];
        for (i=0; i<len; i++) {
            args_class[i] = args[i].getClass();
        }

        Object obj;
        try {
            obj = obj_class.getMethod(method_name, args_class).invoke(null, args);
        } catch (Exception e) {
            return null;
        }
        return obj;
    }

    /**
     * Uses the same lookup rule on the object's runtime class and invokes the method on obj. obj
     * is reused to hold the result, and a null obj throws before any lookup.
     */
    public static Object invokeMethod(Object obj, String method_name, Object[] args) throws Exception {
        Class<?> obj_class = obj.getClass();

        int i;
        int len = args.length;
        Class<?>[] args_class = new Class[len];
        for (i=0; i<len; i++) {
            args_class[i] = args[i].getClass();
        }

        try {
            obj = obj_class.getMethod(method_name, args_class).invoke(obj, args);
        } catch (Exception e) {
            return null;
        }
        return obj;
    }

    /**
     * Null or empty text shows nothing; otherwise a long toast is shown from the UI thread.
     */
    public static void toast(final String text) {
        if (TextUtils.isEmpty(text)) return;
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns each element as a string, with non-string values coerced to strings; invalid JSON is
     * printed and gives an empty list.
     */
    public static ArrayList<String> getJsonArray(String json){
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray jsons = new JSONArray(json);
            for (int i=0; i<jsons.length(); i++) {
                list.add(i, jsons.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null instead of throwing when json isn't a valid object, so callers must check for
     * null.
     */
    public static JSONObject getJsonDict(String json){
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Copies the top-level entries into a raw HashMap, with values left as the parser produced
     * them, so nested objects and arrays stay JSONObject and JSONArray. Invalid JSON gives an
     * empty map.
     */
    public static Map getJsonMap(String json){
        Map map = new HashMap();
        try {
            JSONObject dict = getJsonDict(json);
            if (dict != null) {
                Iterator it = dict.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = dict.get(key);
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
