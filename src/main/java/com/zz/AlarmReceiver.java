/*
 * Turns a received broadcast into a status-bar notification. Its title, text and ID come from the
 * intent's "title", "message" and "key" extras, and tapping it opens AppActivity and dismisses it.
 * Android O and later post through a high-importance channel; older releases use
 * NotificationCompat without a channel.
 */
package com.zz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.cocos2dx.javascript.AppActivity;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Channel ID and visible name registered on Android O and later; the ID must match the one
	 * passed to Notification.Builder.
	 */
	public static final String ChannelID = "channel_1";
	public static final String ChannelName = "channel_name_1";

	@Override
	public void onReceive(Context context, Intent intent) {
		notification(context, intent);
	}

	private void notification(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");
		// The key is the notification ID, so a broadcast that reuses a key replaces the earlier
		// notification; without the extra, the ID is 1.
		int id = intent.getIntExtra("key", 1);

		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent that each new
		// broadcast updates in place.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification must name a channel; creating an existing channel ID again is
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(ChannelID, ChannelName, NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			Notification notification = new Notification.Builder(context, ChannelID)
					.setContentTitle(title)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentIntent(pi)
					.setSmallIcon(android.R.drawable.stat_notify_more)
					.setAutoCancel(true)
					.build();
			notificationManager.notify(id, notification);
		} else {
			Notification notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(message)
					.setDefaults(Notification.DEFAULT_SOUND).setContentIntent(pi)
					.setSmallIcon(android.R.drawable.stat_notify_more).setAutoCancel(true).build();
			notificationManager.notify(id, notification);
		}
	}

}
