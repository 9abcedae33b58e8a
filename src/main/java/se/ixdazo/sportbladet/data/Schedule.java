/*
 * Holds one season's schedule: a current round number and the list of rounds. It is built either
 * from parsed JSON or directly from values that are already known. When built from JSON, each
 * element of the rounds array is turned into a Round on its own. An element that fails is logged
 * and left out, so one broken round does not lose the rest of the schedule.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class Schedule {

    private static final Logger log = Logger.getLogger(Schedule.class);

    private int currentRound;
    /**
     * Starts as an immutable empty list, so getRounds never returns null when the JSON has no
     * rounds array; a successful parse replaces it with a mutable ArrayList.
     */
    private List<Round> rounds = Collections.emptyList();

    private Schedule(JSONObject jsonObject) {
        try {
            this.currentRound = JsonUtils.getIntCaseInsensitive(jsonObject, "CurrentRound");
            JSONArray roundsJson = JsonUtils.getArrayCaseInsensitive(jsonObject, "Rounds");
            if (roundsJson != null) {
                rounds = createRounds(roundsJson);
            }
        } catch (JSONException e) {
            log.error("Failed to parse schedule list jsonData = %s", jsonObject);
            // Turns a checked parse failure into an unchecked exception, so callers of the factory
            // need no try block but must expect IllegalArgumentException.
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    private Schedule(int currentRound, List<Round> rounds) {
        this.currentRound = currentRound;
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // through getRounds.
        this.rounds = rounds;
    }

    public static Schedule createScheduleListFromJson(JSONObject jsonObject) {
        return new Schedule(jsonObject);
    }

    /**
     * A schedule of the given rounds, such as one team's games.
     */
    public static Schedule createSchedule(int currentRound, List<Round> rounds) {
        return new Schedule(currentRound, rounds);
    }

    private static List<Round> createRounds(JSONArray teams) {
        List<Round> list = new ArrayList<Round>();
        int n = teams.length();
        for (int i = 0; i < n; i++) {
            try {
                // Each element is parsed separately, so a failure here only affects index i.
                list.add(Round.createRoundFromJson(teams.getJSONObject(i)));
            } catch (Exception e) {
                // Any exception, not only JSONException, is logged and the element dropped; with 5
                // elements where index 2 fails, 4 rounds remain and later rounds move down one
                // index.
                log.error(e, "Failed to extract json object at index %d from team array = %s", i, teams);
            }
        }
        return list;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public List<Round> getRounds() {
        return rounds;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{\"").append(getCurrentRound());
        b.append(", numberOfRounds=").append(getRounds().size());
        b.append('}');
        return b.toString();
    }

}
