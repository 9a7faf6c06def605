/*
 * Stores the typed login account without spaces and refreshes the login button through
 * LoginActivity.updateLoginButton.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;

final class LoginAccountWatcher implements TextChangeListener
{
    LoginAccountWatcher(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public final void onTextChanged()
    {
        activity.account = activity.accountEdit.getText().toString().trim().replace(" ", "");
        // Only typing in the focused field clears the password; text set while the field is
        // unfocused keeps it.
        if(activity.accountEdit.isFocused())
            activity.passwordEdit.setText("");
        LoginActivity.updateLoginButton(activity);
    }

    final LoginActivity activity;
}
