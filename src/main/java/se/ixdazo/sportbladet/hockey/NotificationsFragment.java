/*
 * Lets the user pick push notification topics and turn notification sound on or off. When the
 * activity is created, the fragment checks for a stored GCM registration id. With an id it loads
 * the topic list straight away; without one it registers and waits for the observer callback in
 * gcmMessageHandler, which then loads the list. A successful load keeps a copy of the topics in
 * originalTopics. On pause the sound setting is saved, and if the user's topic choices differ from
 * that copy, the new selection is sent to the server. Failures replace the list with an error
 * view, a no-support view or a not-registered view.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.app.ListViewUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.notifications.NotRegisteredException;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.event.PushNotificationConfigurationReadEvent;
import se.ixdazo.sportbladet.util.NotificationRegistrar;
import se.ixdazo.sportbladet.util.NotificationsExpandableListAdapter;
import se.ixdazo.sportbladet.util.NotificationsLoaderTask;
import se.ixdazo.sportbladet.util.Notifier;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.PushNotificationConfiguration;

public class NotificationsFragment extends SportBaseFragment {
	/**
	 * Argument flag. When true, the centered spinner is shown while loading; otherwise only the
	 * tab bar progress is used.
	 */
	public static final String FRAGMENT_SHOWN_IN_FIRST_TIME_VIEW = "fragment.show.in.first.time.view";

	private static final Logger log = Logger.getLogger();

	/**
	 * Snapshot of the topics as loaded, held apart from the adapter's data. It stays null until
	 * the first successful load, and while it is null onPause sends nothing.
	 */
	private List<NotificationsLoaderTask.TopicsHolder> originalTopics;
	private NotificationsExpandableListAdapter listAdapter;
	private ExpandableListView listView;
	private CompoundButton muteButton;
	private View descriptionView;
	private View centerProgressSpinner;
	private boolean fragmentShownInFirstTimeView;

	/**
	 * Receives GCM callbacks from GcmMessageObserver. It unregisters itself on the first message
	 * other than a recoverable error (after which the library retries), so each registration
	 * attempt handles one response.
	 */
	private Handler gcmMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message inputMessage) {
			if (inputMessage.what != GcmMessageObserver.ON_RECOVERABLE_ERROR) {
				unregisterImmediatlyAfterResponse();
			}
			switch (inputMessage.what) {
			case GcmMessageObserver.ON_REGISTERED:
				onGcmRegistered();
				log.debug("GcmMessageObserver.ON_REGISTERED");
				break;

			case GcmMessageObserver.ON_UNREGISTERED:
				log.debug("GcmMessageObserver.ON_UNREGISTERED");
				break;
			case GcmMessageObserver.ON_MESSAGE:
				log.debug("GcmMessageObserver.ON_MESSAGE");
				break;
			case GcmMessageObserver.ON_DELETED_MESSAGES:
				// For deleted messages, obj carries the number of messages deleted.
				Integer total = (Integer) inputMessage.obj;
				log.debug("%d messages deleted", total);
				break;
			case GcmMessageObserver.ON_RECOVERABLE_ERROR:
				String errorMessage = (String) inputMessage.obj;
				log.debug("Recoverable error, msg = %s", errorMessage);
				break;
			case GcmMessageObserver.ON_ERROR:
				// Only the two named error strings get their own text; any other error string, or
				// a null obj, falls through to the generic not-registered view.
				if ("AUTHENTICATION_FAILED".equals(inputMessage.obj)) {
					authenticationFailed();
					log.debug("GCMConstants.ERROR_AUTHENTICATION_FAILED");
				} else if ("ACCOUNT_MISSING".equals(inputMessage.obj)) {
					accountMissing();
					log.debug("GCMConstants.ERROR_ACCOUNT_MISSING");
				} else {
					notRegisteredError();
					log.debug("onNotRegisteredError");
				}
				break;
			}
		}

		private void unregisterImmediatlyAfterResponse() {
			GcmMessageObserver.unregisterListener(this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once. With no arguments bundle the flag is false.
		fragmentShownInFirstTimeView = getFragmentShownInFirstTimeView();
	}

	private boolean getFragmentShownInFirstTimeView() {
		return getArguments() == null ? false : getArguments().getBoolean(FRAGMENT_SHOWN_IN_FIRST_TIME_VIEW);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_more_notifications_normal, container, false);
		initWidgets(view);
		return view;
	}

	@Override
	public void onResume() {
		doStatisticsRequest("push");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving runs on every pause. The handler is then removed, so a late GCM callback no
		// longer reaches this fragment, and onResume does not add it back.
		savePushConfiguration();
		GcmMessageObserver.unregisterListener(gcmMessageHandler);
		log.debug("finished");
	}

	@Override
	public void onStart() {
		super.onStart();
		setHasOptionsMenu(true);
		ListViewUtils.setGroupIndicatorToRight(getActivity(), listView);
	}

	/**
	 * Data is handed to the adapter before the list is made visible, and the event is posted last,
	 * after the screen already shows the loaded state.
	 */
	private void successfulNotificationsReponse(PushNotificationConfiguration response) {
		setPushConfiguration(response);
		hideLoader();
		showListView();
		showDescriptionView();
		getEventBus().post(new PushNotificationConfigurationReadEvent());
	}

	private String getDeviceKey() {
		return getDeviceUuid();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration state is checked each time the activity is created, so a stored id skips
		// the GCM round trip.
		if (isGcmRegistered()) {
			onGcmRegistered();
		} else {
			onGcmRegister();
		}
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	private void setPushConfiguration(PushNotificationConfiguration response) {
		// Each holder is copied with its copy constructor into a new list, so
		// configurationHasChanged compares against objects the adapter was not given.
		originalTopics = cloneTopics(response.getTopics());
		listAdapter.setData(response);
	}

	private List<NotificationsLoaderTask.TopicsHolder> cloneTopics(List<NotificationsLoaderTask.TopicsHolder> topics) {
		List<NotificationsLoaderTask.TopicsHolder> result = new ArrayList<NotificationsLoaderTask.TopicsHolder>();
		for (NotificationsLoaderTask.TopicsHolder topicsHolder : topics) {
			result.add(new NotificationsLoaderTask.TopicsHolder(topicsHolder));
		}
		return result;
	}

	private boolean isGcmRegistered() {
		String registrationId = GCMRegistrar.getRegistrationId(getContext());
		log.debug("isGcmRegistered id = %s", registrationId);
		// An empty id, or the literal "n/a", counts as not registered.
		return StringUtils.isNotEmpty(registrationId) && !"n/a".equals(registrationId);
	}

	private void initWidgets(View parent) {
		listAdapter = new NotificationsExpandableListAdapter(getContext());
		listView = (ExpandableListView) parent.findViewById(R.id.list_view);
		listView.setAdapter(listAdapter);
		listView.setGroupIndicator(null);
		descriptionView = parent.findViewById(R.id.descriptionView);
		centerProgressSpinner = parent.findViewById(R.id.centerProgressSpinner);

		muteButton = (CompoundButton) parent.findViewById(R.id.muteButton);
		muteButton.setChecked(Notifier.notificationSoundState(getContext()));
		// Tapping anywhere on the sound row toggles the mute switch through performClick, the same
		// as tapping the switch itself.
		parent.findViewById(R.id.soundView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				muteButton.performClick();
			}
		});

		Button button = (Button) parent.findViewById(R.id.registerButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a fresh GCM registration, which also re-adds the handler.
				onGcmRegister();
			}
		});
	}

	private void savePushConfiguration() {
		// The sound setting is saved on every pause, even if the topics never loaded.
		Notifier.setNotificationSound(getContext(), muteButton.isChecked());

		if (hasConfiguration() && configurationHasChanged()) {
			registerNewConfiguration();
		}
	}

	private boolean configurationHasChanged() {
		// Relies on List.equals, so the result depends on TopicsHolder.equals and on element
		// order; a reordered but otherwise equal list counts as changed.
		return !originalTopics.equals(listAdapter.getData().getTopics());
	}

	private boolean hasConfiguration() {
		return originalTopics != null;
	}

	private void showLoader() {
		showTabBarProgress();
		showCenterViewSpinner();
	}

	private void hideLoader() {
		hideTabBarProgress();
		hideCenterViewSpinner();
	}

	private void showCenterViewSpinner() {
		if (fragmentShownInFirstTimeView)
			centerProgressSpinner.setVisibility(View.VISIBLE);
	}

	private void hideCenterViewSpinner() {
		if (fragmentShownInFirstTimeView)
			centerProgressSpinner.setVisibility(View.INVISIBLE);
	}

	private void showErrorView() {
		// getView is null once the view is destroyed, for example when the load finishes after the
		// user has left; in that case nothing is shown.
		if (getView() != null) {
			View noDataHolder = getView().findViewById(R.id.noDataHolder);
			noDataHolder.setVisibility(View.VISIBLE);
			hideListView();
		}
	}

	private void onGcmRegistered() {
		hideListView();
		showLoader();

		String registrationId = GCMRegistrar.getRegistrationId(getContext());
		log.debug("GCM registrationId = %s", registrationId);
		// The format string from PropertiesHelper receives the registration id and the literal "2"
		// as its arguments.
		String topicsUrl = String.format(PropertiesHelper.getMessageServerListUrl(), registrationId, "2");
		String tournamentsFilesUrl = PropertiesHelper.getTournamentsUrl();
		new NotificationsLoaderTask(getContext(), topicsUrl, tournamentsFilesUrl, new BaseNotificationsLoaderListener()).execute();
	}

	private class BaseNotificationsLoaderListener implements NotificationsLoaderTask.NotificationsLoaderListener {
		@Override
		public void onSuccessfulResponse(PushNotificationConfiguration response) {
			// A response that arrives after the fragment is detached is dropped without touching
			// the views.
			if (isAdded()) {
				successfulNotificationsReponse(response);
			}
		}

		@Override
		public void onError(Throwable e) {
			log.error(e, "Something went wrong while fetching topic and tournament data");
			hideLoader();
			showErrorView();
		}

		@Override
		public void onError(String error) {
			log.error("Something went wrong while fetching topic and tournament data: %s", error);
			hideLoader();
			showErrorView();
		}
	}

	private void notRegisteredError() {
		hideLoader();
		showNotRegisteredView();
	}

	private void accountMissing() {
		hideLoader();
		showNotRegisteredView();
		setupErrorText(R.string.notification_no_account);
	}

	private void authenticationFailed() {
		hideLoader();
		showNotRegisteredView();
		setupErrorText(R.string.notification_invalid_password);
	}

	/**
	 * Expects the fragment's view to exist. It is reached only from GCM error callbacks, which
	 * arrive while the handler is registered.
	 */
	private void setupErrorText(int stringId) {
		TextView notRegistered = (TextView) getView().findViewById(R.id.not_registered_textview);
		notRegistered.setText(getResources().getText(stringId));
	}

	private void showNotRegisteredView() {
		getView().findViewById(R.id.not_registered_holder).setVisibility(View.VISIBLE);
	}

	private void hideListView() {
		listView.setVisibility(View.GONE);
	}

	private void showDescriptionView() {
		descriptionView.setVisibility(View.VISIBLE);
	}

	private void showListView() {
		listView.setVisibility(View.VISIBLE);
	}

	private Context getContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * The handler is registered before register is called, so the resulting callback is caught. On
	 * a device without GCM support, checkDevice throws UnsupportedOperationException before the
	 * handler is added, and the no-support view is shown instead.
	 */
	private void onGcmRegister() {
		try {
			GCMRegistrar.checkDevice(getContext());
			GcmMessageObserver.registerListener(gcmMessageHandler);
			String senderId = "YOUR_GCM_SENDER_ID";
			GCMRegistrar.register(getContext(), senderId);
		} catch (UnsupportedOperationException e) {
			View view = getView().findViewById(R.id.no_support);
			view.setVisibility(View.VISIBLE);
			hideLoader();
		}
	}

	private void registerNewConfiguration() {
		try {
			// Sends the currently selected topics under the device UUID. A NotRegisteredException
			// is only logged, so the new selection is not sent and originalTopics stays as it was
			// loaded.
			NotificationRegistrar.registerNotifications(getContext(),
					getDeviceKey(),
					listAdapter.getData().getSelectedTopics());
		} catch (NotRegisteredException e) {
			log.error(e, "User device does not seem to be registered. Not good!");
		}
	}
}
