/*
 * Posts a notification with the given message that opens MainMenuActivity when tapped. It always
 * uses the same notification id, so each call replaces the previous notification rather than
 * adding another.
 */
package com.solrovia.playfi.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.pr5utility.R;

public class LaunchNotifier {
	public static void showNotification(Context context, String message) {
		Intent intent = new Intent(context, MainMenuActivity.class);
		// ACTION_MAIN plus CATEGORY_LAUNCHER makes the tap start the main menu the same way the
		// launcher icon does.
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		// BigTextStyle lets long messages expand, auto-cancel clears the notification on tap,
		// local-only keeps it on this device, and only-alert-once stops an update to the same id
		// from alerting again.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.header_icon)
				.setContentTitle(context.getString(R.string.App_Name))
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setAutoCancel(true).setLocalOnly(true).setOnlyAlertOnce(true)
				.setContentIntent(pendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(208901,
				mBuilder.build());
	}
}
