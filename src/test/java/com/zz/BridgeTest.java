/*
 * Drives JavaBridge.doCall and its callbacks on a running AppActivity under Robolectric, and
 * checks what each named call answers or does to the device. Every call passes a name and two
 * string arguments and gets a string back, with an empty string for unknown names or missing data.
 * Answers that arrive later are checked as script lines the engine receives. Time moves only when
 * a test idles the main looper, so timers fire exactly when a test advances past them. app, host
 * and the script helpers are inherited from AppTestBase, and alarms and notifications are read
 * back through Robolectric's shadows.
 */
package com.zz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentenix.openid.channel.OpenIdManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestBase {

    /**
     * The content view's first child is the frame holding the launch image. The image counts as
     * shown only while that frame has exactly one child and that child is an ImageView, so an
     * emptied frame reads as removed.
     */
    private boolean launchImageShown() {
        ViewGroup frame = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        return frame.getChildCount() == 1 && frame.getChildAt(0) instanceof ImageView;
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span;
     * idleFor(0) runs only what is already due.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsLaunchImageAndSetsUpTheSdk() {
        assertTrue(launchImageShown());
        assertNotNull(OpenIdManager.getInstance().getContext());
        assertTrue(OpenIdManager.getInstance().getFloatButton().isAttachedToWindow());
        // 14900 + 100 brings the clock to exactly 15000 ms. At 14900 the image must still show
        // although 2.5 s passed long ago, and the last 100 ms reach the 15 s deadline.
        idleFor(14900);
        assertTrue("the 2.5 s timer only arms the removal", launchImageShown());
        idleFor(100);
        assertFalse("the 15 s timer removes it", launchImageShown());
    }

    @Test
    public void gameStartBeforeTheFirstTimerRemovesTheImageThen() {
        idleFor(1000);
        assertEquals("", JavaBridge.doCall("gameStart", "", ""));
        assertTrue(launchImageShown());
        // 1000 + 1500 = 2500 ms, which is when the first timer fires. The gameStart at 1000 ms
        // does not remove the image by itself.
        idleFor(1500);
        assertFalse(launchImageShown());
    }

    @Test
    public void gameStartAfterTheFirstTimerRemovesTheImage() {
        idleFor(2500);
        JavaBridge.doCall("gameStart", "", "");
        // The 2.5 s timer has already fired, so idleFor(0) only runs what gameStart left due, and
        // the image must then be gone with no further waiting.
        idleFor(0);
        assertFalse(launchImageShown());
    }

    @Test
    public void doCallTriesStaticThenActivityMethodsElseAnswersEmpty() {
        assertEquals(Locale.getDefault().toString(), JavaBridge.doCall("getCurrentLanguage", "", ""));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        idleFor(0);
        // The sticky broadcast gives level 37 out of scale 50, so the percentage is 37 * 100 / 50
        // = 74.
        assertEquals("74", JavaBridge.doCall("getBatteryLevel", "", ""));
        assertEquals("", JavaBridge.doCall("noSuchMethod", "", ""));
    }

    @Test
    public void pathsAreTheSdCardFolderAndTheFilesFolder() {
        // While storage is mounted, the writable path is the external storage root plus /zz/. Once
        // storage is removed it answers empty, while the cache path (the files folder plus a
        // slash) does not depend on storage.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/zz/", JavaBridge.doCall("getWritablePath", "", ""));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", JavaBridge.doCall("getWritablePath", "", ""));
        assertEquals(app.getFilesDir().getAbsolutePath() + "/", JavaBridge.doCall("getCachePath", "", ""));
    }

    @Test
    public void setScreenStatusKeepsTheScreenOnOnlyForOne() {
        JavaBridge.doCall("setScreenStatus", "1", "");
        // Argument "1" sets FLAG_KEEP_SCREEN_ON and "0" clears it, both checked by masking the
        // window's flags.
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JavaBridge.doCall("setScreenStatus", "0", "");
        assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void getAppCfgReadsMetaDataOrEmpty() {
        // The key channel must be found with the value official, and an absent key answers an
        // empty string rather than null.
        assertEquals("official", JavaBridge.doCall("getAppCfg", "channel", ""));
        assertEquals("", JavaBridge.doCall("getAppCfg", "missing", ""));
    }

    @Test
    public void getAppInfoDescribesTheApp() throws Exception {
        JSONObject info = new JSONObject(JavaBridge.doCall("getAppInfo", "", ""));
        assertEquals("com.zz", info.getString("packageName"));
        assertEquals("ZZ Game", info.getString("appName"));
        assertEquals("1.0.0", info.getString("versionName"));
        // getAppInfo answers a JSON object string, and its mac field must equal what the static
        // getMac returns.
        assertEquals(JavaBridge.getMac(), info.getString("mac"));
    }

    @Test
    public void restartAppLaunchesTheAppAgain() {
        // restartApp starts another AppActivity, and host.settle builds it as the new top, a
        // different instance from app.
        JavaBridge.doCall("restartApp", "", "");
        host.settle();
        assertTrue(host.top() instanceof AppActivity);
        assertTrue(host.top() != app);
    }

    @Test
    public void clipTextIsSetAndAnsweredThroughOnClipText() throws Exception {
        JavaBridge.doCall("setClipText", "hello", "");
        assertEquals("hello", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // getClipText answers through the onClipText script rather than its return value, so the
        // test waits for that line.
        JavaBridge.doCall("getClipText", "", "");
        waitForScript(script("onClipText", "hello", ""));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://media/1")));
        // A clip holding only a URI has no text, so the callback then carries an empty string.
        JavaBridge.doCall("getClipText", "", "");
        waitForScript(script("onClipText", "", ""));
    }

    @Test
    public void networkStatusNamesWifiMobileOrNone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active TYPE_WIFI network answers wifi, TYPE_MOBILE (subtype 0 here) answers 3g, and
        // no active network answers an empty string.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", JavaBridge.doCall("getNetworkStatus", "", ""));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("3g", JavaBridge.doCall("getNetworkStatus", "", ""));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", JavaBridge.doCall("getNetworkStatus", "", ""));
    }

    @Test
    public void getMacAnswersAHardwareAddress() {
        String mac = JavaBridge.doCall("getMac", "", "");
        // The address is either empty or upper-case hex byte pairs joined by colons, such as
        // AA:BB:CC:DD:EE:FF.
        assertTrue(mac, mac.isEmpty() || mac.matches("([0-9A-F]{2}:)+[0-9A-F]{2}"));
        assertEquals(JavaBridge.getMac(), mac);
    }

    @Test
    public void doInstallApkStartsTheInstallerOrAnswersOneForAMissingFile() throws Exception {
        // A path with no file answers "1". An existing file answers empty and starts an
        // ACTION_VIEW on its file URI, which Host.settle cannot bring up as an activity and so
        // records as action and data.
        assertEquals("1", JavaBridge.doCall("doInstallAPK", "/no/such.apk", ""));
        File apk = new File(app.getFilesDir(), "game.apk");
        assertTrue(apk.createNewFile());
        assertEquals("", JavaBridge.doCall("doInstallAPK", apk.getPath(), ""));
        host.settle();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW + " " + Uri.fromFile(apk)), host.otherActivities);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The key's alarm that repeats, or its only one. */
    private ShadowAlarmManager.ScheduledAlarm register(int key, String repeat) {
        // The JSON time is in seconds, so 2000000000 becomes a trigger time of 2000000000000 ms.
        JavaBridge.doCall("registerLocalNotification", "{\"key\":" + key + ",\"title\":\"Hi\",\"message\":\"Play\",\"time\":2000000000,\"repeat\":\"" + repeat + "\"}", "");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // The PendingIntent's request code is the key. A repeating key holds two alarms, a
            // one-shot at the time and the repeating one, so with a repeat only the alarm with a
            // positive interval is returned.
            if (shadowOf(alarm.operation).getRequestCode() == key && (repeat.isEmpty() || alarm.interval > 0)) return alarm;
        }
        return null;
    }

    @Test
    public void localNotificationAlarmPostsANotificationThatOpensTheApp() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = register(7, "");
        assertEquals(2000000000000L, alarm.triggerAtTime);
        assertEquals(0, alarm.interval);
        // send() fires the alarm's PendingIntent, and idleFor(0) lets the receiver post the
        // notification, whose id is the key.
        alarm.operation.send();
        idleFor(0);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open AppActivity, read from the intent saved in its
        // content PendingIntent.
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void repeatNamesTheInterval() {
        // Intervals are in ms: a week is 7 × 86400000 = 604800000, a minute 60000, and a year 365
        // × 86400000 = 31536000000, so no leap day is counted.
        assertEquals(604800000L, register(1, "week").interval);
        assertEquals(60000L, register(2, "minute").interval);
        assertEquals(31536000000L, register(3, "year").interval);
    }

    @Test
    public void repeatingNotificationFirstFiresAtItsTime() throws Exception {
        // The repeating alarm starts a day late, 2000000000000 + 86400000 = 2000086400000, while a
        // one-shot alarm covers the first firing at the time itself.
        assertEquals(2000086400000L, register(9, "day").triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm first = alarms().get(0);
        assertEquals(2000000000000L, first.triggerAtTime);
        first.operation.send();
        idleFor(0);
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9));
    }

    @Test
    public void cancelLocalNotificationCancelsTheAlarmAndNotificationOfItsKey() throws Exception {
        // Sending each repeating alarm posts notifications 7 and 8; each key holds two alarms,
        // four in all.
        register(7, "day").operation.send();
        register(8, "day").operation.send();
        idleFor(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JavaBridge.doCall("cancelLocalNotification", "7", "");
        assertNull(shadowOf(nm).getNotification(7));
        assertNotNull(shadowOf(nm).getNotification(8));
        // Cancelling key 7 removes its notification and both of its alarms, which leaves key 8's
        // two.
        assertEquals(2, alarms().size());
        JavaBridge.doCall("cancelAllLocalNotifications", "", "");
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, alarms().size());
    }

    @Test
    public void setVerifySslLimitsHttpsToTls10To12() throws Exception {
        JavaBridge.doCall("setVerifySSL", "", "");
        // The patched factory becomes the default for every HttpsURLConnection opened afterwards.
        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof SSLSocketPatchFactory);
        SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
        // The provider may drop the deprecated TLSv1 and TLSv1.1 itself; TLSv1.3 is the patch's.
        assertTrue(Arrays.asList("TLSv1", "TLSv1.1", "TLSv1.2").containsAll(Arrays.asList(socket.getEnabledProtocols())));
        // containsAll only bars protocols outside the three, so this line also makes sure TLSv1.2
        // is still enabled and the set is not empty.
        assertTrue(Arrays.asList(socket.getEnabledProtocols()).contains("TLSv1.2"));
    }

    @Test
    public void photoIsCroppedSquareAndSaved() throws Exception {
        // doOpenPhoto answers "0" and starts a pick. The picked URI leads to a square crop of 200
        // by 200, and the crop's bitmap in the data extra is written to custom_head.jpg in the
        // files folder and announced with that path.
        assertEquals("0", JavaBridge.doCall("doOpenPhoto", "200", ""));
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(200, crop.getIntExtra("outputY", 0));
        shadowOf(app).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        String path = app.getFilesDir().getAbsolutePath() + "/custom_head.jpg";
        assertTrue(new File(path).length() > 0);
        waitForScript(script("onImageSaved", path, ""));
    }

    @Test
    public void cameraWidthMustBeANumberAndZeroKeepsTheLastWidth() {
        // A width that is not a number answers "1". 120 opens the camera, and 0 opens it again but
        // keeps the width at 120.
        assertEquals("1", JavaBridge.doCall("doOpenCamera", "wide", ""));
        assertEquals("0", JavaBridge.doCall("doOpenCamera", "120", ""));
        assertEquals("0", JavaBridge.doCall("doOpenCamera", "0", ""));
        // The capture intent from the 120 call is skipped, and the one from the 0 call is the one
        // answered.
        shadowOf(app).getNextStartedActivity();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(app).getNextStartedActivity();
        // The result has no data, so the crop works on the captured file under the writable path,
        // whose name starts with img_.
        assertTrue(crop.getData().getPath().startsWith(JavaBridge.getWritablePath("", "") + "img_"));
        assertEquals(120, crop.getIntExtra("outputX", 0));
    }

    @Test
    public void cameraResultReachesTheActivityRecreatedMeanwhile() {
        JavaBridge.doCall("doOpenCamera", "120", "");
        // The recreated AppActivity gets the result for request code 1 and still knows the capture
        // file and width 120, so that state outlives the activity instance.
        AppActivity recreated = (AppActivity) host.screens.get(0).recreate().get();
        shadowOf(recreated).callOnActivityResult(1, Activity.RESULT_OK, null);
        Intent crop = shadowOf(recreated).getNextStartedActivity();
        assertTrue(crop.getData().getPath().startsWith(JavaBridge.getWritablePath("", "") + "img_"));
        assertEquals(120, crop.getIntExtra("outputX", 0));
    }

    @Test
    public void callbacksHandTheScriptBase64Parameters() throws Exception {
        // onSdkLogin's flag becomes "1" or "0", onAlert's true becomes "1", and onTip's false
        // becomes an empty string. The lines must arrive in call order.
        JavaBridge.onSdkLogin(true, "{\"userID\":1}");
        JavaBridge.onSdkLogin(false, "no");
        JavaBridge.onSdkLogout();
        JavaBridge.onAlert("sure?", true);
        JavaBridge.onTip("oops", false);
        host.settle();
        assertEquals(Arrays.asList(script("onSdkLogin", "1", "{\"userID\":1}"), script("onSdkLogin", "0", "no"),
                script("onSdkLogout", "", ""), script("onAlert", "sure?", "1"), script("onTip", "oops", "")), host.newScripts());
        JavaBridge.toast("hello");
        host.settle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsonHelpersReadArraysAndObjectsAndSurviveBadJson() {
        // getJsonArray gives a list of strings and getJsonMap a map (1 comes back as an int). On
        // text that is not JSON, getJsonDict gives null while getJsonMap gives an empty map.
        assertEquals(Arrays.asList("a", "b"), JavaBridge.getJsonArray("[\"a\",\"b\"]"));
        assertEquals(1, JavaBridge.getJsonMap("{\"k\":1}").get("k"));
        assertNull(JavaBridge.getJsonDict("not json"));
        assertTrue(JavaBridge.getJsonMap("not json").isEmpty());
    }
}
