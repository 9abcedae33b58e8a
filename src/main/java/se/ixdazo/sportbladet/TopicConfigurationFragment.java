/*
 * Lets the user pick which notification topics this device subscribes to, and saves any changes
 * when the screen pauses. Once the activity exists, topics are read straight away if GCM already
 * holds a registration id; otherwise GCM registration starts and the read waits until the handler
 * gets ON_REGISTERED. Topics arrive on the event bus. They are kept twice: a cloned snapshot taken
 * on arrival, and the live list behind the adapter's topic groups. onPause compares the two to
 * decide whether to send the subscribed topics. Registration errors switch the screen to a
 * not-registered view with a matching message.
 */
package se.ixdazo.sportbladet;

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
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.FailedToReadTopicEvent;
import se.ixdazo.sportbladet.event.HasTopicEvent;
import se.ixdazo.sportbladet.event.TopicTeamChangedEvent;
import se.ixdazo.sportbladet.team.TeamTopicNotificationConfigurationFragment;
import se.ixdazo.sportbladet.util.NotRegisteredException;
import se.ixdazo.sportbladet.util.Notifier;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TopicTeamTournamentExpandableListAdapter;
import se.ixdazo.sportbladet.util.TopicsManager;

public class TopicConfigurationFragment extends SportBaseFragment {

	/**
	 * Argument bundle keys written by newInstance and read back by the two GCM id getters.
	 */
	private static final String GCM_APPLICATION_ID_KEY = "gcmApplicationId";
	private static final String GCM_API_PROJECT_ID_KEY = "gcmApiProjectIdKey";

	private static final Logger log = Logger.getLogger();
    /**
     * Public argument key that newInstance never sets. A caller must put the boolean into the
     * arguments itself, or the center spinner is never toggled.
     */
    public static final String SHOW_CENTER_PROGRESS_SPINNER = "show.center.progress.spinner";

    private ExpandableListView listView;
    private View descriptionView;
	private CompoundButton muteButton;

	private View centerProgressSpinner;
	private TopicsManager topicsManager;
	/**
	 * Stays null until the first topic list arrives, so hasConfiguration keeps onPause from saving
	 * anything before topics were read.
	 */
	private List<Topic> originalTopics = null;
	/**
	 * This is the same list object the event delivered. Subscription flags changed on its Topic
	 * objects make it differ from originalTopics.
	 */
	private List<Topic> currentTopics = null;
	private TopicTeamTournamentExpandableListAdapter listAdapter;
	private boolean showCenterProgressSpinner;

	// Receives the GCM registration responses forwarded by GcmMessageObserver
	private Handler gcmMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// we want this to be removed immidiatly, both in the case when
			// we get a success or failure message as reply to the registration call;
			// after a recoverable error the library retries, so the handler keeps listening
			if (msg.what != GcmMessageObserver.ON_RECOVERABLE_ERROR) {
				unregisterImmediatlyAfterResponse();
			}
			// Only ON_REGISTERED and ON_ERROR (told apart by the string in obj) change
			// the screen. The other codes are only logged.
			switch (msg.what) {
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
				// For this code, msg.obj carries the count as an Integer; for errors it carries
				// the cause string.
				Integer total = (Integer) msg.obj;
				log.debug("%d messages deleted", total);
				break;
			case GcmMessageObserver.ON_RECOVERABLE_ERROR:
				String cause = (String) msg.obj;
				log.debug("Recoverable error, msg = %s", cause);
				break;
			case GcmMessageObserver.ON_ERROR:
				// Calling equals on the constant means a null obj falls through to
				// notRegisteredError.
				if ("AUTHENTICATION_FAILED".equals(msg.obj)) {
					authenticationFailed();
					log.debug("GCMConstants.ERROR_AUTHENTICATION_FAILED");
				} else if ("ACCOUNT_MISSING".equals(msg.obj)) {
					accountMissing();
					log.debug("GCMConstants.ERROR_ACCOUNT_MISSING");
				} else {
					notRegisteredError();
					log.debug("onNotRegisteredError");
				}
				break;
			default:
				break;
			}
		}

		private void unregisterImmediatlyAfterResponse() {
			// Inside the anonymous class, this is the Handler itself, which is the same object
			// registered in onGcmRegister.
			GcmMessageObserver.unregisterListener(this);
		}
	};

	/**
	 * Both ids go into the fragment arguments, so they survive when the system re-creates the
	 * fragment.
	 */
	public static TopicConfigurationFragment newInstance(String gcmApplicationId, String gcmApiProjectId) {
		Bundle args = new Bundle();
		args.putString(GCM_APPLICATION_ID_KEY, gcmApplicationId);
		args.putString(GCM_API_PROJECT_ID_KEY, gcmApiProjectId);
		TopicConfigurationFragment myFragment = new TopicConfigurationFragment();
		myFragment.setArguments(args);
		return myFragment;
	}

	// Instances are created through newInstance
	public TopicConfigurationFragment() {
	}

	private String getApplicationGcmId() {
		// Returns "" only when there are no arguments at all; a missing key gives null from
		// Bundle.getString.
		return getArguments() == null ? "" : getArguments().getString(GCM_APPLICATION_ID_KEY);
	}

	private String getGcmApiProjectId() {
		return getArguments() == null ? "" : getArguments().getString(GCM_API_PROJECT_ID_KEY);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        showCenterProgressSpinner = getShowCenterViewProgress();
	}

	/**
	 * Created lazily and retried on every call while getSportProperties returns null. Callers
	 * check hasTopicsManager and show the error view when it stays null.
	 */
	private TopicsManager getTopicsManager() {
		if (topicsManager == null) {
			SportProperties sportProperties = getSportProperties();
			if (sportProperties != null) {
				topicsManager = new TopicsManager(getSportProperties());
			}
		}
		return topicsManager;
	}

	private boolean hasTopicsManager() {
		return getTopicsManager() != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_topic_configuration, container, false);
		initWidgets(fragment);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		doStatisticsRequest("push");
		// Sticky registration also delivers the latest sticky event of each handled type at once,
		// so a resumed screen can rebuild from an earlier result.
		getEventBus().registerSticky(this);
	}

	@Override
	public void onPause() {
		// Saving runs before the listeners are dropped. Removing the GCM handler keeps a late
		// registration reply from touching a paused view.
		savePushConfiguration();
		GcmMessageObserver.unregisterListener(gcmMessageHandler);
		getEventBus().unregister(this);
		super.onPause();
		log.debug("onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		setHasOptionsMenu(true);
		ListViewUtils.setGroupIndicatorToRight(getActivity(), listView);
	}

	public void onEventMainThread(HasTopicEvent event) {
		successfulNotificationsReponse(event.getTopicList());
	}

	public void onEventMainThread(FailedToReadTopicEvent event) {
		hideLoader();
		showErrorView();
	}

	public void onEventMainThread(TopicTeamChangedEvent event) {
		listAdapter.notifyDataSetChanged();
	}

    private boolean getShowCenterViewProgress() {
        return getArguments() == null ? false : getArguments().getBoolean(SHOW_CENTER_PROGRESS_SPINNER);
    }

	/**
	 * Locked topics are deselected before setupPushConfiguration clones the list, so that
	 * deselection is part of the snapshot and never counts as a user change.
	 */
	private void successfulNotificationsReponse(List<Topic> newsTopicList) {
		deselectLockedTopicsIfLoggedOut(newsTopicList);
		setupPushConfiguration(newsTopicList);
		hideLoader();
		showListView();
        showDescriptionView();
	}

	private void deselectLockedTopicsIfLoggedOut(List<Topic> newsTopicList) {
		// Mutates the delivered Topic objects in place; nothing changes while logged in.
		if (!getSportApplication().isLoggedIn()) {
			for (Topic topic : newsTopicList) {
				if (topic.isLocked()) {
					topic.subscribed = false;
				}
			}
		}
	}

	private String getDeviceKey() {
		return getDeviceUuid();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A device that is already registered reads topics straight away. Otherwise the topics are
		// read once the handler receives ON_REGISTERED.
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

    private void setupPushConfiguration(List<Topic> newsTopicList) {
		// configurationHasChanged compares this snapshot with currentTopics through List.equals,
		// element by element using Topic.equals.
		originalTopics = TopicsManager.cloneTopics(newsTopicList);
		currentTopics = newsTopicList;

		if (!hasTopicsManager()) {
			showErrorView();
			return;
		}

		listAdapter = new TopicTeamTournamentExpandableListAdapter(getContext(), getTopicsManager().createTopicGroups(currentTopics), getCurrentTournamentList(), new TopicTeamTournamentExpandableListAdapter.TopicSelectedCallback() {
			@Override
			public void onTopicSelected(Team team, List<TopicGroup> teamTopics) {
				sendShowTeamTopicNotificationEvent(team, teamTopics);
			}
		});
		// An empty adapter is never attached; the no-topics message is shown instead.
		if (listAdapter.isEmpty()) {
			showEmptyView();
		} else {
			listView.setAdapter(listAdapter);
		}
	}

	private void sendShowTeamTopicNotificationEvent(Team team, List<TopicGroup> teamTopics) {
		// The team event is posted normally, but the groups are posted sticky, so the team
		// fragment still receives them if it registers after this post.
		getEventBus().post(new TeamTopicNotificationConfigurationFragment.ShowTeamTopicConfigurationEvent(team));
		getEventBus().postSticky(new TeamTopicNotificationConfigurationFragment.TeamTopicGroupsUpdateEvent(teamTopics));
	}

	private List<Tournament> getCurrentTournamentList() {
		return getSportBaseActivity().getTournamentListForSport(getSportProperties().getTournamentsUrl());
	}

	private boolean isGcmRegistered() {
		String id = GCMRegistrar.getRegistrationId(getContext());
		log.debug("isGcmRegistered id = %s", id);
		// An empty id or the literal "n/a" counts as not registered.
		return StringUtils.isNotEmpty(id) && !"n/a".equals(id);
	}

	private void initWidgets(View view) {
		listView = (ExpandableListView) view.findViewById(R.id.list_view);
		listView.setGroupIndicator(null);

		descriptionView = view.findViewById(R.id.descriptionView);
		centerProgressSpinner = view.findViewById(R.id.centerProgressSpinner);

		muteButton = (CompoundButton) view.findViewById(R.id.muteButton);
        // The toggle starts from the stored sound setting, which savePushConfiguration writes back
        // on every pause.
        muteButton.setChecked(Notifier.notificationSoundState(getContext()));
		view.findViewById(R.id.soundView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the whole row goes through performClick, so it behaves exactly like
				// tapping the toggle.
				muteButton.performClick();
			}
		});

		Button registerButton = (Button) view.findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user retry registration from the not-registered view.
				onGcmRegister();
			}
		});
	}

	private void savePushConfiguration() {
		Notifier.setNotificationSound(getContext(), muteButton.isChecked());
		// The sound setting is saved even when no topics were ever read; topics are sent only when
		// read and changed.
		if (hasConfiguration() && configurationHasChanged()) {
			registerNewConfiguration();
		}
	}

	private boolean configurationHasChanged() {
		return !originalTopics.equals(currentTopics);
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
        // Without the argument flag the spinner keeps whatever visibility the layout gives it.
        if (showCenterProgressSpinner)centerProgressSpinner.setVisibility(View.VISIBLE);
    }

    private void hideCenterViewSpinner() {
        if (showCenterProgressSpinner) centerProgressSpinner.setVisibility(View.INVISIBLE);
    }

	private void showErrorView() {
        // Skipped once the fragment has no view, for example when a result arrives after the view
        // is destroyed.
        if (getView() != null) {
            View view = getView().findViewById(R.id.noDataHolder);
            view.setVisibility(View.VISIBLE);
            hideListView();
            hideLoader();
        }
	}

	private void showEmptyView() {
        if (getView() != null) {
            View view = getView().findViewById(R.id.noDataHolder);
            TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
            // Replaces the holder's message text; showErrorView shows the same holder without
            // setting any text.
            errorMessage.setText(R.string.notification_no_topics_available);
            view.setVisibility(View.VISIBLE);
            hideListView();
        }
	}

	private void onGcmRegistered() {
		// The list stays hidden with the loader showing until successfulNotificationsReponse shows
		// it, or an error path replaces it.
		hideListView();
		showLoader();
		String registrationId = GCMRegistrar.getRegistrationId(getContext());
		log.debug("GCM registrationId = %s", registrationId);
		if (hasTopicsManager()) {
			// Topics are read with the GCM registration id, whereas registerNewConfiguration saves
			// with the device UUID.
			getTopicsManager().readTopics(getContext(), registrationId, getApplicationGcmId());
		} else {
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
		// notRegisteredError keeps the layout's default text; only these two cases replace it.
		setupErrorText(R.string.notification_no_account);
	}

	private void authenticationFailed() {
		hideLoader();
		showNotRegisteredView();
		setupErrorText(R.string.notification_invalid_password);
	}

	private void setupErrorText(int id) {
		TextView text = (TextView) getView().findViewById(R.id.not_registered_textview);
		text.setText(getResources().getText(id));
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
		// Uses the application context, so the fragment must be attached to an activity when this
		// is called.
		return getActivity().getApplicationContext();
	}

	private void onGcmRegister() {
		try {
			// checkDevice comes first and throws UnsupportedOperationException on devices without
			// GCM support. The listener is registered before register so the reply cannot arrive
			// unheard.
			GCMRegistrar.checkDevice(getContext());
			GcmMessageObserver.registerListener(gcmMessageHandler);
			GCMRegistrar.register(getContext(), getGcmApiProjectId());
		} catch (UnsupportedOperationException exception) {
			View noSupport = getView().findViewById(R.id.no_support);
			noSupport.setVisibility(View.VISIBLE);
			hideLoader();
		}
	}

	/**
	 * Keeps the subscribed topics in their original order. An empty input gives an empty list.
	 */
	private static List<Topic> getSelectedTopics(List<Topic> topics) {
		List<Topic> result = new ArrayList<>();
		for (Topic topic : topics) {
			if (topic.subscribed) {
				result.add(topic);
			}
		}
		return result;
	}

	private void registerNewConfiguration() {
		try {
			List<Topic> selectedTopics = getSelectedTopics(currentTopics);
			log.debug("registering new topics: %s", selectedTopics);
			if (hasTopicsManager()) {
				getTopicsManager().saveTopics(getContext(), getDeviceKey(), selectedTopics, getApplicationGcmId());
			}
		} catch (NotRegisteredException e) {
			// saveTopics reports an unregistered device this way. The user sees a toast, and the
			// snapshot is not updated.
			log.error(e, "User device does not seem to be registered. Not good!");
			displayToast(R.string.notification_save_failed);
		}
	}
}
