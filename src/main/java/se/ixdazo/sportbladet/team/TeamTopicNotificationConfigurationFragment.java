/*
 * Screen listing one team's topic groups with subscription toggles. While resumed it is registered
 * on the event bus with sticky delivery and reacts to topic group updates, login changes and read
 * failures. The adapter is created in onStart over the fragment's own list, which update events
 * refill in place. Pausing unregisters and posts TopicTeamChangedEvent so other parts can act on
 * subscription changes.
 */
package se.ixdazo.sportbladet.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.event.FailedToReadTopicEvent;
import se.ixdazo.sportbladet.event.LoggedInEvent;
import se.ixdazo.sportbladet.event.TopicTeamChangedEvent;

public class TeamTopicNotificationConfigurationFragment extends SportBaseFragment {
	private List<TopicGroup> topicGroupList = new ArrayList<TopicGroup>();
	private ListView listView;
	private TeamTopicListAdapter adapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public void onStart() {
		super.onStart();
		findViews();
		doStatisticsRequest("lagnotiser/anpassa");
	}

	@Override
	public void onPause() {
		getEventBus().unregister(this);
		// Posted on every pause, whether or not any toggle changed.
		sendTeamTopicsConfigurationChangedEvent();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Progress stays visible until an update or failure event arrives; registerSticky can
		// deliver a stored update straight away.
		showTabBarProgress();
		getEventBus().registerSticky(this);
	}

	public static class TeamTopicGroupsUpdateEvent {
		private List<TopicGroup> topicGroups;

		public TeamTopicGroupsUpdateEvent(List<TopicGroup> topicGroups) {
			this.topicGroups = topicGroups;
		}

		public List<TopicGroup> getTopicGroups() {
			return topicGroups;
		}
	}

	public void onEventMainThread(TeamTopicGroupsUpdateEvent event) {
		// An empty topic list shows a message and leaves the screen.
		if (event.getTopicGroups().size() == 0) {
			displayToast(R.string.notification_no_topics_available_team);
			hideTabBarProgress();
			popBackStack();
		} else {
			// The list is refilled rather than replaced, because the adapter holds this same list
			// object.
			topicGroupList.clear();
			topicGroupList.addAll(event.getTopicGroups());
			adapter.notifyDataSetChanged();
			hideTabBarProgress();
		}
	}

	public void onEventMainThread(LoggedInEvent event) {
		// Login state decides the padlock mode, so all rows are redrawn.
		setLoginStatusOnListAdapter();
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(FailedToReadTopicEvent event) {
		displayToast(R.string.notification_could_not_read_topics_info);
		hideTabBarProgress();
		popBackStack();
	}

	public static class ShowTeamTopicConfigurationEvent {
		private Team team;

		public ShowTeamTopicConfigurationEvent(Team team) {
			this.team = team;
		}

		public Team getTeam() {
			return team;
		}
	}

	private void sendTeamTopicsConfigurationChangedEvent() {
		getEventBus().post(new TopicTeamChangedEvent());
	}

	private void setLoginStatusOnListAdapter() {
		// Logged-in users see locked topics without padlocks and may toggle them.
		if (getSportApplication().isLoggedIn()) {
			adapter.dontShowPadlockForLockedTopics();
		} else {
			adapter.showPadlockForLockedTopics();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_followed_team_tournament, container, false);
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	private void findViews() {
		// getView is available because onCreateView has run before onStart.
		listView = (ListView)getView().findViewById(R.id.listView);
		adapter = new TeamTopicListAdapter(topicGroupList);
		setLoginStatusOnListAdapter();
		listView.setAdapter(adapter);
	}
}
