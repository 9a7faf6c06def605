/*
 * Stores the bind-phone number without spaces and drops a pending verification code when the
 * number changes. It enables the get-code button only for a plausible number, then refreshes the
 * submit button.
 */
package com.fentenix.openid.channel.ui;

import android.widget.Toast;

import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;
import com.fentenix.openid.channel.util.ResourceUtil;

final class BindPhoneTextWatcher implements TextChangeListener
{
    BindPhoneTextWatcher(BindPhoneActivity bindPhoneActivity)
    {
        activity = bindPhoneActivity;
    }

    @Override
    public final void onTextChanged()
    {
        activity.phone = activity.phoneEdit.getText().toString().trim().replaceAll(" ", "");
        // phone number changed after a code was requested: reset the code state
        if(!activity.getCodeButton.getText().equals(ResourceUtil.getString(activity, "ipay_openid_get_verifycode")) && activity.hasSentCode)
        {
            Toast.makeText(activity, ResourceUtil.getString(activity, "ipay_openid_bind_phone_changed"), Toast.LENGTH_SHORT).show();
            BindPhoneActivity.resetVerifyCodeButton(activity);
            if(activity.countDownTimer != null)
                activity.countDownTimer.stop();
            // Emptying the code field and disabling submit drops any code typed for the old
            // number.
            activity.verifyCodeEdit.setText("");
            activity.submitButton.setEnabled(false);
        }
        // Plausible means exactly 11 characters not starting with 0: "13800000000" enables the
        // button, while "01380000000" or a 10-character entry disables it.
        if(activity.phone.length() == 11 && activity.phone.charAt(0) != '0')
            activity.getCodeButton.setEnabled(true);
        else
            activity.getCodeButton.setEnabled(false);
        activity.updateSubmitButton();
    }

    final BindPhoneActivity activity;
}
