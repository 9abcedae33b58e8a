/*
 * Builds and posts a status-bar notification whose tap launches the given intent, and reads or
 * writes the sound and vibration switches that the notification honours. Both switches live in a
 * private SharedPreferences file named after the app package, and each reads as on until it has
 * been written. Only the sound switch has a setter here.
 */
package se.ixdazo.sportbladet.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class Notifier {

	public static void notify(Context ctx,
			Intent notificationIntent,
			int notificationRef,
			CharSequence originalNotificationMessage,
			CharSequence expandedNotificationTitle,
			CharSequence expandedNotificationText,
			Uri notificationSoundUri,
			int notificationIcon) {

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification ref doubles as the PendingIntent request code. With
		// FLAG_UPDATE_CURRENT, a later call using the same ref updates the extras of the existing
		// pending intent instead of creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationRef, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri uri;
		if (notificationSoundUri != null) {
			uri = notificationSoundUri;
		} else {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		long when = System.currentTimeMillis();
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx);
		notificationBuilder.setSmallIcon(notificationIcon);
		notificationBuilder.setTicker(originalNotificationMessage);
		notificationBuilder.setWhen(when);
		// The sound URI is always resolved but is attached only when the sound switch is on;
		// passing null leaves the notification silent.
		notificationBuilder.setSound(notificationSoundState(ctx) ? uri : null);
		notificationBuilder.setDefaults(notificationVibrateState(ctx) == true ? Notification.DEFAULT_VIBRATE : 0);
		notificationBuilder.setContentTitle(expandedNotificationTitle);
		notificationBuilder.setContentText(expandedNotificationText);
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setAutoCancel(true);

		// Posting with an id that is already shown replaces that notification.
		notificationManager.notify(notificationRef, notificationBuilder.build());
	}

	public static boolean notificationVibrateState(Context ctx) {
		return getPrefs(ctx).getBoolean("notification.vibrate", true);
	}

	public static boolean notificationSoundState(Context ctx) {
		return getPrefs(ctx).getBoolean("notification.sound", true);
	}

	public static void setNotificationSound(Context ctx, boolean state) {
		getPrefs(ctx).edit().putBoolean("notification.sound", state).commit();
	}

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
	}
}
