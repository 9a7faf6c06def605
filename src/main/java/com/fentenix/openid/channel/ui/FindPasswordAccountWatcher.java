/*
 * Stores the find-password account without spaces. When the account changes after a code was sent,
 * it also clears the pending code, the hint and the code field. The get-code button is enabled
 * only for accounts of at least four characters. Toasts and strings use the context held by
 * OpenIdManager, not the activity.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.widget.Toast;

import com.fentenix.openid.channel.OpenIdManager;
import com.fentenix.openid.channel.util.EditTextWatcher.TextChangeListener;
import com.fentenix.openid.channel.util.ResourceUtil;

final class FindPasswordAccountWatcher implements TextChangeListener
{
    FindPasswordAccountWatcher(FindPasswordActivity findPasswordActivity)
    {
        activity = findPasswordActivity;
    }

    @Override
    public final void onTextChanged()
    {
        Context context = OpenIdManager.getInstance().getContext();
        activity.account = activity.accountEdit.getText().toString().trim().replace(" ", "");
        // account changed after a code was requested: reset the code state
        if(!activity.getCodeButton.getText().equals(ResourceUtil.getString(context, "ipay_openid_get_verifycode")) && activity.hasSentCode)
        {
            Toast.makeText(context, ResourceUtil.getString(context, "ipay_openid_account_changed_hint"), Toast.LENGTH_SHORT).show();
            FindPasswordActivity.resetVerifyCodeButton(activity);
            if(activity.countDownTimer != null)
                activity.countDownTimer.stop();
            activity.hintView.setText("");
            activity.verifyCodeEdit.setText("");
            activity.nextButton.setEnabled(false);
        }
        // Four characters is the minimum: "abc" leaves the button disabled, while "abcd" enables
        // it.
        if(activity.account.length() >= 4)
        {
            activity.getCodeButton.setEnabled(true);
            return;
        }
        activity.getCodeButton.setEnabled(false);
    }

    final FindPasswordActivity activity;
}
