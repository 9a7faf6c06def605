package com.fentenix.openid.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.util.PrefsStore;
import com.zz.AppTestBase;
import com.zz.JavaBridge;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTestBase {


    private <T extends BaseActivity> T loginTo(String name, Class<T> screen) throws Exception {
        // Uses the base class's password rule, then waits for the screen the server's answer leads
        // to: BindPhoneActivity for an account without a phone, NameAuthActivity for real-name
        // mode 1.
        loginOnScreen(name, name + "pw");
        waitForTop(screen);
        return screen.cast(host.top());
    }

    /** Clicks get code and types the code that the phone got. */
    private void typeSentCode(BaseActivity screen, String phone) throws Exception {
        host.click("Get code");
        // Sending is asynchronous, so the code is typed only after the screen reports it has been
        // sent.
        assertTrue(host.waitFor(() -> screen.hasSentCode));
        host.type("ipay_openid_code", server.codeFor(phone));
    }

    private void waitForToast(String text) throws Exception {
        // The text doubles as the failure message, so a timeout names the toast that never came.
        assertTrue(text, host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * After a code is sent, the button shows "60s" from the countdown's first tick and Submit is
     * enabled. Submitting binds the phone to the current user and completes the login.
     */
    @Test
    public void bindPhoneBindsItAndCompletesTheLogin() throws Exception {
        BindPhoneActivity screen = loginTo(account(null, 0), BindPhoneActivity.class);
        host.type("ipay_openid_phone", "13900139000");
        typeSentCode(screen, "13900139000");
        assertEquals("60s", screen.getCodeButton.getText().toString());
        assertTrue(screen.submitButton.isEnabled());
        host.click("Submit");
        waitForScript(LOGGED_IN);
        assertEquals("13900139000", OpenIdManager.getInstance().getCurrentUser().getPhone());
    }

    /**
     * Skip stores an entry keyed by the account name. The next login of that account then ends at
     * the game screen without the bind screen.
     */
    @Test
    public void skipIsRememberedForTheAccount() throws Exception {
        String name = account(null, 0);
        loginTo(name, BindPhoneActivity.class);
        host.click("Skip");
        waitForScript(LOGGED_IN);
        assertTrue(new PrefsStore(app).contains(name));
        JavaBridge.doCall("sdkLogout", "", "");
        scripts.clear();
        loginOnScreen(name, name + "pw");
        waitForScript(LOGGED_IN);
        assertTrue(host.top() instanceof AppActivity);
    }

    /**
     * A phone starting with 0 or of ten digits keeps "Get code" disabled. The code input changes
     * from state 0 to 1 once a code is typed. The wrong code is 222222 when the real one is 111111
     * and 111111 otherwise, so it never matches. Changing the phone after a send resets the code,
     * the button and the sent flag.
     */
    @Test
    public void bindPhoneChecksThePhoneAndTheCode() throws Exception {
        BindPhoneActivity screen = loginTo(account(null, 0), BindPhoneActivity.class);
        host.type("ipay_openid_phone", "03900139000");
        assertFalse("a leading 0", screen.getCodeButton.isEnabled());
        host.type("ipay_openid_phone", "1390013900");
        assertFalse("ten digits", screen.getCodeButton.isEnabled());
        host.type("ipay_openid_phone", "13900139001");
        assertEquals(0, screen.codeInputView.getState());
        typeSentCode(screen, "13900139001");
        assertEquals(1, screen.codeInputView.getState());
        host.type("ipay_openid_code", server.codeFor("13900139001").equals("111111") ? "222222" : "111111");
        host.click("Submit");
        waitForToast("Wrong verification code");
        assertTrue(host.top() == screen);
        host.type("ipay_openid_phone", "13900139002");
        assertEquals("The phone number changed: get a new code", ShadowToast.getTextOfLatestToast());
        assertEquals("Get code", screen.getCodeButton.getText().toString());
        assertEquals("", screen.verifyCodeEdit.getText().toString());
        assertFalse(screen.hasSentCode || screen.submitButton.isEnabled());
    }

    /**
     * For a real-name mode 1 account, submitting name, ID number, phone and code completes the
     * login and sets the user's real-name status to 1.
     */
    @Test
    public void realNameIsVerifiedAndCompletesTheLogin() throws Exception {
        NameAuthActivity screen = loginTo(account("13700137000", 1), NameAuthActivity.class);
        host.type("ipay_openid_auth_name", "Li Lei");
        host.type("ipay_openid_auth_idcard", "110101199001011234");
        host.type("ipay_openid_auth_phone", "13700137000");
        typeSentCode(screen, "13700137000");
        host.click("Submit");
        waitForScript(LOGGED_IN);
        assertEquals(1, OpenIdManager.getInstance().getCurrentUser().getRealNameStatus());
    }

    /**
     * Password reset: an account name under four characters keeps "Get code" disabled. The code
     * goes to the account's phone, shown masked in the hint. Next moves to the password step, and
     * the new password then logs in from the login screen.
     */
    @Test
    public void forgottenPasswordIsResetAndThenLogsIn() throws Exception {
        String name = account("13600136000", 0);
        JavaBridge.doCall("sdkLogin", "", "");
        host.settle();
        host.click("Forgot password?");
        FindPasswordActivity screen = (FindPasswordActivity) host.top();
        host.type("ipay_openid_account", "abc");
        assertFalse("under four characters", screen.getCodeButton.isEnabled());
        host.type("ipay_openid_account", name);
        typeSentCode(screen, "13600136000");
        assertEquals("The code was sent to 136****6000", screen.hintView.getText().toString());
        assertTrue(screen.nextButton.isEnabled());
        host.click("Next");
        assertTrue(host.waitFor(() -> screen.view("ipay_openid_step_password").isShown()));
        host.type("ipay_openid_new_password", "newpass");
        host.click("Reset password");
        waitForTop(LoginActivity.class);
        host.type("ipay_openid_account", name);
        host.type("ipay_openid_password", "newpass");
        host.click("Log in");
        waitForScript(LOGGED_IN);
    }

    /**
     * From the settings center, unbind stays disabled until a code is typed. Confirming removes
     * the user's phone and returns to the settings center, which then offers "Bind phone".
     */
    @Test
    public void unbindPhoneRemovesItWithItsCode() throws Exception {
        String name = loggedIn("13500135000");
        host.click("Account");
        host.click("Unbind phone");
        UnbindPhoneActivity screen = (UnbindPhoneActivity) host.top();
        assertFalse(screen.confirmButton.isEnabled());
        typeSentCode(screen, "13500135000");
        host.click("Confirm");
        waitForTop(SettingCenterActivity.class);
        assertNull(OpenIdManager.getInstance().getCurrentUser().getPhone());
        assertTrue(host.find("Bind phone").isShown());
    }
}
