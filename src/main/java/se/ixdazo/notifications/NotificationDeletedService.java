package se.ixdazo.notifications;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started when the user dismisses a push notification. Forgets the grouped messages, so the next
 * push starts a new group.
 */
public class NotificationDeletedService extends IntentService {

	public NotificationDeletedService() {
		super("NotificationDeletedService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Notifier.clearNotifications(this);
	}
}
