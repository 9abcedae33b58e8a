/*
 * Receives callbacks from the GCM client library, logs each one and forwards it to
 * GcmMessageObserver so that any registered Handler sees it. onMessage stamps the intent with a
 * receive date, parses it into NotificationData and acts only when supportNotifications() is true.
 * A message with a tipsa id reaches the subclass's displayTipsaNotification, and only while the
 * app is flagged inactive; any other message becomes a regular notification through Notifier.
 * Subclasses pass the sender id to the constructor and supply icons, the activity to open and the
 * tipsa display.
 */
package se.ixdazo.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Date;

import se.ixdazo.android.util.Logger;

public abstract class GcmBaseIntentService extends GCMBaseIntentService {
	private static final Logger log = Logger.getLogger(GcmBaseIntentService.class);

	protected GcmBaseIntentService(String senderGcmProjectApiId) {
		super(senderGcmProjectApiId);
	}

	/**
	 * @return a resource id to a large icon to use in the push notification.
	 */
	protected int getNotificationLargeIconId() {
		// Subclasses that don't override this pass -1 straight through to
		// Notifier.sendNotification as the large icon id.
		return -1;
	}

	@Override
	protected void onRegistered(final Context context, final String regId) {
		log.info("Device registered: regId = %s", regId);
		GcmMessageObserver.onRegistered(regId);
	}

	@Override
	protected void onUnregistered(final Context context, final String regId) {
		log.info("Device unregistered: regId = %s", regId);
		GcmMessageObserver.onUnregistered(regId);
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		log.debug("intent received: %s", intent);
		// This must run before parsing, because getNewsFlashFromIntentOrNull reads the date back
		// from this same extra. Without it the date is null, the constructor's null check throws
		// and the message is dropped as unreadable.
		intent.putExtra(GcmConsts.RESPONSE_KEY_RECEIVED_DATE, new Date());
		final NotificationData newsFlash = NotificationData.getNewsFlashFromIntentOrNull(intent);
		if (newsFlash == null) {
			log.debug("Could not read a news flash from intent = %s", intent);
		} else {
			// The default returns false, so unless a subclass overrides it, every parsed message
			// is dropped here and observers are never told about it.
			if (supportNotifications()) {
				GcmMessageObserver.onMessage(intent);
				// A tipsa id is present only when the extra parsed to a value of 0 or more; a
				// missing or non-numeric extra gives -1 and takes the regular notification path.
				if (newsFlash.hasTipsaId()) {
					// The flag comes from shared preferences and counts as inactive if it was
					// never saved, so a tipsa notification shows until the app first marks itself
					// active.
					if (GcmMessageObserver.isTipsaAppInactive(getApplicationContext())) {
						displayTipsaNotification(newsFlash.getTipsaId());
					} else {
						log.debug("Not sending push notification when app is active");
					}
				} else {
					sendNotification(newsFlash);
				}
			} else {
				log.debug("Does not support news ticker, but received news flash = %s", newsFlash);
			}
		}
	}

	protected abstract void displayTipsaNotification(long tipsaId);

	@Override
	protected void onDeletedMessages(final Context context, final int total) {
		log.info("Received deleted messages notification: total = %d", total);
		GcmMessageObserver.onDeletedMessages(total);
	}

	@Override
	public void onError(final Context context, final String errorId) {
		log.error("Received error: %s", errorId);
		GcmMessageObserver.onError(errorId);
	}

	@Override
	protected boolean onRecoverableError(final Context context, final String errorId) {
		log.warn("Received recoverable error: %s", errorId);
		GcmMessageObserver.onRecoverableError(errorId);
		// Observers are told first, and then the library base class still decides whether the
		// operation is retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Looks up the app's display label on every call and returns "(unknown)" if the package lookup
	 * fails.
	 */
	private String getApplicationName() {
		final PackageManager packageManager = getApplicationContext().getPackageManager();
		String applicationName = "(unknown)";
		try {
			final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return applicationName;
	}

	protected boolean supportNotifications() {
		return false;
	}

	protected void sendNotification(final NotificationData newsFlash) {
		// The notification's fields come from the parsed flash; its URL is already normalized by
		// getUrl.
		Notifier.sendNotification(this, getNotificationIconId(), getNotificationLargeIconId(),
				getApplicationName(), newsFlash.getNewsDate(), newsFlash.getFullNewsFlashText(),
				newsFlash.getArticleId(), newsFlash.getTopicId(), newsFlash.getUrl(), getNotificationActivity());
	}

	protected abstract int getNotificationIconId();

	protected abstract int getTipsaIconId();

	/**
	 * The activity to start when a news flash notification is pushed up in the
	 * notification bar
	 * @return the class which should be activated when clicking on a news flash
	 */
	protected abstract Class<?> getNotificationActivity();
}
