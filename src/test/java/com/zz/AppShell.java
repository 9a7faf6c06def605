package com.zz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import loginserver.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the login server stand-in and AppActivity, then reads lines until "quit":
 * "method param1 param2" goes to JavaBridge.doCall as the engine sends it; "type ID TEXT",
 * "click ID-OR-TEXT" and "back" act on the screen; "account NAME PASSWORD [PHONE [MODE]]" adds an
 * account to the login server. Named so that surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShell {

    @Test
    public void run() throws Exception {
        LoginServer server = LoginServer.start();
        Host host = new Host();
        host.start();
        report(host, "started");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        long last = System.currentTimeMillis();
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty()) continue;
            long now = System.currentTimeMillis();
            // Advancing the looper by real elapsed time lets timers such as the code countdown run
            // as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // At most three parts, so for "type ID TEXT" the text keeps its spaces, and arg holds
            // everything after the command word, for click and account.
            String[] words = line.trim().split(" ", 3);
            String arg = line.trim().substring(words[0].length()).trim();
            String result = "";
            try {
                if (words[0].equals("type")) {
                    host.type(words[1], words.length > 2 ? words[2] : "");
                } else if (words[0].equals("click")) {
                    host.click(arg);
                } else if (words[0].equals("back")) {
                    host.back();
                } else if (words[0].equals("account")) {
                    String[] a = arg.split(" ");
                    // The account line's third and fourth words are optional and default to no
                    // phone and mode 0.
                    server.addAccount(a[0], a[1], a.length > 2 ? a[2] : null, a.length > 3 ? Integer.parseInt(a[3]) : 0);
                } else {
                    // Any other command word is taken as a bridge method name, with missing
                    // parameters passed as empty strings.
                    result = JavaBridge.doCall(words[0], words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
                }
            } catch (Exception e) {
                result = "failed: " + e;
            }
            // Twenty rounds of settling with 50 ms sleeps give background threads, such as network
            // calls, about a second to post back to the main thread.
            for (int i = 0; i < 20; i++) {
                host.settle();
                Thread.sleep(50);
            }
            report(host, "result: " + result);
        }
    }

    /**
     * The toast count already printed, so each toast is printed only once.
     */
    private int toastsSeen = 0;

    private void report(Host host, String result) {
        System.out.println(result);
        for (String other : host.otherActivities) System.out.println("activity asked for: " + other);
        host.otherActivities.clear();
        // ShadowToast keeps only a running count, so a toast is printed only when the count has
        // grown since the last report.
        if (ShadowToast.shownToastCount() > toastsSeen) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        System.out.println("screen: " + host.top().getClass().getSimpleName());
    }
}
