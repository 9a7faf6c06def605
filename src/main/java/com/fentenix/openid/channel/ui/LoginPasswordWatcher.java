/*
 * Stores the typed password without spaces and refreshes the login button before the
 * saved-password check.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;

final class LoginPasswordWatcher implements TextChangeListener
{
    LoginPasswordWatcher(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public final void onTextChanged()
    {
        activity.password = activity.passwordEdit.getText().toString().trim().replace(" ", "");
        LoginActivity.updateLoginButton(activity);
        // A value of 16 or more characters keeps the saved state; deleting one character from a
        // 16-character value clears it.
        if(activity.usingSavedPassword && activity.password.length() < 16)
            LoginActivity.clearSavedPassword(activity);
    }

    final LoginActivity activity;
}
