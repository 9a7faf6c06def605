/*
 * Keeps the app's activities as a stack of Robolectric controllers in screens, with the last entry
 * as the top, and grows or shrinks it in settle from the intents started and the screens that
 * finished. Every user action (start, type, click, back) ends in settle, and waitFor settles on
 * each round, so the looper is drained and lifecycles are current before the next check. find
 * searches the live window roots from the newest down, so dialogs are searched before the activity
 * beneath. newScripts keeps a cursor, scriptsSeen, into the Cocos2dxJS log so each line is
 * returned once.
 */
package com.zz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Android's part for the app under Robolectric, shared by the start and the tests: it starts
 * AppActivity, brings up each activity of the app's own that the app starts (and names any other),
 * and acts on the windows as a user would.
 */
public class Host {

    /**
     * Index 0 is the first AppActivity, and settle never removes it.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Each entry is "action data" for a started intent that settle could not turn into an
     * activity.
     */
    public final List<String> otherActivities = new ArrayList<>();
    /**
     * Number of Cocos2dxJS log lines already handed out by newScripts.
     */
    private int scriptsSeen = 0;

    /** Starts the app as the launcher would, with the SDK's singletons new as in a new process. */
    public AppActivity start() throws Exception {
        // Each name is a class name and a static field joined by the last dot, so splitting there
        // gives, for example, OpenIdManager and instance. Setting the field to null lets the next
        // getInstance build a fresh object.
        for (String name : new String[]{"com.fentenix.openid.channel.IpayOpenidApi.accountApi",
                "com.fentenix.openid.channel.OpenIdManager.instance",
                "com.fentenix.openid.channel.ui.ActivityStack.instance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // The device: a battery, an SD card, and the media provider that scans the camera's file.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Mounted storage makes the writable path the external storage folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Under MediaStore's authority, so the app's media calls reach MediaProvider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider());
        // setup runs create, start and resume, and settle then brings up anything the launch
        // itself started.
        screens.add(Robolectric.buildActivity(AppActivity.class).setup());
        settle();
        return (AppActivity) top();
    }

    /**
     * Whatever method is called, call answers the same bundle, with EXTRA_STREAM set to one fixed
     * content URI. Every other operation returns null, 0 or true.
     */
    static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Throws IndexOutOfBoundsException before start, when screens is empty.
     */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Runs what is due on the main looper and brings started activities up or down. */
    public void settle() {
        // Runs posted work first so any startActivity it contains shows up in the queue below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<?> own = null;
            try {
                // An intent with no component, such as ACTION_VIEW on a file, throws here just
                // like an unknown class, and is recorded instead of built.
                own = Class.forName(intent.getComponent().getClassName());
            } catch (Exception e) {
                otherActivities.add(intent.getAction() + " " + intent.getData());
                continue;
            }
            // The old top is paused before the new screen is set up, in the order a real start
            // would take.
            screens.get(screens.size() - 1).pause();
            screens.add(Robolectric.buildActivity(own.asSubclass(Activity.class), intent).setup());
            // Lets the new screen's posted work run, which may start further activities for the
            // loop to handle.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks down from the top so removing an entry does not shift the entries still to be
        // visited, and stops above index 0.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                screens.remove(i).pause().stop().destroy();
            }
        }
        // After a finished screen is removed, the one now on top is still paused, so it is resumed
        // here.
        if (!top().isFinishing() && !top().isResumed()) {
            screens.get(screens.size() - 1).resume();
        }
        // Runs what the lifecycle calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for at most ten seconds. */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds × 50 ms of sleep gives the ten seconds, plus the time each settle takes. The
        // method returns false rather than throwing.
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The script lines that the engine was given since the last call. */
    public List<String> newScripts() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxJS");
        List<String> scripts = new ArrayList<>();
        // Only the entries past scriptsSeen are new; the count then moves to the log's current
        // length.
        for (ShadowLog.LogItem item : logs.subList(scriptsSeen, logs.size())) scripts.add(item.msg);
        scriptsSeen = logs.size();
        return scripts;
    }

    /** The shown view with that id name or text, in the top-most window that has one. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idOrText) throws Exception {
        // WindowManagerGlobal keeps every added window's root view in mViews, oldest first. The
        // list is copied so windows opened during the search do not disturb it.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(global));
        // getIdentifier gives 0 when no id has that name, and the search then matches on exact
        // text only.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText, "id", "com.zz");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), id, idOrText);
            if (found != null) return (T) found;
        }
        throw new IllegalArgumentException("no shown view " + idOrText);
    }

    /**
     * Depth-first in child order, and a view that is not shown is skipped together with its whole
     * subtree.
     */
    private View find(View view, int id, String text) {
        if (!view.isShown()) return null;
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && ((TextView) view).getText().toString().equals(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void type(String idName, String text) throws Exception {
        TextView view = find(idName);
        view.requestFocus();
        view.setText(text);
        // Settling runs what the text change triggered.
        settle();
    }

    /** Clicks the view, or the link in its text when it has one. */
    public void click(String idOrText) throws Exception {
        View view = find(idOrText);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // Only ClickableSpans are looked for, and just the first is clicked, so a TextView holding
        // a link never gets performClick.
        ClickableSpan[] links = text instanceof Spanned
                ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
        if (links.length > 0) {
            links[0].onClick(view);
        } else {
            view.performClick();
        }
        settle();
    }

    public void back() {
        // If the activity finishes, settle removes it and resumes the one below.
        top().onBackPressed();
        settle();
    }
}
