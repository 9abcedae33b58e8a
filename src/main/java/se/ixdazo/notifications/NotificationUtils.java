/*
 * Drives the push setup flow and keeps the notification settings in private SharedPreferences.
 * reloadConfiguration and merginInTipsaTopicConfiguration first make sure GCM registration exists
 * through register. Then a NotificationsLoaderTask fetches the topic list, a loader listener
 * adjusts which topics are subscribed, and storePushConfiguration passes the subscribed topics to
 * NotificationRegistrar. Three values are kept in preferences: the app type, which selects
 * production or stage URLs; a first-run flag; and closed topic ids. The closed topic ids are
 * mirrored in a static set that is loaded lazily and accessed only while synchronized on that set.
 */
package se.ixdazo.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import se.ixdazo.android.R;
import se.ixdazo.android.util.AppType;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.NotificationRegistrar.NotificationResultListener;
import se.ixdazo.notifications.NotificationsLoaderTask.NotificationsLoaderListener;
import se.ixdazo.notifications.NotificationsLoaderTask.PushConfiguration;

public class NotificationUtils {

	private final static String PREFERENCE_NAME = "NotificationPrefs";
	private final static String APP_TYPE_KEY = "AppType";
	/**
	 * Compared case-insensitively and after trimming, by isNotificationClosed(String).
	 */
	private static final String closedNotificationIdentifier = "spid";
	private static final String FIRST_TIME_INVOCATION = "firstTimeInvocation";
	private static final String CLOSED_TOPIC_IDS = "ClosedTopicIds";
	/**
	 * In-memory copy of CLOSED_TOPIC_IDS. While it is empty, isNotificationClosed(Context, long)
	 * reads preferences again on every call.
	 */
	private static final Set<Long> cachedClosedTopicIds = new HashSet<Long>();
	public static final String NEWS_TOPIC_TYPE = "newsFlash";
	public static final String SPORT_NEWS_TOPIC_TYPE = "sportNewsFlash";
	public static final String NOJES_NEWS_TOPIC_TYPE = "nojesNewsFlash";
	public static final String TIPSA_TOPIC_TYPE = "tipsa";

	private static final Logger log = Logger.getLogger(NotificationUtils.class);

	/**
	 * The app type stored here decides between production and stage server URLs, both in this
	 * class and in NotificationRegistrar.
	 */
	public static AppType getAppType(Context context) {
		return AppType.getAppTypeFromSuffix(getPrefs(context).getString(
				APP_TYPE_KEY, ""));
	}

	public static void setAppType(Context context, AppType appType) {
		SharedPreferences prefs = getPrefs(context);
		Editor edit = prefs.edit();
		edit.putString(APP_TYPE_KEY, appType.getSuffix()).commit();
	}

	public static boolean isDeviceRegistered(Context context) {
		return GCMRegistrar.isRegistered(context);
	}

	/**
	 * Same as the five-argument overload, but nobody is notified of the result.
	 */
	public static void reloadConfiguration(Context context,
			List<String> presetTopicTypes, String gcmProjectApiId,
			String gcmApplicationId) {
		reloadConfiguration(context, presetTopicTypes, gcmProjectApiId, gcmApplicationId, null);
	}

	/**
	 * gcmProjectApiId is used only if the device still has to register. The topic fetch starts
	 * once a registration id exists, either immediately or after GCM reports ON_REGISTERED.
	 */
	public static void reloadConfiguration(final Context context,
			final List<String> presetTopicTypes, String gcmProjectApiId,
			final String gcmApplicationId, final NotificationResultListener resultListener) {
		log.debug("reloadConfiguration");
		register(context, gcmProjectApiId, new GcmRegistrationHandler() {
			protected void deviceIsRegistered() {
				NotificationsLoaderListener listener = new InitialNotificationsLoaderListener(
						context, presetTopicTypes, gcmApplicationId, resultListener);
				NotificationsLoaderTask loader = new NotificationsLoaderTask(
						context, getTopicUrl(context, gcmApplicationId), listener);
				loader.execute();
			}
		});
	}
	
	/**
	 * Fetches the topic list and sets the subscribed flag of every topic of type TIPSA_TOPIC_TYPE
	 * to tipsaTopicActive. All other topics keep the flag the server returned, and the result is
	 * then stored.
	 */
	public static void merginInTipsaTopicConfiguration(final Context context, String gcmProjectApiId,
			final String gcmApplicationId, final NotificationResultListener resultListener, final boolean tipsaTopicActive) {
		
		log.debug("mergingInTipsaTopic");
		register(context, gcmProjectApiId, new GcmRegistrationHandler() {
			
			@Override
			protected void deviceIsRegistered() {
				NotificationsLoaderListener listener = new UpdateNotificationsLoaderListener(context, gcmApplicationId, tipsaTopicActive, resultListener);
				NotificationsLoaderTask loader = new NotificationsLoaderTask(
						context, getTopicUrl(context, gcmApplicationId), listener);
				loader.execute();
			}
		});
	}

	/**
	 * When a registration id already exists, the handler's callback runs synchronously on the
	 * caller's thread. Otherwise the handler is attached to GcmMessageObserver before registration
	 * starts, and the callback runs later as a Handler message on the looper of the thread that
	 * created the handler.
	 */
	public static void register(Context context, String gcmApiProjectId,
			GcmRegistrationHandler handler) {
		String reg = GCMRegistrar.getRegistrationId(context);
		if (StringUtils.isEmpty(reg)) {
			GcmMessageObserver.registerListener(handler);
			log.debug("registering the device for GCM");
			GCMRegistrar.register(context, gcmApiProjectId);
		} else {
			handler.deviceIsRegistered();
		}
	}

	/**
	 * checkDevice signals missing GCM support by throwing UnsupportedOperationException, which is
	 * turned into false here.
	 */
	public static boolean isGcmAvailable(Context context) {
		try {
			GCMRegistrar.checkDevice(context);
		} catch (UnsupportedOperationException e) {
			log.debug(e, "Device does not support push notifications");
			return false;
		}
		return true;
	}

	public static String getTopicUrl(Context context, String gcmApplicationId) {
		final String registrationId = GCMRegistrar.getRegistrationId(context);
		log.debug("getTopicUrl: registrationId = %s", registrationId);
		// Uses the topic-list URL resources, which differ from the register URLs in
		// NotificationRegistrar. The resource string is formatted with the registration id and
		// then the application id.
		return context.getResources().getString(
				getServerUrl(getAppType(context)), registrationId,
				gcmApplicationId);
	}

	static int getServerUrl(AppType appType) {
		return appType == AppType.PROD ? R.string.base_url_message_server_list
				: R.string.base_url_message_server_list_stage;
	}

	/**
	 * Only the subscribed topics are sent. If the device has no registration id, the exception is
	 * only logged, and the listener is not called.
	 */
	public static void storePushConfiguration(
			PushConfiguration pushConfiguration, Context context,
			final String gcmApplicationId, NotificationResultListener listener) {
		try {
			List<Topic> storeConfig = pushConfiguration.getSubscribedTopics(); 
			log.debug("initial topic config update = %s", storeConfig);
			NotificationRegistrar.registerNotifications(context,
					gcmApplicationId, storeConfig, listener);
		} catch (NotRegisteredException e) {
			log.error(e, "User device does not seem to be registered. Not good!");
		}
	}
	
	// Only called on the first start, after firstTime() has already been consumed.
	private static List<Topic> addPresetTopics(List<String> presetTopicTypes, List<Topic> allTopics, List<Topic> subscribedTopics) {
		// Adds each preset topic that is not already in the list; contains relies on Topic
		// equality to skip duplicates. The passed list is changed in place and returned.
		List<Topic> presetTopics = getPresetTopics(presetTopicTypes, allTopics);
		for (Topic topic : presetTopics) {
			if (!subscribedTopics.contains(topic)) {
				subscribedTopics.add(topic);
			}
		}
		return subscribedTopics;
	}

	/**
	 * Reads the flag and clears it in one step, so it returns true only once for this preference
	 * file. It is cleared even if the storing that follows fails.
	 */
	private static boolean firstTime(Context context) {
		boolean firstTime = getPrefs(context).getBoolean(FIRST_TIME_INVOCATION, true);
		if (firstTime) {
			getPrefs(context).edit().putBoolean(FIRST_TIME_INVOCATION, false).commit();
		}
		return firstTime;
	}

	/**
	 * Besides collecting the matching topics, this marks them subscribed on the shared Topic
	 * objects, so allTopics is changed as well.
	 */
	private static List<Topic> getPresetTopics(List<String> presetTopicTypes, List<Topic> allTopics) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic topic : allTopics) {
			if (presetTopicTypes.contains(topic.getType())) {
				topic.setSubscribed(true);
				list.add(topic);	
			}
		}
		return list;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public static boolean isNotificationClosed(Context context, long topicId) {
		// Ids of zero or less never count as closed, and they never cause a preferences read.
		if (topicId <= 0) { return false; }
		boolean shouldReadPrefs = false;
		// The emptiness check is made under the lock, but loading happens outside it. Two threads
		// may both load, and they write the same stored content.
		synchronized (cachedClosedTopicIds) {
			shouldReadPrefs = cachedClosedTopicIds.size() <= 0;
		}
		if (shouldReadPrefs) {
			SharedPreferences prefs = getPrefs(context);
			try {
				String json = prefs.getString(CLOSED_TOPIC_IDS, "[]");
				JSONArray array = new JSONArray(json);
				Set<Long> set = new HashSet<Long>();
				for (int i = 0; i < array.length(); i++) {
					long firstId = array.getLong(i);
					set.add(firstId);
				}
				// An empty stored array leaves the cache empty, because setClosedTopicsLocalCache
				// ignores empty sets, so later calls read preferences again.
				setClosedTopicsLocalCache(set);
			} catch (JSONException ex) {
				Log.e(NotificationUtils.class.getName(), "Couldnt load CLOSED_TOPIC_IDS from preferences, clearing value");
				// A value that cannot be parsed is removed, so the next call parses the default
				// "[]".
				prefs.edit().remove(CLOSED_TOPIC_IDS).commit();
			}
		}
		synchronized (cachedClosedTopicIds) {
			return cachedClosedTopicIds.contains(topicId);
		}
	}

	public static boolean isNotificationClosed(String notificationTag) {
		if (notificationTag == null) {
			return false;
		} else {
			return NotificationUtils.closedNotificationIdentifier.equalsIgnoreCase(notificationTag
					.trim());
		}
	}

	public static void setClosedTopicIds(Context context, Set<Long> topicIds) {
		// An empty set changes neither preferences nor the cache, so ids stored earlier stay
		// closed.
		if (topicIds.size() > 0) {
			SharedPreferences prefs = getPrefs(context);
			JSONArray array = new JSONArray();
			for (Long topicId : topicIds) {
				array.put(topicId);
			}
			// For example, ids {3, 9} are stored as the JSON text "[3,9]".
			prefs.edit().putString(CLOSED_TOPIC_IDS, array.toString()).commit();
			setClosedTopicsLocalCache(topicIds);
		}
	}
	
	/**
	 * Replaces the whole cache with the given ids, under the same lock that the readers use.
	 */
	private static void setClosedTopicsLocalCache(Set<Long> topicIds) {
		if (topicIds.size() > 0) {
			synchronized (cachedClosedTopicIds) {
				cachedClosedTopicIds.clear();
				cachedClosedTopicIds.addAll(topicIds);	
			}
		}
	}
	
	/**
	 * Receives GCM events from GcmMessageObserver. Callers subclass it and override
	 * deviceIsRegistered to continue once registration has succeeded.
	 */
	private static class GcmRegistrationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The handler detaches itself before handling any message but a recoverable error
			// (after which the library retries), so it reacts to only the first other GCM event.
			// After a failure (ON_ERROR), deviceIsRegistered never runs and the caller gets no
			// callback.
			if (msg.what != GcmMessageObserver.ON_RECOVERABLE_ERROR) {
				unregisterImmediatlyAfterResponse();
			}
			switch (msg.what) {
			case GcmMessageObserver.ON_REGISTERED:
				deviceIsRegistered();
				break;

			case GcmMessageObserver.ON_UNREGISTERED:
				log.debug("GCM unregistered");
				break;

			case GcmMessageObserver.ON_MESSAGE:
				log.debug("onMessage");
				break;

			case GcmMessageObserver.ON_DELETED_MESSAGES:
				// For this event, the message object carries the number of deleted messages as an
				// Integer.
				Integer results = (Integer) msg.obj;
				log.warn("%d messages deleted", results);
				break;

			case GcmMessageObserver.ON_RECOVERABLE_ERROR:
				String errMsg = (String) msg.obj;
				log.warn("Recoverable error, msg = %s", errMsg);
				break;

			case GcmMessageObserver.ON_ERROR:
				log.error("GCM registration failed. code = " + msg.obj);
				break;

			default:
				break;
			}
		}

		/**
		 * Does nothing by default; the anonymous handlers in this class override it to start the
		 * topic fetch.
		 */
		protected void deviceIsRegistered() {

		}

		private void unregisterImmediatlyAfterResponse() {
			GcmMessageObserver.unregisterListener(this);
		}

	}
	
	/**
	 * Loader listener for the tipsa merge. It stores the changed topic list and passes errors to
	 * the optional result listener.
	 */
	private static class UpdateNotificationsLoaderListener implements NotificationsLoaderListener {

		private final Context context;
		private final String gcmApplicationId;
		private final boolean isTipsaActive;
		private final NotificationResultListener resultListener;

		public UpdateNotificationsLoaderListener(Context context, String gcmApplicationId, boolean isTipsaActive, NotificationResultListener resultListener) {
			this.context = context;
			this.gcmApplicationId = gcmApplicationId;
			this.isTipsaActive = isTipsaActive;
			this.resultListener = resultListener;
		}

		@Override
		public void onSuccessfulResponse(PushConfiguration pushConfiguration) {
			storePushConfiguration(updateConfig(pushConfiguration), context,
					gcmApplicationId, resultListener);

		}

		private PushConfiguration updateConfig(PushConfiguration pushConfiguration) {
			// The fetched Topic objects are changed in place, and every topic is kept.
			// storePushConfiguration later sends only the ones that are subscribed.
			List<Topic> topics = new ArrayList<Topic>();
			for (Topic topic : pushConfiguration.getTopics()) {
				if (TIPSA_TOPIC_TYPE.equals(topic.getType())) {
					topic.setSubscribed(isTipsaActive);
				}
				topics.add(topic);
			}
			return new PushConfiguration(topics);
		}

		@Override
		public void onError(Throwable t) {
			log.error(t, "Something went wrong while fetching push topic data");
			// The throwable's message is passed on as it is, even when it is null.
			errorOccurred(t.getMessage());
		}

		@Override
		public void onError(String hint) {
			log.error("Something went wrong while fetching topic data: %s", hint);
			errorOccurred(hint);
		}

		private void errorOccurred(String hint) {
			if (resultListener != null) {
				resultListener.errorOccurred(hint);
			}
		}

	} 

	/**
	 * Loader listener for reloadConfiguration. On the first run it adds the preset topic types to
	 * the server's subscriptions.
	 */
	private static class InitialNotificationsLoaderListener implements NotificationsLoaderListener {

		private final Context context;
		private final List<String> presetTopicTypes;
		private final String gcmApplicationId;
		private final NotificationResultListener resultListener;

		public InitialNotificationsLoaderListener(Context context, List<String> presetTopicTypes, String gcmApplicationId, NotificationResultListener resultListener) {
			this.context = context;
			this.presetTopicTypes = presetTopicTypes;
			this.gcmApplicationId = gcmApplicationId;
			this.resultListener = resultListener;
		}

		@Override
		public void onSuccessfulResponse(PushConfiguration pushConfiguration) {
			// The result listener receives the full fetched configuration before anything is
			// stored. Storing passes a null listener, so from this path the listener only hears
			// about fetch errors, never about the result of saving.
			if (resultListener != null) {
				resultListener.pushConfiguration(pushConfiguration);
			}
			// The first-run flag is consumed here, on the first successful fetch.
			PushConfiguration subscriptionConfig = firstTime(context) ? 
					setDefaultTopics(pushConfiguration) : pushConfiguration;
			storePushConfiguration(subscriptionConfig, context, gcmApplicationId, null);
		}

		/**
		 * Suppose the server marks topic A subscribed, the preset types are ["newsFlash"], and
		 * topic B has type newsFlash. The stored subscriptions are then [A, B].
		 */
		private PushConfiguration setDefaultTopics(PushConfiguration pushConfiguration) {
			List<Topic> allTopics = pushConfiguration.getTopics();
			List<Topic> defaultTopics = pushConfiguration.getSubscribedTopics();
			List<Topic> setDefault = addPresetTopics(presetTopicTypes, allTopics, defaultTopics);
			return new PushConfiguration(setDefault);
		}

		@Override
		public void onError(Throwable t) {
			log.error(t, "Something went wrong while fetching push topic data");
			errorOccurred(t.getMessage());
		}

		@Override
		public void onError(String hint) {
			log.error("Something went wrong while fetching topic data: %s", hint);
			errorOccurred(hint);
		}

		private void errorOccurred(String hint) {
			if (resultListener != null) {
				resultListener.errorOccurred(hint);
			}
		}

	}
}
