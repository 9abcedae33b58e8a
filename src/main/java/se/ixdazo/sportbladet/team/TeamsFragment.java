/*
 * Teams screen: an expandable list whose first group holds the followed teams and whose other
 * groups hold followed tournaments grouped by country, sorted by name. setupData loads followed
 * team ids and tournaments on a new thread and passes the result to the main thread through
 * DownloadHandler, which applies it only while the fragment is resumed and visible. The stored
 * ResultData lets onResume rebuild the list without loading again. Loads also come from
 * onFragmentResume, reload, TeamsSetEvent and deferred reloads, and silentLoading hides the
 * progress indicator for one load.
 */
package se.ixdazo.sportbladet.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.FollowedCountry;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TeamsTournamentSectionExpandableAdapter;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

public class TeamsFragment extends SportBaseFragment {
	private static final Logger log = Logger.getLogger();

	private TeamsTournamentSectionExpandableAdapter sectionsAdapter;
	/**
	 * The host activity, set in onAttach; list item selections are forwarded to it.
	 */
	private OnTeamSelectedListener callback;
	/**
	 * Set when reload is called before the fragment is added; the next setUserVisibleHint call
	 * performs the load.
	 */
	private boolean pendingReload;
	/**
	 * While true, showLoader and hideLoader leave the progress bar alone; hideLoader clears it, so
	 * it covers one load.
	 */
	private boolean silentLoading;
	private ExpandableListView listView;
	private String addTeamsString;
	private String followedTeamsString;
	/**
	 * Null until the first load completes, which is how onResume decides between loading and just
	 * rebuilding.
	 */
	private ResultData resultData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host cannot receive team selections, with a message
			// naming the required interface.
			callback = (OnTeamSelectedListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + OnTeamSelectedListener.class.getName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here because the view from onCreateView exists by now.
		findViews();
		sectionsAdapter = new TeamsTournamentSectionExpandableAdapter(getSportApplication(),
				new TeamsTournamentSectionExpandableAdapter.ItemSelectedListener() {
					@Override
					public void itemSelected(TitleAndImageUrlItem item) {
						showResultForItem(item);
					}
				}
		);
		// Labels read once for the followed-teams group and its placeholder item.
		followedTeamsString = getString(R.string.followed_teams_followed);
		addTeamsString = getString(R.string.followed_teams_add_button);
	}

	@Override
	public void onStart() {
		super.onStart();
		doStatisticsRequest("teams");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teams, container, false);
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	@Override
	public void reload() {
		super.reload();
		// setupData needs the activity as context, so a fragment not yet added defers the load.
		if (isAdded()) {
			setupData();
		} else {
			pendingReload = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Beyond the framework call, only runs a deferred reload; the visibility value is not used.
		if (pendingReload) {
			pendingReload = false;
			setupData();
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		getSportBaseActivity().setTeamDrawerSelection();
		setupData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The argument is read and reset, so a silentLoading=true argument makes only the next
		// resume silent and later ones show progress.
		silentLoading = getAndClearArgumentValue("silentLoading");
		// First resume loads; later resumes reuse the stored data and only rebuild the list.
		if (resultData == null) {
			setupData();
		} else {
			setupSectionList();
		}

		// Registered only while resumed, matching the unregister in onPause.
		getEventBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getEventBus().unregister(this);
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamsSetEvent event) {
		log.debug("Received TeamSetEvent, reloading gui");
		// Reloads triggered by a changed team set run without the progress bar.
		silentLoading = true;
		setupData();
	}

	public interface OnTeamSelectedListener {
		public void onTeamItemSelected(TitleAndImageUrlItem team);
	}

	private void showResultForItem(TitleAndImageUrlItem item) {
		callback.onTeamItemSelected(item);
	}

	/**
	 * Contains the data necessary to create list
	 */
	private static class ResultData {
		private List<String> followedIdsList;
		private List<FollowedTournament> tournamentList;
	}

	/**
	 * Runs on the main thread, called from DownloadHandler.
	 */
	private void setupTournamentData(ResultData resultData) {
		this.resultData = resultData;
		setupSectionList();
	}

	// Abstract some of findViewById calls to single place.
	private void findViews() {
		listView = (ExpandableListView)getView().findViewById(R.id.listView);
		listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
		// A null indicator hides the default expand arrows on group rows.
		listView.setGroupIndicator(null);
	}

	private void hideLoader() {
		if (!silentLoading) {
			hideTabBarProgress();
		}
		// Cleared after every finished load, so the next load shows progress unless set again.
		silentLoading = false;
	}

	private void showLoader() {
		if (!silentLoading) {
			showTabBarProgress();
		}
	}

	private boolean getAndClearArgumentValue(String statusName) {
		boolean result;
		Bundle args = getArguments();
		if (args == null) {
			result = false;
		} else {
			result = args.getBoolean(statusName, false);
			// Clears the stored flag so it takes effect only once.
			getArguments().putBoolean(statusName, false);
		}
		return result;
	}

	private void setupSectionList() {
		setListData();
		listView.setAdapter(sectionsAdapter);
		// Group 0 is always the followed-teams group, because setListData adds it first.
		listView.expandGroup(0);
		hideLoader();
	}

	/*
	 * Compose the data in the section adapter data model.
	 */
	private void setListData() {
		List<FollowedCountry> countryList = new ArrayList<FollowedCountry>();
		countryList.add(createFollowedTeamsCountry());
		// Country groups follow the followed-teams group in name order.
		countryList.addAll(createCountryList(resultData.tournamentList));
		sectionsAdapter.setData(countryList);
	}

	/*
	 * Create the followed teams country object by extracting the teams from resultData.tournamentList used
	 * to look up the Teams belonging to FollowedTeamsProperties.getTeamIds();
	 */
	private FollowedCountry createFollowedTeamsCountry() {
		FollowedCountry followedTeams = FollowedCountry.createCountry(followedTeamsString);
		// With no followed teams the group holds one placeholder item with the add label and no
		// image URL.
		if (resultData.followedIdsList.isEmpty()) {
			followedTeams.addCountryItem(new TitleAndImageUrlItem() {
				@Override
				public String getUrlString() {
					return null;
				}

				@Override
				public String getTitleString() {
					return addTeamsString;
				}
			});
		} else {
			Map<String, FollowedTeam> teamMap = createTeamMap();
			// Order follows followedIdsList, and ids with no team in any loaded tournament are
			// skipped; ids [a, b] with only b found give one item, b.
			for (String followedId : resultData.followedIdsList) {
				FollowedTeam team = teamMap.get(followedId);
				if (team != null) {
					followedTeams.addCountryItem(team);
				}
			}
		}
		return followedTeams;
	}

	private Map<String, FollowedTeam> createTeamMap() {
		Map<String, FollowedTeam> teamMap = new HashMap<String, FollowedTeam>();
		for (FollowedTournament tournament : resultData.tournamentList) {
			for (FollowedTeam team : tournament.getTeams()) {
				// A team appearing in several tournaments maps to the last tournament visited.
				teamMap.put(team.getFollowedId(), team);
			}
		}
		return teamMap;
	}

	/*
	 * Map tournaments into a country
	 */
	private List<FollowedCountry> createCountryList(List<FollowedTournament> tournamentList) {
		// TreeMap keeps countries sorted by name; tournaments in Sverige, England, Sverige give
		// England, then Sverige with two items.
		Map<String, FollowedCountry> countryMap = new TreeMap<String, FollowedCountry>();
		for (FollowedTournament tournament : tournamentList) {
			String countryName = tournament.getCountry();
			FollowedCountry country = countryMap.get(countryName);
			if (country == null) {
				country = FollowedCountry.createCountry(countryName);
				countryMap.put(countryName, country);
			}
			country.addCountryItem(tournament);
		}
		return new ArrayList<FollowedCountry>(countryMap.values());
	}

	private void setupData() {
		// Captured on the main thread so the worker thread can build the properties objects with
		// it.
		final Context context = getActivity();
		// Created on the main thread, so its messages are handled there and may touch views.
		final Handler handler = new DownloadHandler(this);
		showLoader();
		// Each call starts its own thread, so overlapping loads can finish in any order and the
		// last applied result wins.
		new Thread() {
			@Override
			public void run() {
				SportProperties sportProperties = getSportProperties();
				// Without sport properties no message is sent and the list is not rebuilt.
				if (sportProperties != null) {
					ResultData resultData = new ResultData();
					FollowedTeamsProperties followedTeamsP = new FollowedTeamsProperties(context, sportProperties);
					resultData.followedIdsList = followedTeamsP.getTeamIds();
					FollowedTournamentsProperties followedTournamentsP = new FollowedTournamentsProperties(context, sportProperties);
					// Combines followed tournament ids, followed team ids and the tournaments with
					// teams obtained for the sport's tournaments URL.
					resultData.tournamentList = FollowedTournament.createFollowedTournamentListFromTournament(followedTournamentsP.getTournamentIds(),
							resultData.followedIdsList,
							getTournamentWithTeamsListForSport(sportProperties.getTournamentsUrl()),
							sportProperties
					);
					// Message code 1 is the only one DownloadHandler acts on.
					handler.sendMessage(handler.obtainMessage(1, resultData));
				}
			}
		}.start();
	}

	/**
	 * A weak reference, so a pending message does not keep a destroyed fragment in memory.
	 */
	private static class DownloadHandler extends Handler {
		private WeakReference<TeamsFragment> fragmentRef;

		public DownloadHandler(TeamsFragment fragment) {
			fragmentRef = new WeakReference<TeamsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TeamsFragment fragment = fragmentRef.get();
			// A result arriving while paused is dropped; the next onResume loads again if
			// resultData is still null.
			if ((fragment == null) || (!fragment.isResumed())) {
				log.warn("Not active fragment reference for handler");
			} else {
				switch (msg.what) {
					case 1:
						// A resumed but hidden fragment also drops the result and keeps its
						// previous list.
						if (fragment.isVisible()) {
							fragment.setupTournamentData((ResultData)msg.obj);
						}
						break;
				}
			}
		}
	}
}
