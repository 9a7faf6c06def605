package com.fentenix.openid.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.PrefsStore;
import com.fentenix.openid.channel.util.ResourceUtil;
import com.fentenix.openid.stats.model.AppInfo;
import com.fentenix.openid.stats.model.StatEvent;
import com.fentenix.openid.stats.model.StatListener;
import com.fentenix.openid.stats.report.StatReporter;
import com.sun.net.httpserver.HttpServer;
import com.zz.AppTestBase;
import com.zz.JavaBridge;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PayConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginSdkTest extends AppTestBase {


    private JSONObject loginJson(String script) throws Exception {
        // Strips the LOGGED_IN prefix and the trailing three characters, which are the closing
        // quote, parenthesis and semicolon, leaving the third argument; that argument is Base64 of
        // UTF-8 JSON.
        String payload = script.substring(LOGGED_IN.length(), script.length() - 3);
        return new JSONObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
    }

    private boolean eventCached(String id) {
        // Each cached event is an array whose first element is the event id, so this checks for an
        // event with that id.
        return EventReporter.events.stream().anyMatch(e -> id.equals(e[0]));
    }

    /**
     * initOpenId runs in AppActivity.onCreate during startApp. It must keep the app id and the
     * application context, not the activity, and cache event 100001. Its active-user report must
     * end with a "report failed" log, as no address answers it in this setup.
     */
    @Test
    public void initOpenIdKeepsTheAppAndReportsTheActiveUser() throws Exception {
        assertEquals(PayConfig.appid, OpenIdManager.appId);
        assertEquals(app.getApplicationContext(), OpenIdManager.getInstance().getContext());
        assertTrue(eventCached("100001"));
        assertTrue(host.waitFor(() -> ShadowLog.getLogsForTag("StatReporter").stream()
                .anyMatch(l -> l.msg.startsWith("report failed"))));
    }

    /**
     * A loopback HTTP server answers 500 on /first and 200 on /second. The report must reach the
     * listener's onSuccess with the second address, after exactly two requests, and the second
     * body must carry the event's AppID.
     */
    @Test
    public void statReporterFallsBackToTheSecondUrl() throws Exception {
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build both
        // addresses.
        HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/second") ? 200 : 500, -1);
            exchange.close();
        });
        receiver.start();
        List<String> outcome = new ArrayList<>();
        String base = "http://localhost:" + receiver.getAddress().getPort();
        StatReporter.report(app, new StatEvent("1", "2", "999", "app7", "phone", 10000),
                new AppInfo("Game", "com.zz", "1.0", "0", ""), new StatListener() {
                    @Override
                    public void onSuccess(String url) {
                        outcome.add(url);
                    }
                }, base + "/first", base + "/second");
        // The report runs on its own thread, so the test polls until onSuccess has recorded an
        // address.
        assertTrue(host.waitFor(() -> !outcome.isEmpty()));
        receiver.stop(0);
        assertEquals(base + "/second", outcome.get(0));
        assertEquals(2, received.size());
        assertTrue(received.get(1).startsWith("/second {") && received.get(1).contains("\"AppID\":\"app7\""));
    }

    /**
     * initFloatBtn has already attached the button in onCreate. isShowFloatBtn toggles its
     * visibility, and with no user logged in a click on its label opens the login screen, not the
     * settings center.
     */
    @Test
    public void floatButtonShowsHidesAndOpensLoginWhenNobodyIsLoggedIn() throws Exception {
        View button = OpenIdManager.getInstance().getFloatButton();
        assertTrue(button.isAttachedToWindow());
        IpayOpenidApi.getInstance().isShowFloatBtn(false);
        assertEquals(View.GONE, button.getVisibility());
        IpayOpenidApi.getInstance().isShowFloatBtn(true);
        host.click("Account");
        assertTrue(host.top() instanceof LoginActivity);
    }

    /**
     * With no saved user, sdkLogin shows the login screen. A wrong password gives a toast and
     * keeps the screen. The right one, name plus "pw", sends onSdkLogin with JSON whose loginName
     * and userID match the current user, and returns to the game.
     */
    @Test
    public void passwordLoginOnTheLoginScreenGivesOnSdkLogin() throws Exception {
        String name = account("13800138000", 0);
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        assertTrue("no saved user: the login screen", host.top() instanceof LoginActivity);
        host.type("ipay_openid_account", name);
        host.type("ipay_openid_password", "wrong");
        host.click("Log in");
        assertTrue(host.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(host.top() instanceof LoginActivity);
        host.type("ipay_openid_password", name + "pw");
        host.click("Log in");
        JSONObject json = loginJson(waitForScript(LOGGED_IN));
        assertEquals(name, json.getString("loginName"));
        assertEquals(OpenIdManager.getInstance().getCurrentUser().getUserId(), json.getLong("userID"));
        assertTrue(host.top() instanceof AppActivity);
    }

    /**
     * loggedIn leaves a saved credential, so a second sdkLogin logs in without any screen. The
     * scripts are cleared first so that waitForScript can only match the new login line.
     */
    @Test
    public void savedCredentialLogsInByItself() throws Exception {
        String name = loggedIn("13800138001");
        scripts.clear();
        JavaBridge.doCall("sdkLogin", "", "");
        assertEquals(name, loginJson(waitForScript(LOGGED_IN)).getString("loginName"));
        assertTrue(host.top() instanceof AppActivity);
    }

    /**
     * A saved last_user entry with a credential the server refuses. sdkLogin first stays on the
     * game screen while it tries that credential, then the login screen opens once the attempt
     * fails.
     */
    @Test
    public void refusedSavedCredentialOpensTheLoginScreen() throws Exception {
        String name = account("13800138002", 0);
        new PrefsStore(app).putString("last_user", "{\"LoginName\":\"" + name + "\",\"UserID\":1,\"Credential\":\"stale\"}");
        JavaBridge.doCall("sdkLogin", "", "");
        assertTrue(host.top() instanceof AppActivity);
        waitForTop(LoginActivity.class);
    }

    /**
     * After logout, picking the account from the arrow's list fills in its saved credential.
     * Typing one extra character gives 33 characters, so the filled value was 32 long, and the
     * field keeps it. Replacing the field with a single character empties it instead. Picking the
     * account again and logging in must work and leave one list entry for that user.
     */
    @Test
    public void savedAccountFromTheListFillsItsCredential() throws Exception {
        String name = loggedIn("13800138003");
        JavaBridge.doCall("sdkLogout", "", "");
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        host.click("ipay_openid_arrow");
        host.click(name);
        TextView password = host.find("ipay_openid_password");
        host.type("ipay_openid_password", password.getText() + "x");
        assertEquals("a longer edit keeps it", 33, password.getText().length());
        host.type("ipay_openid_password", "x");
        assertEquals("a short edit drops it", "", password.getText().toString());
        host.click("ipay_openid_arrow");
        host.click(name);
        scripts.clear();
        host.click("Log in");
        assertEquals(name, loginJson(waitForScript(LOGGED_IN)).getString("loginName"));
        assertEquals("one entry a user", 1, OpenIdManager.getInstance().getUserList().size());
    }

    /**
     * Without forceLogin, back closes the login screen and sends onSdkLogin with "0" and "Login
     * cancelled". With forceLogin true, back leaves the login screen on top.
     */
    @Test
    public void backClosesTheLoginScreenUnlessLoginIsForced() throws Exception {
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        host.back();
        assertTrue(host.top() instanceof AppActivity);
        waitForScript(script("onSdkLogin", "0", "Login cancelled"));
        IpayOpenidApi.getInstance().loginOpenId(app, true, (code, json) -> { });
        host.settle();
        host.back();
        assertTrue(host.top() instanceof LoginActivity);
    }

    /**
     * The service link asks for a DIAL activity, which host records as action and data in
     * otherActivities; the forgot-password link opens FindPasswordActivity.
     */
    @Test
    public void loginScreenLinksDialServiceAndOpenFindPassword() throws Exception {
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        host.click("ipay_openid_service");
        assertEquals("android.intent.action.DIAL tel:400-800-1234", host.otherActivities.get(0));
        host.click("Forgot password?");
        assertEquals("FindPasswordActivity", host.top().getClass().getSimpleName());
    }

    /**
     * For a user with a bound phone, the settings center shows the account name and offers unbind
     * while hiding bind. Log out sends onSdkLogout with empty arguments and returns to the game.
     */
    @Test
    public void settingCenterShowsTheAccountAndLogsOut() throws Exception {
        String name = loggedIn("13800138004");
        host.click("Account");
        assertTrue(host.top() instanceof SettingCenterActivity);
        assertEquals(name, ((TextView) host.find("ipay_openid_account_name")).getText().toString());
        assertTrue(host.find("Unbind phone").isShown());
        assertEquals(View.GONE, host.top().findViewById(ResourceUtil.getViewId(app, "ipay_openid_bind_phone")).getVisibility());
        host.click("Log out");
        waitForScript(script("onSdkLogout", "", ""));
        assertTrue(host.top() instanceof AppActivity);
    }

    /**
     * settingCenterOpenId opens the settings center directly for a logged-in user and caches event
     * 100003.
     */
    @Test
    public void settingCenterOpenIdOpensItAndCachesTheEvent() throws Exception {
        loggedIn("13800138005");
        IpayOpenidApi.getInstance().settingCenterOpenId(app, (code, json) -> { });
        host.settle();
        assertTrue(host.top() instanceof SettingCenterActivity);
        assertTrue(eventCached("100003"));
    }

    /**
     * sdkLogout while the settings center is open closes it, clears the current user and the saved
     * last_user entry, so the next sdkLogin needs the login screen.
     */
    @Test
    public void exitOpenIdFinishesSdkScreensAndForgetsTheUser() throws Exception {
        loggedIn("13800138006");
        host.click("Account");
        JavaBridge.doCall("sdkLogout", "", "");
        waitForScript(script("onSdkLogout", "", ""));
        assertTrue(host.top() instanceof AppActivity);
        assertNull(OpenIdManager.getInstance().getCurrentUser());
        assertFalse(new PrefsStore(app).contains("last_user"));
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);
    }

    /**
     * Logging in as first, second and then first again leaves two entries, with first at index 0:
     * a repeated user moves to the front instead of being added twice.
     */
    @Test
    public void addUserPutsTheNewestFirstAndDropsTheOlderEntry() throws Exception {
        String first = account("13800138007", 0);
        String second = account("13800138008", 0);
        for (String name : new String[]{first, second, first}) {
            JavaBridge.doCall("sdkLogout", "", "");
            loginOnScreen(name, name + "pw");
            assertTrue(host.waitFor(() -> host.top() instanceof AppActivity));
        }
        List<?> users = OpenIdManager.getInstance().getUserList();
        assertEquals(2, users.size());
        assertEquals(first, ((UserAccount) users.get(0)).getLoginName());
    }

    /**
     * A null callback makes both calls do nothing, so the game screen stays on top.
     */
    @Test
    public void callsWithoutACallbackAreRefused() {
        IpayOpenidApi.getInstance().loginOpenId(app, false, null);
        IpayOpenidApi.getInstance().settingCenterOpenId(app, null);
        host.settle();
        assertTrue(host.top() instanceof AppActivity);
    }
}
