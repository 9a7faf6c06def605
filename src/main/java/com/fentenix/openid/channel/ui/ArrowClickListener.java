/*
 * Toggles the login screen's account drop-down from the arrow view, using that view's Boolean tag
 * as the open flag.
 */
package com.fentenix.openid.channel.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.fentenix.openid.channel.util.ResourceUtil;

final class ArrowClickListener
    implements android.view.View.OnClickListener
{
    ArrowClickListener(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view)
    {
        // The tag must already hold a Boolean because a null tag cannot be unboxed; TRUE means the
        // list is showing, so this click closes it.
        if((Boolean) activity.arrowView.getTag())
            activity.dismissAccountList();
        else
        {
            activity.arrowView.setTag(Boolean.TRUE);
            Drawable drawable = ResourceUtil.getDrawable(activity, "ipay_openid_arrow_up");
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activity.arrowView.setCompoundDrawables(drawable, null, null, null);
            // The popup is built on the first open and reused after that.
            if(activity.accountListPopup == null)
                LoginActivity.createAccountListPopup(activity);
            activity.accountListPopup.showAsDropDown(activity.accountLayout);
            activity.accountEdit.clearFocus();
        }
    }

    final LoginActivity activity;
}
