/*
 * Decides whether the find-password Next button is enabled. It reads both fields afresh with
 * spaces removed rather than using the stored account.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;

final class FindPasswordPhoneWatcher implements TextChangeListener
{
    FindPasswordPhoneWatcher(FindPasswordActivity findPasswordActivity)
    {
        activity = findPasswordActivity;
    }

    @Override
    public final void onTextChanged()
    {
        int accountLength = activity.accountEdit.getText().toString().trim().replace(" ", "").length();
        int codeLength = activity.verifyCodeEdit.getText().toString().trim().replace(" ", "").length();
        // All three conditions must hold: account "user1" with code "123456" after a send enables
        // it, while a five-digit code keeps it disabled.
        if(accountLength >= 4 && codeLength == 6 && activity.hasSentCode)
        {
            activity.nextButton.setEnabled(true);
        } else
        {
            activity.nextButton.setEnabled(false);
        }
    }

    final FindPasswordActivity activity;
}
