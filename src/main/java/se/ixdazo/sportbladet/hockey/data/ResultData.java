/*
 * Holds the parts of one results download (table data, schedule, ranking statistics, ISA ranking
 * statistics and tournament list) behind the ResultDownloadData interface. Every constructor
 * chains down to the five-argument one and passes null for the parts it does not take. As a
 * result, every getter except getTournamentList can return null.
 */
package se.ixdazo.sportbladet.hockey.data;

import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.data.TournamentTable;

public class ResultData implements ResultDownloadData {

    private List<TournamentTable> tableData;
    private Schedule schedule;
    private TournamentRankingStat statistics;
    private List<TournamentIsaRankingStat> isaStatistics;
    private List<Tournament> tournamentList;

    /**
     * Schedule only: this goes through the four-argument constructor, which adds a null tournament
     * list.
     */
    public ResultData(final Schedule schedule) {
        this(null, schedule, null, null);
    }

    /**
     * Keeps only the schedule and the tournament list, leaving table data and both statistics
     * null.
     */
    public ResultData(final Schedule schedule, List<Tournament> tournamentList) {
        this(tournamentList, null, schedule, null, null);
    }

    public ResultData(final List<TournamentTable> tableData, final Schedule schedule, final TournamentRankingStat statistics, final List<TournamentIsaRankingStat> isaStatistics) {
        this(null, tableData, schedule, statistics, isaStatistics);
    }

    public ResultData(List<Tournament> tournamentList, final List<TournamentTable> tableData, final Schedule schedule, final TournamentRankingStat statistics, final List<TournamentIsaRankingStat> isaStatistics) {
        this.tournamentList = tournamentList;
        this.tableData = tableData;
        this.schedule = schedule;
        this.statistics = statistics;
        this.isaStatistics = isaStatistics;
    }

    @Override
    public List<TournamentTable> getTableData() {
        return tableData;
    }

    @Override
    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public TournamentRankingStat getStatistics() {
        return statistics;
    }

    public List<TournamentIsaRankingStat> getIsaStatistics() {
        return isaStatistics;
    }

    @Override
    public List<Tournament> getTournamentList() {
        // A null tournament list is reported as an immutable empty list, so callers can iterate it
        // without a null check. A supplied list is returned as is.
        return tournamentList == null ? Collections.<Tournament>emptyList() : tournamentList;
    }

}
