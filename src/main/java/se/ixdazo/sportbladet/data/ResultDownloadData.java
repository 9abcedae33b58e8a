/*
 * Contract for a downloaded results bundle offering a schedule, league tables, ranking statistics
 * and a tournament list.
 */
package se.ixdazo.sportbladet.data;

import java.util.List;

public interface ResultDownloadData {
	Schedule getSchedule();
	List<TournamentTable> getTableData();
	TournamentRankingStat getStatistics();
	List<Tournament> getTournamentList();
}
