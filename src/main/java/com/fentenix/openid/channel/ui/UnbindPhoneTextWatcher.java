/*
 * Stores the unbind verification code without spaces and enables confirm only when the code is
 * exactly six characters long and a code was sent.
 */
package com.fentenix.openid.channel.ui;

import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;

final class UnbindPhoneTextWatcher implements TextChangeListener
{
    UnbindPhoneTextWatcher(UnbindPhoneActivity unbindPhoneActivity)
    {
        activity = unbindPhoneActivity;
    }

    @Override
    public final void onTextChanged()
    {
        activity.verifyCode = activity.verifyCodeEdit.getText().toString().trim().replace(" ", "");
        // Spaces are removed first, so "12 34 56" counts as six characters.
        if (activity.verifyCode.length() == 6 && activity.hasSentCode)
        {
            activity.confirmButton.setEnabled(true);
        } else
        {
            activity.confirmButton.setEnabled(false);
        }
    }

    final UnbindPhoneActivity activity;
}
