package com.fentenix.openid.channel.ui;

import android.app.Activity;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.OpenIdManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityStack
{
	/**
	 * Holds every activity passed to addActivity, in the order they were added.
	 */
	private ArrayList activities = new ArrayList();
	private ArrayList extraActivities = new ArrayList();
	private static ActivityStack instance;
	
	public static ActivityStack getInstance()
	{
		if(instance == null)
			instance = new ActivityStack();
		return instance;
	}
	
	public final void addActivity(Activity activity)
	{
		activities.add(activity);
	}
	
	public final void finishAll()
	{
		// Finishes each tracked activity, skipping null entries.
		for(Iterator iterator = activities.iterator(); iterator.hasNext();)
		{
			Activity activity = (Activity)iterator.next();
			if(activity != null)
				activity.finish();
		}

		// Once the activities are finished, the float button is shown again if OpenIdManager
		// reports it as shown.
		IpayOpenidApi.getInstance().isShowFloatBtn(OpenIdManager.getInstance().isFloatShown());
	}
	
	/**
	 * Removes the entry of this instance.
	 */
	public final void removeActivity(Activity activity)
	{
		if(activity == null)
			return;
		Activity activity1;
		for(Iterator iterator = activities.iterator(); iterator.hasNext();)
		{
			activity1 = (Activity)iterator.next();
			if(activity1 == activity)
			{
				activities.remove(activity1);
				// Leaving the loop right after the remove avoids a ConcurrentModificationException
				// from the iterator.
				break;
			}
		}

	}
}
