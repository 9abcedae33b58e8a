/*
 * Holds one match parsed from a JSON object: its id, location, home and away teams, play date and
 * status. createGameFromJson builds it through the private constructor, which reads each key
 * case-insensitively through JsonUtils. A JSONException, a date that cannot be parsed and a
 * missing team object each end in an IllegalArgumentException, with the raw data logged first, so
 * callers see one unchecked exception type for these failures.
 */
package se.ixdazo.sportbladet.data;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.MatchStatus;

public class Game {

    private final static Logger log = Logger.getLogger();

    private int id;
    private Date matchDate;
    private MatchStatus status;
    private Team awayTeam;
    private Team homeTeam;
    private String location;

    public static Game createGameFromJson(JSONObject object) {
        return new Game(object);
    }

    private Game(JSONObject object) {
        try {
            id = JsonUtils.getIntCaseInsensitive(object, "Id");
            location = JsonUtils.getStringCaseInsensitive(object, "Location");
            // Both team objects are required; getTeam throws instead of leaving a team null, and
            // toString depends on both teams being present.
            homeTeam = getTeam(object, "HomeTeam");
            awayTeam = getTeam(object, "AwayTeam");
            // PlayedDate must be a Zulu (UTC) time string that DateUtils.parseZuluTimeFromString
            // accepts; otherwise getDate logs the string and throws.
            matchDate = getDate(object, "PlayedDate");
            status = getStatusEnum(object);
        } catch (JSONException e) {
            log.error("Failed to parse game jsonData = %s", object);
            // Wrapping the exception in an unchecked one keeps the factory method free of checked
            // exceptions.
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    private Date getDate(JSONObject object, String key) throws JSONException {
        final String dateString = JsonUtils.getStringCaseInsensitive(object, key);
        try {
            return DateUtils.parseZuluTimeFromString(dateString);
        } catch (ParseException e) {
            log.error("Failed to parse game date jsonData = %s", dateString);
            throw new IllegalArgumentException("Failed to parse dateString: " + dateString, e);
        }
    }

    private Team getTeam(JSONObject object, String teamName) {
        final JSONObject teamObject = JsonUtils.getObjectCaseInsensitive(object, teamName);
        if (teamObject == null) {
            throw new IllegalArgumentException("Failed to parse jsonObject. No " + teamName + " in match");
        }
        return Team.createTeamFromJson(teamObject);
    }

    private MatchStatus getStatusEnum(JSONObject object) throws JSONException {
        // The numeric StatusCode is turned into a MatchStatus by MatchStatus.fromStatusCode.
        final int statusCode = JsonUtils.getIntCaseInsensitive(object, "StatusCode");
        return MatchStatus.fromStatusCode(statusCode);
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public String getMatchTime() {
        // Formats matchDate as hour and minute through DateUtils.
        return DateUtils.getHourMinute(matchDate);
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public MatchStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();

        b.append("{id=").append(getId());
        b.append(", arena=\"").append(getLocation());
        b.append(", ").append(getHomeTeam().getName());
        b.append("-").append(getAwayTeam().getName());
        b.append(", ").append(getHomeTeam().getScore());
        b.append("-").append(getAwayTeam().getScore());
        b.append("\"}");

        return b.toString();
    }
}
