/*
 * Stores the bind-phone verification code with all spaces removed. It sets the code input view's
 * state to 0 when the code is empty and to 1 otherwise, then asks the activity to re-evaluate the
 * submit button.
 */
package com.fentenix.openid.channel.ui;

import android.text.TextUtils;

import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;

final class BindPhoneCodeWatcher implements TextChangeListener
{
    BindPhoneCodeWatcher(BindPhoneActivity bindPhoneActivity)
    {
        activity = bindPhoneActivity;
    }

    @Override
    public final void onTextChanged()
    {
        activity.verifyCode = activity.verifyCodeEdit.getText().toString().trim().replaceAll(" ", "");
        if(TextUtils.isEmpty(activity.verifyCode))
            activity.codeInputView.setState(0);
        else
            activity.codeInputView.setState(1);
        activity.updateSubmitButton();
    }

    final BindPhoneActivity activity;
}
