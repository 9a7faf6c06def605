/*
 * Keeps one lazily created, shared list of activities so a whole flow can be closed at once.
 * Screens register with addActivity and unregister with removeActivity. finishAll finishes every
 * tracked non-null activity and then passes OpenIdManager's isFloatShown value to
 * IpayOpenidApi.isShowFloatBtn.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.OpenIdManager;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityStack
{
	private ArrayList<Activity> activities = new ArrayList<Activity>();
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
		// Finished activities stay in the list; only removeActivity takes entries out.
		for(Iterator<Activity> iterator = activities.iterator(); iterator.hasNext();)
		{
			Activity activity = iterator.next();
			if(activity != null)
				activity.finish();
		}

		IpayOpenidApi.getInstance().isShowFloatBtn(OpenIdManager.getInstance().isFloatShown());
	}
	
	/**
	 * Removes the entry of this instance.
	 */
	public final void removeActivity(Activity activity)
	{
		if(activity == null)
			return;
		Activity tracked;
		for(Iterator<Activity> iterator = activities.iterator(); iterator.hasNext();)
		{
			tracked = iterator.next();
			// Matches by identity and stops at the first hit, so an activity added twice still
			// leaves one entry.
			if(tracked == activity)
			{
				activities.remove(tracked);
				break;
			}
		}

	}
}
