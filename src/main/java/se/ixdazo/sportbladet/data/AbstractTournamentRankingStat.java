/*
 * Base for per-player tournament ranking statistics, holding the shared player, team and
 * tournament fields read from JSON or copied from another instance.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

/**
 * Data structure that defines a base abstract player statistics.
 */
public abstract class AbstractTournamentRankingStat {

    private static final Logger log = Logger.getLogger();

    private int id;
    private int playerId;
    private int matchesPlayedInTournament;

    private String playerName;
    private String teamName;
    private String tournamentName;

    /**
     * Copies every shared field from stat, so a subclass can build a new instance from an existing
     * one without parsing JSON again.
     */
    protected AbstractTournamentRankingStat(AbstractTournamentRankingStat stat) {
        id = stat.id;
        playerId = stat.playerId;
        playerName = stat.playerName;
        teamName = stat.teamName;
        tournamentName = stat.tournamentName;
        matchesPlayedInTournament = stat.matchesPlayedInTournament;
    }

    /**
     * Keys are matched case-insensitively through JsonUtils. Any JSONException is logged and
     * rethrown as IllegalArgumentException, so callers get an unchecked failure for a bad record.
     */
    protected AbstractTournamentRankingStat(JSONObject jsonObject) {
        try {
            id = JsonUtils.getIntCaseInsensitive(jsonObject, "id");
            playerId = JsonUtils.getIntCaseInsensitive(jsonObject, "playerId");
            // A space is added after each comma at parse time; for example, "Last,First" is stored
            // as "Last, First".
            playerName = correctComma(JsonUtils.getStringCaseInsensitive(jsonObject, "playerName"));
            teamName = JsonUtils.getStringCaseInsensitive(jsonObject, "teamName");
            tournamentName = JsonUtils.getStringCaseInsensitive(jsonObject, "tournamentName");
            matchesPlayedInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "matchesPlayedInTournament");
        } catch (JSONException e) {
            log.error("Failed to parse tournament ranking stat jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public int getId() {
        return id;
    }

    public int getPlayerId() {
        return playerId;
    }
    
    public String getPlayerName() {
        // Names stored as "Last, First" come back as "First Last"; names without a comma are
        // returned unchanged.
        return playerName.contains(",") ? swapNames(playerName) : playerName;
    }
    
    public int getMatchesPlayedInTournament() {
        return matchesPlayedInTournament;
    }
    
    public String getTeamName() {
        return teamName;
    }
    
    public String getTournamentName() {
        return tournamentName;
    }
    
    private String swapNames(String playerNameToSwap) {
        String[] splittedName = playerNameToSwap.split(",");
        // Only the first two comma-separated parts are used, trimmed and swapped; for example,
        // "Last, First" becomes "First Last".
        return splittedName.length >= 2 ? splittedName[1].trim() + " " + splittedName[0].trim() : splittedName[0];
    }
    
    private static String correctComma(String playerName) {
        return playerName.replace(",", ", ");
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(getTournamentName());
        b.append(", playerId=").append(getPlayerId());
        b.append(", playerName=").append(getPlayerName());
        b.append(", teamName=").append(getTeamName());
        b.append(", playedMatches=").append(getMatchesPlayedInTournament());
        return b.toString();
    }
}
