/*
 * Parses one player's tournament statistics from a JSON object into plain fields and two
 * insertion-ordered string maps. Both public factories go through the constructor that takes a key
 * set. That constructor reads the tournament id and name and requires the id. It parses the
 * optional goalkeeper sub-object into numeric fields that use -1 for "absent", copies the present
 * goalkeeper values into one map, and then copies each requested key holding a non-negative
 * integer into a second map. Callers test the has* methods before reading a goalkeeper figure, or
 * iterate the maps for display.
 */
package se.ixdazo.sportbladet.hockey.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class PlayerStatistics {

    private static final Logger log = Logger.getLogger();

    private int id;
    private int tournamentId;
    private String tournamentName;
    private String assists;
    private String assistsRankingTeam;
    private String avarageGoalsPerMatch;
    private String goalFrequency;
    private String goals;
    private String goalsRankingTeam;
    private String matchesPlayed;
    private String matchesPlayedForTeam;
    private String matchesPlayingFromStart;
    private String minutesPlayed;
    private String redCards;
    private String substitutionsIn;
    private String substitutionsOut;
    private String yellowCards;
    private String yellowRedCards;

    /**
     * Goalkeeper figures default to the -1 sentinel the has* methods test for. They stay -1 when
     * there is no goalKeeperStats object or a value is not supplied, so a real value of exactly -1
     * reads as absent.
     */
    private int goalsAgainst = -1;
    private double goalsAgainstAverage = -1;
    private int saves = -1;
    private double savesPercentage = -1;
    private int matchesWithZeroGoalsAgainst = -1;
    /**
     * Both maps start as the shared immutable empty map. Only the key-set constructor replaces
     * them with LinkedHashMaps, so objects built any other way expose empty, unmodifiable maps.
     */
    private Map<String, String> keyMap = Collections.emptyMap();
    private Map<String, String> goalKeeperKeyMap = Collections.emptyMap();

    /**
     * Creates statistics object from json data.
     *
     * @param jsonObject JSONObject containing jsonData
     * @return PlayerStatistics
     */
    public static PlayerStatistics createStatisticsFromJson(final JSONObject jsonObject) {
        // With no keys requested, the statistics map stays empty and only the goalkeeper map and
        // the identifying fields are filled.
        Set<String> emptySet = Collections.emptySet();
        return new PlayerStatistics(jsonObject, emptySet);
    }

    /**
     * Each key is looked up in the JSON and kept only when it holds a non-negative integer, and
     * the set's iteration order decides the map's order.
     */
    public static PlayerStatistics createStatisticsFromJson(final JSONObject jsonObject, Set<String> keys) {
        return new PlayerStatistics(jsonObject, keys);
    }

    /**
     * Reads every named statistic as a raw string without validating it, and parses the goalkeeper
     * figures too. The id is required, and a JSONException is logged and rethrown as
     * IllegalArgumentException.
     */
    private PlayerStatistics(final JSONObject jsonObject) {
        try {
            id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
            tournamentId = JsonUtils.optIntCaseInsensitive(jsonObject, "tournamentId", -1);
            tournamentName = JsonUtils.getStringCaseInsensitive(jsonObject, "tournamentName");
            assists = JsonUtils.getStringCaseInsensitive(jsonObject, "assists");
            assistsRankingTeam = JsonUtils.getStringCaseInsensitive(jsonObject, "assistsRankingTeam");
            avarageGoalsPerMatch = JsonUtils.getStringCaseInsensitive(jsonObject, "avarageGoalsPerMatch");
            goalFrequency = JsonUtils.getStringCaseInsensitive(jsonObject, "goalFrequency");
            goals = JsonUtils.getStringCaseInsensitive(jsonObject, "goals");
            goalsRankingTeam = JsonUtils.getStringCaseInsensitive(jsonObject, "goalsRankingTeam");
            matchesPlayed = JsonUtils.getStringCaseInsensitive(jsonObject, "matchesPlayed");
            matchesPlayedForTeam = JsonUtils.getStringCaseInsensitive(jsonObject, "matchesPlayedForTeam");
            matchesPlayingFromStart = JsonUtils.getStringCaseInsensitive(jsonObject, "matchesPlayingFromStart");
            minutesPlayed = JsonUtils.getStringCaseInsensitive(jsonObject, "minutesPlayed");
            redCards = JsonUtils.getStringCaseInsensitive(jsonObject, "redCards");
            substitutionsIn = JsonUtils.getStringCaseInsensitive(jsonObject, "substitutionsIn");
            substitutionsOut = JsonUtils.getStringCaseInsensitive(jsonObject, "substitutionsOut");
            yellowCards = JsonUtils.getStringCaseInsensitive(jsonObject, "yellowCards");
            yellowRedCards = JsonUtils.getStringCaseInsensitive(jsonObject, "yellowRedCards");

            setupGoalKeeperStatistics(jsonObject);

        } catch (final JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    private PlayerStatistics(final JSONObject jsonObject, Set<String> keys) {
        // A missing tournament id becomes -1 rather than failing the parse, unlike the required id
        // below.
        tournamentId = JsonUtils.optIntCaseInsensitive(jsonObject, "tournamentId", -1);
        tournamentName = JsonUtils.getStringCaseInsensitive(jsonObject, "tournamentName");
        try {
            id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
            keyMap = new LinkedHashMap<>();
            goalKeeperKeyMap = new LinkedHashMap<>();
            // Order matters here, because addGoalKeeperStatisticsToMap decides what to add through
            // the has* checks on these fields. If the two calls were swapped, every field would
            // still be -1 and the goalkeeper map would stay empty.
            setupGoalKeeperStatistics(jsonObject);
            addGoalKeeperStatisticsToMap(goalKeeperKeyMap);

            // Example with keys goals, assists and minutesPlayed holding "12", "-1" and "1.5":
            // only goals=12 is kept. The -1 fails the non-negative check, and "1.5" throws
            // NumberFormatException, which is logged at debug level and skipped. A null value is
            // skipped silently.
            for (String key : keys) {
                String value = JsonUtils.getStringCaseInsensitive(jsonObject, key);

                if (value != null) {
                    try {
                        int number = Integer.parseInt(value);

                        if (number >= 0) {
                            keyMap.put(key, value);
                        }
                    } catch (NumberFormatException e) {
                        log.debug("Failed to parse integer from  string value = %s", value);
                    }
                }
            }
        } catch (final JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    /**
     * Leaves all five goalkeeper fields at -1 when the goalKeeperStats object is absent. Otherwise
     * the ints fall back to -1 through the optional lookups, and the doubles through
     * getJsonDouble.
     */
    private void setupGoalKeeperStatistics(final JSONObject jsonObject) throws JSONException {
        final JSONObject goalKeeperStats = JsonUtils.getObjectCaseInsensitive(jsonObject, "goalKeeperStats");

        if (goalKeeperStats != null) {
            goalsAgainst = JsonUtils.optIntCaseInsensitive(goalKeeperStats, "goalsAgainst", -1);
            goalsAgainstAverage = getJsonDouble(goalKeeperStats, "goalsAgainstAverage");
            saves = JsonUtils.optIntCaseInsensitive(goalKeeperStats, "saves", -1);
            matchesWithZeroGoalsAgainst = JsonUtils.optIntCaseInsensitive(goalKeeperStats, "matchesWithZeroGoalsAgainst", -1);
            savesPercentage = getJsonDouble(goalKeeperStats, "savesPercentage");
        }
    }

    /**
     * Adds only present figures, in a fixed order: goalsAgainst, saves, savesPercentage (already
     * formatted as a percent string), then matchesWithZeroGoalsAgainst. The if blocks are
     * independent, and the goals-against average is parsed but never put into the map.
     */
    private void addGoalKeeperStatisticsToMap(Map<String, String> map) {
        if (hasGoalsAgainst()) {
            map.put("goalsAgainst", Integer.toString(getGoalsAgainst()));
        } if (hasSaves()) {
            map.put("saves", Integer.toString(getSaves()));
        } if (hasSavesPercentage()) {
            map.put("savesPercentage", getSavesPercentageAsString());
        } if (hasMatchesWithZeroGoalsAgainst()) {
            map.put("matchesWithZeroGoalsAgainst", Integer.toString(getMatchesWithZeroGoalsAgainst()));
        }
    }

    /**
     * Returns -1 when the string is empty by StringUtils.isEmpty or when Double.parseDouble
     * rejects it. For example, "2.35" gives 2.35 while "n/a" gives -1.
     */
    private double getJsonDouble(final JSONObject goalKeeperStats, final String key) {
        final String goalsAgainstAverage = JsonUtils.getStringCaseInsensitive(goalKeeperStats, key);
        double result = -1;
        if (!StringUtils.isEmpty(goalsAgainstAverage)) {
            try {
                result = Double.parseDouble(goalsAgainstAverage);
            } catch (final NumberFormatException ignored) {
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getAssists() {
        return assists;
    }


    public String getAssistsRankingTeam() {
        return assistsRankingTeam;
    }

    public String getAvarageGoalsPerMatch() {
        return avarageGoalsPerMatch;
    }

    public String getGoalFrequency() {
        return goalFrequency;
    }

    public String getGoals() {
        return goals;
    }

    public String getGoalsRankingTeam() {
        return goalsRankingTeam;
    }

    public String getMatchesPlayedForTeam() {
        return matchesPlayedForTeam;
    }

    public String getMatchesPlayed() {
        return matchesPlayed;
    }

    public String getMatchesPlayingFromStart() {
        return matchesPlayingFromStart;
    }

    public String getMinutesPlayed() {
        return minutesPlayed;
    }

    public boolean hasGoalsAgainst() {
        return getGoalsAgainst() != -1;
    }

    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    public boolean hasGoalsAgainsAvarage() {
        return getGoalsAgainstAverage() != -1;
    }

    public double getGoalsAgainstAverage() {
        return goalsAgainstAverage;
    }

    public boolean hasSaves() {
        return getSaves() != -1;
    }

    public int getSaves() {
        return saves;
    }

    public boolean hasSavesPercentage() {
        return getSavesPercentage() != -1;
    }

    public double getSavesPercentage() {
        return savesPercentage;
    }

    /**
     * Scales the stored fraction to a percent with one decimal. Locale.ENGLISH keeps the separator
     * a dot, so 0.912 becomes "91.2". The -1 sentinel would format as "-100.0", so check
     * hasSavesPercentage first.
     */
    public String getSavesPercentageAsString() {
        return String.format(Locale.ENGLISH, "%.1f", 100 * getSavesPercentage());
    }

    public boolean hasMatchesWithZeroGoalsAgainst() {
        return getMatchesWithZeroGoalsAgainst() != -1;
    }

    public int getMatchesWithZeroGoalsAgainst() {
        return matchesWithZeroGoalsAgainst;
    }

    public String getRedCards() {
        return redCards;
    }

    public String getSubstitutionsIn() {
        return substitutionsIn;
    }

    public String getSubstitutionsOut() {
        return substitutionsOut;
    }

    public String getYellowCards() {
        return yellowCards;
    }

    public String getYellowRedCards() {
        return yellowRedCards;
    }

    /**
     * Returns the internal map itself, holding only requested keys with non-negative integer
     * values.
     */
    public Map<String, String> getStatisticsMap() {
        return keyMap;
    }

    public Map<String, String> getGoalKeeperStatisticsMap() {
        return goalKeeperKeyMap;
    }

    @Override
    public String toString () {
        final StringBuilder b = new StringBuilder();
        b.append("{id=").append(getId());
        b.append("\"}");

        return b.toString();
    }

}
