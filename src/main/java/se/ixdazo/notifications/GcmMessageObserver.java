/*
 * Static relay that fans GCM events out to Android Handlers as Messages, with what set to an ON_
 * constant and obj set to the event payload. It also keeps a persisted active flag that
 * GcmBaseIntentService checks before showing tipsa notifications. The listener list is created on
 * the first registration and set back to null once the last listener is removed, so dispatch works
 * on a local copy of the field.
 */
package se.ixdazo.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.ixdazo.android.util.Logger;

public class GcmMessageObserver {
	private static final Logger log = Logger.getLogger(GcmMessageObserver.class);

	public static final int ON_REGISTERED = 0;
	public static final int ON_UNREGISTERED = 1;
	public static final int ON_MESSAGE = 2;
	public static final int ON_DELETED_MESSAGES = 3;
	public static final int ON_RECOVERABLE_ERROR = 4;
	public static final int ON_ERROR = 5;

	/**
	 * Volatile so that every thread sees the newest list reference. The copy-on-write list lets
	 * sendMessageToListeners iterate while listeners are added or removed.
	 */
	private static volatile List<Handler> listeners;


	public static void tipsaEnabledAppIsInActive(final Context context) {
		log.debug("Setting app inactive");
		saveActiveState(context, false);
	}

	public static void tipsaEnabledAppIsActive(final Context context) {
		log.debug("Setting app active");
		saveActiveState(context, true);
	}

	public static boolean isTipsaAppInactive(final Context context) {
		// Defaults to false when never saved, so the app counts as inactive until
		// tipsaEnabledAppIsActive is called.
		boolean isActive = getPrefs(context).getBoolean("isActive", false);
		log.debug("isTipsaAppInactive is %s" , isActive);
		return !isActive;
	}

	private static void saveActiveState(final Context context, boolean active) {
		// commit writes synchronously, so a read made right after this call sees the new value.
		getPrefs(context).edit().putBoolean("isActive", active).commit();
	}

	private static SharedPreferences getPrefs(final Context context) {
		// Mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences("app_running_state", 0);
	}


	public static boolean registerListener(final Handler listener) {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<Handler>();
		}
		// Duplicates are not rejected, so a Handler registered twice gets every event twice. This
		// always returns true.
		return listeners.add(listener);
	}

	public static boolean unregisterListener(final Handler listener) {
		boolean removed = false;
		// Returns false for a null listener or when no list exists yet.
		if (listener != null && listeners != null) {
			removed = listeners.remove(listener);
			removeListenersListIfEmpty();
		}
		return removed;
	}

	private static void removeListenersListIfEmpty() {
		// Dropping the empty list makes later dispatch skip the loop entirely.
		if (listeners.size() == 0) {
			listeners = null;
		}
	}

	public static void onRegistered(final String regId) {
		sendMessageToListeners(ON_REGISTERED, regId);
	}

	public static void onUnregistered(final String regId) {
		sendMessageToListeners(ON_UNREGISTERED, regId);
	}

	public static void onError(final String errorId) {
		sendMessageToListeners(ON_ERROR, errorId);
	}

	public static void onMessage(final Intent intent) {
		sendMessageToListeners(ON_MESSAGE, intent);
	}

	public static void onDeletedMessages(final int total) {
		// total is boxed to Integer, and listeners cast it back from msg.obj.
		sendMessageToListeners(ON_DELETED_MESSAGES, total);
	}

	public static void onRecoverableError(final String errorId) {
		sendMessageToListeners(ON_RECOVERABLE_ERROR, errorId);
	}

	private static void sendMessageToListeners(final int what, final Object msgData) {
		// Reads the field once, because it can be set to null between the check and the loop.
		final List<Handler> current = listeners;
		if (current != null) {
			for (final Handler handlerRef : current) {
				// Each Message is obtained from its own Handler so that it targets that Handler.
				// sendMessage only queues it, so listeners run later on their own looper thread,
				// not on the GCM service thread.
				final Message msg = handlerRef.obtainMessage(what, msgData);
				handlerRef.sendMessage(msg);
			}
		}
	}
}
