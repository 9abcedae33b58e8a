/*
 * Holds one match's identity, schedule, teams, officials and scores, built either from a JSON
 * object or from an existing Game. The JSON path reads each field by case-insensitive key, builds
 * both teams through Team's JSON factory and indexes any per-period scores by their period string.
 * The Game path copies id, location, teams, date and the two team scores, leaving name, referee
 * and airs date null, round 0 and the period map empty. Period getters look a period up in that
 * map and return 0 when it is missing, while the has-methods tell a missing period apart from a
 * real zero.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class MatchBasicInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger();
    
    /**
     * These strings are the keys of the scores map, so they must equal the period strings Score
     * reports exactly, since HashMap lookup is case-sensitive.
     */
    private static final String HALF_TIME =  "P1";
    private static final String FULL_TIME =  "FT";
    private static final String CURRENT_KEY = "CURRENT";
    private static final String OVER_TIME = "OT";
    
    private int id;
    private String name;
    private Date matchDate;
    private int round;
    private Date airsDate;
    private Team homeTeam;
    private Team awayTeam;
    
    private int homeScore;
    private int awayScore;
    
    private String venue;
    private String referee;
    
    /**
     * Starts as the immutable empty map so period lookups on a match without a scores array, or
     * one built from a Game, return null instead of failing; it is replaced by a HashMap only when
     * JSON supplies scores.
     */
    private Map<String,Score> scores =Collections.emptyMap();
    
    
    
    public static MatchBasicInfo createMatchBasicInfoFromGame(Game game) {
    	return new MatchBasicInfo(game);
    }
    
    public static MatchBasicInfo createMatchFromJson(JSONObject jsonObject) {
    	return new MatchBasicInfo(jsonObject);
    }
    
    /**
     * A JSONException from any field read is rethrown as IllegalArgumentException with the cause
     * attached; a missing team makes getTeam throw IllegalArgumentException itself, which passes
     * through uncaught, so callers only need to handle that one type.
     */
    private MatchBasicInfo(JSONObject jsonObject) {
        try {
            this.id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
            this.name = JsonUtils.getStringCaseInsensitive(jsonObject, "Name");
            this.homeScore =  JsonUtils.getIntCaseInsensitive(jsonObject, "homeScore");
            this.awayScore =  JsonUtils.getIntCaseInsensitive(jsonObject, "awayScore");
            this.matchDate = getDate(jsonObject, "matchDate");
            this.venue = JsonUtils.getStringCaseInsensitive(jsonObject, "venue");
            this.round = JsonUtils.getIntCaseInsensitive(jsonObject, "round");
            this.referee = JsonUtils.getStringCaseInsensitive(jsonObject, "referee");
            this.airsDate = getDate(jsonObject, "airsDate");
            homeTeam =  getTeam(jsonObject, "HomeTeam");
            awayTeam =  getTeam(jsonObject, "AwayTeam");
            
            // Scores are optional: without the array the map stays empty and every period getter
            // returns 0.
            JSONArray scoresJson = JsonUtils.getArrayCaseInsensitive(jsonObject, "Scores");
            if (scoresJson != null) {
            	this.scores = createScoresLists(scoresJson);
            }
        }
        catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    private MatchBasicInfo(Game game) {
        this.id = game.getId();
        this.venue = game.getLocation();
        this.homeTeam = game.getHomeTeam();
        this.awayTeam = game.getAwayTeam();
        this.matchDate = game.getMatchDate();
        // The totals come from the Team objects, so the Game must carry both teams or this line
        // throws NullPointerException.
        this.homeScore = game.getHomeTeam().getScore();
        this.awayScore = game.getAwayTeam().getScore();
    }
    

    /**
     * The JSON value is read as a long and handed to Date(long), i.e. milliseconds since the
     * epoch; 0 gives the epoch start.
     */
    private Date getDate(JSONObject jsonObject, String key) throws JSONException {
    	return new Date(JsonUtils.getLongCaseInsensitive(jsonObject, key));	
    }
    
    private Team getTeam(JSONObject jsonObject, String fieldName) {
        JSONObject teamJson = JsonUtils.getObjectCaseInsensitive(jsonObject, fieldName);
        if (teamJson == null) {
            throw new IllegalArgumentException("Failed to parse jsonObject. No " + fieldName +" in match");
        }
        return Team.createTeamFromJson(teamJson);
    }
    
    
    /**
     * A malformed entry is logged and skipped, so one bad score does not discard the rest; entries
     * sharing a period overwrite each other, e.g. "FT" at index 1 and again at index 3 leaves only
     * the index-3 score.
     */
    private Map<String,Score> createScoresLists(JSONArray scores) {
    	Map<String,Score> result = new HashMap<String,Score>();
        for (int index =0, len = scores.length(); index< len; ++index) {
            try {
                JSONObject jsonScore = scores.getJSONObject(index);
                Score score = Score.createScoreFromJson(jsonScore);
                result.put(score.getPeriod(), score);
            }
            catch (Exception e) {
                log.error(e, "Failed to extract json object at index %d from event array = %s", index, scores);
            }
        }
        
        return result;
    }
    

    public String getName() {
    	return this.name;
    }
    
    public int getId() {
    	return this.id;
    }
    
    public Date getMatchDate() {
    	return this.matchDate;
    }
    
    public int getRound() {
    	return this.round;
    }
    
    public String getMatchTime() {
    	return DateUtils.getHourMinute(matchDate);
    }
    
    public Date getAirsDate() {
    	return this.airsDate;
    }
    
    public Team getAwayTeam() {
    	return awayTeam;
    }
    
    public Team getHomeTeam() {
    	return homeTeam;
    }

    public int getHomeScore() {
      return homeScore;
    }

    public int getAwayScore() {
      return awayScore;
    }
    
    public String getVenue() {
    	return venue;
    }
    
    /**
     * Emptiness is judged by StringUtils, so this and hasReferee agree with whatever that helper
     * treats as empty.
     */
    public boolean hasVenue() {
    	return StringUtils.isNotEmpty(getVenue());
    }
    
    public String getReferee() {
    	return referee;
    }
    
    public boolean hasReferee() {
    	return StringUtils.isNotEmpty(getReferee());
    }
    
    
    public int getCurrentHomeScore() {
    	return getHomeScore(CURRENT_KEY);
    }
    
    public int getHalfTimeHomeScore() {
        return getHomeScore(HALF_TIME);
    }
    
    public int getFullTimeHomeScore() {
        return getHomeScore(FULL_TIME);
    }
    
    /**
     * Prefers the overtime score when one exists; with full time 2-2 and overtime 3-2 this returns
     * 3, without overtime it returns the full-time 2.
     */
    public int getFullTimeOrOverTimeHomeScore() {
    	return hasOverTimeScore() ? getOverTimeHomeScore() : getFullTimeHomeScore();
    }
    
    public int getOverTimeHomeScore() {
        return getHomeScore(OVER_TIME);
    }
    
    public int getCurrentAwayScore() {
    	return getAwayScore(CURRENT_KEY);
    }
    
    public int getHalfTimeAwayScore() {
        return getAwayScore(HALF_TIME);
    }
    
    public int getFullTimeAwayScore() {
        return getAwayScore(FULL_TIME);
    }
    
    public int getFullTimeOrOverTimeAwayScore() {
    	return hasOverTimeScore() ? getOverTimeAwayScore() : getFullTimeAwayScore();
    }
    
    public int getOverTimeAwayScore() {
    	return getAwayScore(OVER_TIME);
    }
    

    /**
     * Needed because the score getters return 0 both for a missing period and for a real goalless
     * one.
     */
    public boolean hasHalfTimeScore() {
        return scores.get(HALF_TIME) != null;
    }

    public boolean hasFullTimeScore() {
        return scores.get(FULL_TIME) != null;
    }
    
    public boolean hasOverTimeScore() {
        return scores.get(OVER_TIME) != null;
    }

    /**
     * Shared by every home getter: a missing period yields 0 instead of null.
     */
    private int getHomeScore(String period) {
        Score score = scores.get(period);
        return score == null ? 0 : score.getHomeTeamScore();
    }
    
    private int getAwayScore(String period) {
        Score score = scores.get(period);
        return score == null ? 0 : score.getAwayTeamScore();
    }
    @Override
    public String toString() {
    	// Produces the date, the time, a comma and "Home-Away"; both teams are dereferenced, so
    	// they must be set.
    	StringBuilder b = new StringBuilder();
    	b.append(DateUtils.getYearMonthDayCompact(matchDate)).append(' ');
    	b.append(DateUtils.getHourMinute(matchDate)).append(",");
    	b.append(homeTeam.getName()).append('-').append(awayTeam.getName());
    	return b.toString();
    }
}
