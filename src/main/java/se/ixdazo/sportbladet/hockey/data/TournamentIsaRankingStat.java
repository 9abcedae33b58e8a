/*
 * Builds the list of ranking rows from the array under the PointsLeague key and passes the
 * percentage flag to every row. A missing array yields an immutable empty list, so hasStatistics
 * then returns false.
 */
package se.ixdazo.sportbladet.hockey.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentIsaRankingStat {

    private static final Logger log = Logger.getLogger();

    private List<TournamentIsaRankingItem> statisticsList;

    public static TournamentIsaRankingStat createRankingStatFromJson(final JSONObject jsonObject, boolean isPercentage) {
        return new TournamentIsaRankingStat(jsonObject, isPercentage);
    }

    private TournamentIsaRankingStat(final JSONObject jsonObject, boolean isPercentage) {
        final JSONArray statisticsJsonArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "PointsLeague");
        statisticsList = createStatisticsListFromJson(statisticsJsonArray, isPercentage);
    }

    /**
     * One unreadable element aborts the whole list. A JSONException from getJSONObject is logged
     * and rethrown as IllegalArgumentException, and exceptions thrown by the row constructor
     * propagate unchanged.
     */
    private static List<TournamentIsaRankingItem> createStatisticsListFromJson(final JSONArray array, boolean isPercentage) {
        if (array == null) {
            return Collections.emptyList();
        }

        final List<TournamentIsaRankingItem> list = new ArrayList<TournamentIsaRankingItem>();

        final int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                list.add(TournamentIsaRankingItem.createIsaRankingItemFromJson(array.getJSONObject(i), isPercentage));
            } catch (final JSONException e) {
                log.error("Failed to access element %d in json array = %s", i, array);
                throw new IllegalArgumentException("Failed to parse jsonObject", e);
            }
        }
        return list;
    }


    public List<TournamentIsaRankingItem> getStatisticsList() {
        return statisticsList;
    }

    /**
     * True only when the list exists and holds at least one row.
     */
    public boolean hasStatistics() {
        return getStatisticsList() != null && !getStatisticsList().isEmpty();
    }

    @Override
    public String toString () {
        final StringBuilder b = new StringBuilder();
        b.append("{\"");
        b.append('}');

        return b.toString();
    }

}
