/*
 * Holds one entry of a tournament goal-scorer ranking: the goal count read from a JSON object,
 * added to whatever the superclass constructor reads from it. Instances come only from the static
 * factory and can only be read afterwards.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentRankingGoalScorerStat extends AbstractTournamentRankingStat {

    private static final Logger log = Logger.getLogger();

    private int goalsInTournament;

    public static TournamentRankingGoalScorerStat createGoalScorerFromJson(JSONObject jsonObject)
    {
    	return new TournamentRankingGoalScorerStat(jsonObject);
    }
    
    private TournamentRankingGoalScorerStat(JSONObject jsonObject) {
        super(jsonObject);
        // A missing or non-integer goal count is logged and rethrown as IllegalArgumentException,
        // so callers get either a complete object or an exception.
        try {
            goalsInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "goalsInTournament");
        } catch (JSONException e) {
            log.error("Failed to parse tournament ranking stat jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public int getGoalsInTournament() {
    	return goalsInTournament;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"");
        builder.append(super.toString());
        builder.append(", goals=");
        builder.append(getGoalsInTournament());
        builder.append('}');
        return builder.toString();
    }
}
