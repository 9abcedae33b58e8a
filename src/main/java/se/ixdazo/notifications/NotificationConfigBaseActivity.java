/*
 * Screen where the user picks which push topics to subscribe to. If the device is already
 * registered, onCreate loads the current configuration with NotificationsLoaderTask. Otherwise it
 * shows a progress view, registers gcmMessageHandler and starts GCM registration, and the
 * resulting ON_REGISTERED event triggers the same load. The loaded PushConfiguration is kept as
 * pushConfig and given to NotificationListAdapter for editing. Saving compares the edited
 * configuration with pushConfig and sends it through NotificationRegistrar only when they differ.
 * Subclasses provide the GCM ids and receive the configuration once the save succeeds.
 */
package se.ixdazo.notifications;

import static se.ixdazo.notifications.GcmMessageObserver.ON_DELETED_MESSAGES;
import static se.ixdazo.notifications.GcmMessageObserver.ON_ERROR;
import static se.ixdazo.notifications.GcmMessageObserver.ON_MESSAGE;
import static se.ixdazo.notifications.GcmMessageObserver.ON_RECOVERABLE_ERROR;
import static se.ixdazo.notifications.GcmMessageObserver.ON_REGISTERED;
import static se.ixdazo.notifications.GcmMessageObserver.ON_UNREGISTERED;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.android.R;
import se.ixdazo.android.util.Logger;
import se.ixdazo.notifications.NotificationRegistrar.NotificationResultListener;
import se.ixdazo.notifications.NotificationsLoaderTask.NotificationsLoaderListener;
import se.ixdazo.notifications.NotificationsLoaderTask.PushConfiguration;

public abstract class NotificationConfigBaseActivity extends Activity {

	private static final Logger log = Logger.getLogger(NotificationConfigBaseActivity.class);

	private ListView topicList;
	private LinearLayout topicConfiguration;
	private View progressView;
	private NotificationListAdapter adapter;
	/**
	 * The configuration as loaded from the server; saveTopicConfiguration compares the edited one
	 * against it.
	 */
	private PushConfiguration pushConfig;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_config);
		initWidgets();
		if (NotificationUtils.isDeviceRegistered(this)) {
			deviceIsRegistered();
		} else {
			registerDeviceIfGcmIsAvailable();
		}
	}

	private void deviceIsUnregisterd() {
		// Only logs; the screen does not change on unregistration.
		log.debug("unregistered message received. Device is registered = %s", GCMRegistrar.isRegisteredOnServer(this));
	}

	private void initWidgets() {
		topicConfiguration = (LinearLayout) findViewById(R.id.topicConfiguration);
		topicList = (ListView) findViewById(R.id.topicList);
		progressView = findViewById(R.id.loader);
	}

	private void setPushConfiguration(final PushConfiguration config) {
		log.debug("setting push configuration = %s", config);
		pushConfig = config;
		// A new adapter is built on each successful load, replacing any earlier one.
		adapter = new NotificationListAdapter(this, config);
		topicList.setAdapter(adapter);
	}

	public void saveTopicConfiguration(final View view) {
		final PushConfiguration config = adapter.getPushConfiguration();
		log.debug("push configuration from gui = %s", config);
		// Relies on PushConfiguration.equals, so if nothing changed, no request is sent.
		if (!config.equals(pushConfig)) {
			log.debug("Registring new push configuration");
			handleRegistrations(config);
		}
		// The activity closes right away without waiting for the save result, so savedOk may
		// arrive after finish.
		finish();
	}

	public void closeTopicConfiguration(final View view) {
		finish();
	}

	private void showProgressView() {
		progressView.setVisibility(View.VISIBLE);
	}

	private void hideProgressView() {
		progressView.setVisibility(View.GONE);
	}

	private void showTopicConfigView() {
		topicConfiguration.setVisibility(View.VISIBLE);
	}

	private void hideTopicConfigView() {
		topicConfiguration.setVisibility(View.GONE);
	}

	private void showErrorMessageView() {
		findViewById(R.id.error_message_holder).setVisibility(View.VISIBLE);
	}

	private void hideErrorMessageView() {
		findViewById(R.id.error_message_holder).setVisibility(View.GONE);
	}

	private void showNoSupportView() {
		findViewById(R.id.no_support).setVisibility(View.VISIBLE);
	}

	private void showErrorView() {
		// Every loader failure, whether it is a Throwable or a message, shows this same generic
		// text.
		showErrorMessage(R.string.notification_error);
	}


	private void deviceIsRegistered() {
		loadData();
	}

	private void loadData() {
		final NotificationsLoaderTask task = new NotificationsLoaderTask(this, getTopicUrl(),
				new NotificationsLoaderListenerImpl());
		task.execute();
	}

	private String getTopicUrl() {
		final String registrationId = GCMRegistrar.getRegistrationId(getApplicationContext());
		log.debug("getTopicUrl: registrationId = %s", registrationId);
		// The server URL is a format string resource that takes the registration id first and the
		// GCM application id second.
		return getString(NotificationUtils.getServerUrl(NotificationUtils.getAppType(getApplicationContext())),
				registrationId, getGcmApplicationId());
	}


	private void accountMissing() {
		log.debug("Account missing");
		showErrorMessage(R.string.notification_no_account);
	}

	private void notRegisteredError() {
		log.debug("Failed to register");
		showErrorMessage(R.string.notification_not_registered);
	}

	private void authenticationFailed() {
		log.debug("Authentication failed");
		showErrorMessage(R.string.notification_invalid_password);
	}

	private void showErrorMessage(final int messageId) {
		// Hides the progress and topic views so that only the error message is visible.
		hideProgressView();
		hideTopicConfigView();
		final TextView message = (TextView) findViewById(R.id.error_message_textview);
		message.setText(messageId);
		showErrorMessageView();
	}

	private void registerDeviceIfGcmIsAvailable() {
		showProgressView();
		hideTopicConfigView();
		hideErrorMessageView();

		if (NotificationUtils.isGcmAvailable(this)) {
			registerDevice();
		} else {
			setupGuiForNoPushNotificationsSupport();
		}
	}

	private void setupGuiForNoPushNotificationsSupport() {
		showNoSupportView();
		hideProgressView();
		hideTopicConfigView();
	}

	private void registerDevice() {
		// The listener must be in place before register is called, or the ON_REGISTERED event
		// could be dispatched with no one listening.
		GcmMessageObserver.registerListener(gcmMessageHandler);
		GCMRegistrar.register(getApplicationContext(), getGcmProjectApiId());
	}

	private void handleRegistrations(final PushConfiguration config) {
		try {
			// Only the topics marked as subscribed are sent.
			NotificationRegistrar.registerNotifications(getApplicationContext(), getGcmApplicationId(), config.getSubscribedTopics(),
					new NotificationResultListener() {
				@Override
				public void pushConfiguration(final PushConfiguration pushConfiguration) {
				}

				@Override
				public void errorOccurred(final String error) {
				}

				@Override
				public void savedOk() {
					// Only success is acted on; the other two callbacks are empty.
					currentPushConfiguration(config);
				}
			});
		} catch (final NotRegisteredException e) {
			// Logged and swallowed, and the caller still finishes the activity.
			log.error(e, "User device does not seem to be registered. Not good!");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Unregistering a handler that already removed itself just returns false.
		GcmMessageObserver.unregisterListener(gcmMessageHandler);
		log.debug("finish");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * its messages are handled on that thread.
	 */
	private Handler gcmMessageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// One-shot. The first event of any kind other than a recoverable error, even ON_MESSAGE,
			// ends listening.
			if (msg.what != ON_RECOVERABLE_ERROR) {
				unregisterImmediatlyAfterResponse();
			}
			switch (msg.what) {
			case ON_REGISTERED:
				deviceIsRegistered();
				break;
			case ON_UNREGISTERED:
				deviceIsUnregisterd();
				break;
			case ON_MESSAGE:
				log.debug("onMessage");
				break;
			case ON_DELETED_MESSAGES:
				// This is the Integer boxed by GcmMessageObserver.onDeletedMessages.
				final Integer number = (Integer) msg.obj;
				log.warn("%d messages deleted", number);
				break;
			case ON_ERROR:
				// GCM error ids are matched as plain strings, and any id other than these two is
				// shown as a not-registered error.
				if ("AUTHENTICATION_FAILED".equals(msg.obj)) {
					authenticationFailed();
				} else if ("ACCOUNT_MISSING".equals(msg.obj)) {
					accountMissing();
				} else {
					notRegisteredError();
				}
				break;
			case ON_RECOVERABLE_ERROR:
				final String errorMsg = (String) msg.obj;
				log.warn("Recoverable error, msg = %s", errorMsg);
				break;
			default:
				break;
			}
		}

		private void unregisterImmediatlyAfterResponse() {
			GcmMessageObserver.unregisterListener(this);
		}

	};

	private class NotificationsLoaderListenerImpl implements NotificationsLoaderListener {

		@Override
		public void onSuccessfulResponse(final PushConfiguration pushConfig) {
			// The fresh configuration becomes the baseline for the equals check on save.
			setPushConfiguration(pushConfig);
			hideProgressView();
			showTopicConfigView();
		}

		@Override
		public void onError(final Throwable t) {
			log.error(t, "Something went wrong while fetching push topic data");
			showErrorView();
		}

		@Override
		public void onError(final String message) {
			log.error("Something went wrong while fetching topic data: %s", message);
			showErrorView();
		}
	}

	protected abstract String getGcmApplicationId();

	protected abstract String getGcmProjectApiId();

	/**
	 * Called after a successful save with the configuration that was sent.
	 */
	protected abstract void currentPushConfiguration(final PushConfiguration pushConfiguration);
}
