/*
 * Holds one goal parsed from a JSON object: its id, the home and away scores, the scorer, which
 * side scored and its time value. createGoalFromJson builds it through the private constructor,
 * which reads keys case-insensitively through JsonUtils. A JSONException is logged with the raw
 * JSON and rethrown as an IllegalArgumentException. The class is Serializable.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class Goal implements Serializable {

    private static final long serialVersionUID = 1L;
    private final static Logger log = Logger.getLogger();

    private String id;
    private int homeScore;
    private int awayScore;
    private String player;
    private boolean isHomeScore;
    private int time;

    public static Goal createGoalFromJson(JSONObject object) {
        return new Goal(object);
    }

    private Goal(JSONObject object) {
        try {
            id = JsonUtils.getStringCaseInsensitive(object, "Id");
            homeScore = JsonUtils.getIntCaseInsensitive(object, "homeTeamScore");
            awayScore = JsonUtils.getIntCaseInsensitive(object, "awayTeamScore");
            player = JsonUtils.getStringCaseInsensitive(object, "player");
            // Only the exact string HOME marks a home goal; any other value, including a different
            // letter case or a missing value, leaves isHomeScore false.
            isHomeScore = "HOME".equals(JsonUtils.getStringCaseInsensitive(object, "scoringTeam"));
            time = JsonUtils.getIntCaseInsensitive(object, "time");
        } catch (JSONException e) {
            log.error("Failed to parse goal jsonData = %s", object);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public String getId() {
        return id;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public boolean isHomeScore() {
        return isHomeScore;
    }

    public String getPlayer() {
        return player;
    }

    public boolean hasPlayer() {
        // True only when StringUtils.isNotEmpty accepts the player name.
        return StringUtils.isNotEmpty(getPlayer());
    }

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("{id=").append(getId());
        b.append("time=").append(getTime());
        b.append(", ").append(getHomeScore());
        b.append("-").append(getAwayScore());
        b.append("\"}");
        return b.toString();
    }
}
