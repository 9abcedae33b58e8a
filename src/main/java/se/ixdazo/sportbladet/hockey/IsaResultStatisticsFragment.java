/*
 * Displays a tournament's ranking statistics as one section of a sectioned list and forwards taps
 * on a player to a listener supplied by the caller. Data arrives through reloadData, which may run
 * before or after the view exists. When the list is not built yet, reloadAtCreate defers filling
 * it to onResume. The view needs "header.resource.id" and "tournament" in its arguments.
 */
package se.ixdazo.sportbladet.hockey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.hockey.data.TournamentIsaRankingStat;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.RankingIsaStatListSectionedAdapter;
import se.ixdazo.sportbladet.util.ShlRankingListAdapter;

public class IsaResultStatisticsFragment extends SportBaseFragment {
	private static final Logger log = Logger.getLogger();

	private RankingIsaStatListSectionedAdapter adapter;
	private ListView listView;

	private TournamentIsaRankingStat shlStatistics;
	/**
	 * Set when data must be shown but the list could not be filled yet; onResume clears it once it
	 * has filled the list.
	 */
	private boolean reloadAtCreate;

	private boolean showTeamName;

	private PlayerSelectedListener listener;

	@Override
	public void onResume() {
		super.onResume();

		if (reloadAtCreate) {
			updateList();
			reloadAtCreate = false;
		}
	}

	public void reloadData(TournamentIsaRankingStat statistics, PlayerSelectedListener playerListener, boolean showTeamName) {
		listener = playerListener;
		shlStatistics = statistics;
		this.showTeamName = showTeamName;

		// listView is null until onCreateView runs, so calling updateList here would fail.
		if (listView == null) {
			reloadAtCreate = true;
		} else {
			updateList();
		}
	}

	private Tournament getTournament() {
		return (Tournament) getArguments().getSerializable("tournament");
	}

	/**
	 * Taps are dropped, with only a log line, when no listener was supplied.
	 */
	protected void showPlayerStatistics(int playerId, String playerName, Team playerTeam) {
		log.debug("Showing selected player id = %d", playerId);
		if (listener != null) {
			listener.displayPlayerInfo(playerId, playerName, playerTeam);
		}
	}

	private void updateList() {
		listView.setVisibility(View.VISIBLE);
		// Clearing first keeps exactly one section, so repeated reloads replace the rows instead
		// of appending to them.
		adapter.clear();
		ShlRankingListAdapter.PlayerStatisticsListener adapterListener = new ShlRankingListAdapter.PlayerStatisticsListener() {

			@Override
			public void displayPlayerStatistics(int playerId, String playerName, Team team) {
				showPlayerStatistics(playerId, playerName, team);
			}
		};
		adapter.addSection(new ShlRankingListAdapter(adapterListener, shlStatistics.getStatisticsList(), getTournament(), showTeamName));
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_results_statistics_list, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
		int headerId = getArguments().getInt("header.resource.id");
		adapter = new RankingIsaStatListSectionedAdapter(getString(headerId));
		listView.setAdapter(adapter);
		// Data set before this view was created or recreated is shown again on the next onResume.
		if (shlStatistics != null) {
			reloadAtCreate = true;
		}
		return view;
	}
}
