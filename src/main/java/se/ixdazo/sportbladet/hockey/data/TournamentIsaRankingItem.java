/*
 * Parses one row of a player ranking from JSON: player id, name, team id, games played, and the
 * ranked value taken from the points field. The value is kept as a string, either as given or, for
 * percentage rankings, rescaled to a whole-number percent. A JSONException is logged and rethrown
 * as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.hockey.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentIsaRankingItem {

    private static final Logger log = Logger.getLogger();

    private int id;
    private String playerName;
    private int teamId;
    private int matchesPlayedInTournament;
    private String value;

    public static TournamentIsaRankingItem createIsaRankingItemFromJson(final JSONObject jsonObject, boolean isPercentage) {
        return new TournamentIsaRankingItem(jsonObject, isPercentage);
    }

    private TournamentIsaRankingItem(final JSONObject jsonObject, boolean isPercentage) {
        try {
            id = JsonUtils.getIntCaseInsensitive(jsonObject, "id");
            playerName = JsonUtils.getStringCaseInsensitive(jsonObject, "name");
            teamId = JsonUtils.getIntCaseInsensitive(jsonObject, "teamId");
            matchesPlayedInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "gamesPlayed");

            String valueString = JsonUtils.getStringCaseInsensitive(jsonObject, "points");

            // Percentage values are multiplied by 100 and then truncated by the int cast, not
            // rounded: "0.875" becomes 87.5 and then "87". Non-numeric text makes
            // Double.parseDouble throw NumberFormatException, which the JSONException handler does
            // not catch, so it reaches the caller.
            if (isPercentage) {
                value = Integer.toString((int) (Double.parseDouble(valueString) * 100));
            } else {
                value = valueString;
            }
        } catch (final JSONException e) {
            log.error("Failed to parse tournament ranking stat jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public int getId() {
        return id;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getMatchesPlayedInTournament() {
        return matchesPlayedInTournament;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString () {
        final StringBuilder b = new StringBuilder();
        b.append("{\"").append(getPlayerName());
        b.append(", value=").append(getValue());
        b.append('}');

        return b.toString();
    }

}
