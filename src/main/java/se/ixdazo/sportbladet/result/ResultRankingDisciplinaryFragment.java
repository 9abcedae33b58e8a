/*
 * Fills the ranking list with the tournament's disciplinary statistics, or shows the no-statistics
 * state when the statistics or the list are absent or empty. The inherited section adapter is
 * cleared, told whether any player has a match count, and given one section whose row clicks reach
 * showPlayerStatistics.
 */
package se.ixdazo.sportbladet.result;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TournamentRankingDisciplinaryStat;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.util.BaseRankingStatListSectionedAdapter;

public class ResultRankingDisciplinaryFragment extends BaseResultRankingFragment {

	@Override
	protected void updateList() {
		// Clearing first keeps repeated updates from stacking duplicate sections.
		adapter.clear();
		
		TournamentRankingStat statistics = resultData.getStatistics();
		if (statistics == null) {
			showNoStatistics();
		} else {
			List<TournamentRankingDisciplinaryStat> statList = statistics.getDisciplinaryList();
			// An empty list is handled the same way as missing statistics.
			if (statList.isEmpty()) {
				showNoStatistics();
			} else {
				adapter.setShowPlayedMatches(hasPlayedMatchNumbers(statList));
				
				// The anonymous listener forwards row clicks to this fragment's
				// showPlayerStatistics, with team names controlled by showTeamName.
				adapter.addSection(new RankingDisciplinaryListAdapter(new PlayerStatisticsListener() {
					@Override
					public void displayPlayerStatistics(int playerId, String playerName, String teamName, String tournamentName) {
						ResultRankingDisciplinaryFragment.this.showPlayerStatistics(playerId, playerName, teamName, tournamentName);
					}
				}, statList, showTeamName));
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected int getStatisticsLayoutId() {
		return R.layout.fragment_results_statistics_list;
	}

	@Override
	protected BaseRankingStatListSectionedAdapter createSectionAdapter() {
		return new RankingDisciplinaryStatListSectionedAdapter();
	}
}
