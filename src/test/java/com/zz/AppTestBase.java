package com.zz;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import loginserver.LoginServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts the app as the launcher does, with the login server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The start of an onSdkLogin callback line, up to the opening quote of its third argument,
     * which holds the Base64 login JSON.
     */
    protected static final String LOGGED_IN = "zz.bridge.doCallback(\"onSdkLogin\", \"MQ==\", \"";
    /**
     * Static, so account names stay unique across all tests in one run: user1, user2 and so on.
     */
    private static int accounts = 0;
    protected final Host host = new Host();
    protected final List<String> scripts = new ArrayList<>();
    protected LoginServer server;
    protected AppActivity app;

    @Before
    public void startApp() throws Exception {
        server = LoginServer.start();
        app = host.start();
    }

    /** A new account on the login server; its password is its name followed by "pw". */
    protected String account(String phone, int realNameMode) {
        String name = "user" + (++accounts);
        server.addAccount(name, name + "pw", phone, realNameMode);
        return name;
    }

    /** A new account with that phone, logged in on the login screen. */
    protected String loggedIn(String phone) throws Exception {
        String name = account(phone, 0);
        loginOnScreen(name, name + "pw");
        waitForScript(LOGGED_IN);
        return name;
    }

    public static String script(String method, String content, String content2) {
        Base64.Encoder base64 = Base64.getEncoder();
        // Both contents are Base64 encoded as UTF-8, so script("onSdkLogout", "", "") gives a line
        // with two empty quoted arguments.
        return String.format("zz.bridge.doCallback(\"%s\", \"%s\", \"%s\");", method,
                base64.encodeToString(content.getBytes(StandardCharsets.UTF_8)),
                base64.encodeToString(content2.getBytes(StandardCharsets.UTF_8)));
    }

    /** Waits until the engine has been given a script line that starts so. */
    protected String waitForScript(String start) throws Exception {
        assertTrue(start, host.waitFor(() -> {
            // New lines are added to scripts on every poll, so lines seen before a match stay
            // available to later waits until a test clears them.
            scripts.addAll(host.newScripts());
            return scripts.stream().anyMatch(s -> s.startsWith(start));
        }));
        // Returns the earliest collected line with that start, which can be an older one unless
        // scripts was cleared.
        return scripts.stream().filter(s -> s.startsWith(start)).findFirst().get();
    }

    protected void waitForTop(Class<?> screen) throws Exception {
        assertTrue(screen.getSimpleName(), host.waitFor(() -> screen.isInstance(host.top())));
    }

    /** The script's sdkLogin, then the login screen's account and password. */
    protected void loginOnScreen(String name, String password) throws Exception {
        // Expects sdkLogin to show the login screen, so it fits only when no saved credential logs
        // in by itself.
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        host.type("ipay_openid_account", name);
        host.type("ipay_openid_password", password);
        host.click("Log in");
    }
}
