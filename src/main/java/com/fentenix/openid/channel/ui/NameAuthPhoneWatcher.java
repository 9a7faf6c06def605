/*
 * Watches the phone field of a name-verification item and does nothing unless that item's type is
 * "Phone". For phone items it stores the number without spaces and undoes a pending verification
 * code when the number changes after a send. It enables the get-code button only for an
 * 11-character number not starting with 0.
 */
package com.fentenix.openid.channel.ui;

import android.widget.Toast;

import com.fentenix.openid.channel.bean.AuthItem;
import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;
import com.fentenix.openid.channel.util.ResourceUtil;

final class NameAuthPhoneWatcher implements TextChangeListener
{
    NameAuthPhoneWatcher(NameAuthActivity nameAuthActivity, AuthItem authItem)
    {
        activity = nameAuthActivity;
        this.authItem = authItem;
    }

    @Override
    public final void onTextChanged()
    {
        if(authItem.getType().equals("Phone"))
        {
            activity.phone = activity.phoneEdit.getText().toString().trim().replaceAll(" ", "");
            if(!activity.getCodeButton.getText().equals(ResourceUtil.getString(activity, "ipay_openid_get_verifycode")) && activity.hasSentCode)
            {
                Toast.makeText(activity, ResourceUtil.getString(activity, "ipay_openid_bind_phone_changed"), Toast.LENGTH_SHORT).show();
                NameAuthActivity.resetVerifyCodeButton(activity);
                if(activity.countDownTimer != null)
                    activity.countDownTimer.stop();
                // Unlike the bind-phone screen, this reset empties the phone field itself rather
                // than a code field.
                activity.phoneEdit.setText("");
            }
            if(activity.phone.length() == 11 && activity.phone.charAt(0) != '0')
                activity.getCodeButton.setEnabled(true);
            else
                activity.getCodeButton.setEnabled(false);
        }
    }

    final NameAuthActivity activity;
    final AuthItem authItem;
}
