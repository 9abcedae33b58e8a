/*
 * Holds the score of one match period: a period label and the home and away goal counts, read from
 * a JSON object. It is Serializable with a fixed version id, so its three fields make up the
 * serialized form. A parse failure is logged and rethrown as IllegalArgumentException, so a
 * half-filled Score is never returned.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class Score implements Serializable {

    /**
     * Changing the field set without changing this id can break reading Score objects serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    public static Score createScoreFromJson(JSONObject jsonObject) {
        return new Score(jsonObject);
    }

    private static final Logger log = Logger.getLogger();

    private String period;
    private int homeTeamScore;
    private int awayTeamScore;

    private Score(JSONObject jsonObject) {
        try {
            // Period stays a String, so whatever label the JSON carries is passed through without
            // checks.
            this.period = JsonUtils.getStringCaseInsensitive(jsonObject, "period");
            this.homeTeamScore = JsonUtils.getIntCaseInsensitive(jsonObject, "homeTeam");
            this.awayTeamScore = JsonUtils.getIntCaseInsensitive(jsonObject, "awayTeam");
        } catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public String getPeriod() {
        return period;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{\"");
        b.append(", period=").append(getPeriod());
        b.append(", home=").append(getHomeTeamScore());
        b.append(", away=").append(getAwayTeamScore());
        b.append('}');
        return b.toString();
    }

}
