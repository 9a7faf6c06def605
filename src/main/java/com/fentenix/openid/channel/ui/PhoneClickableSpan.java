/*
 * A clickable span in login-screen text that opens the dialer with a given number. It is drawn as
 * underlined text in the activity's normal text-button colour.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentenix.openid.channel.util.ResourceUtil;

final class PhoneClickableSpan extends ClickableSpan
{
    PhoneClickableSpan(LoginActivity loginActivity, String phoneNumber)
    {
        activity = loginActivity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            // ACTION_DIAL only fills in the number, so the user still places the call. Failures
            // such as having no dialer app are caught and printed instead of crashing the click.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            activity.startActivity(intent);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint)
    {
        super.updateDrawState(textPaint);
        textPaint.setColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "ipay_openid_textbtn_normal_color")));
        textPaint.setUnderlineText(true);
    }

    final LoginActivity activity;
    final String phoneNumber;
}
