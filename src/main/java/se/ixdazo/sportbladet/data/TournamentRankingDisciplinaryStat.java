/*
 * Holds one entry of a tournament disciplinary ranking: the yellow, yellow-red and red card counts
 * read from a JSON object, on top of whatever the superclass constructor reads from that same
 * object. Instances are built only through the static factory, which calls the private
 * constructor, and after that the counts can only be read through the getters.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentRankingDisciplinaryStat extends AbstractTournamentRankingStat {

    private static final Logger log = Logger.getLogger();

    private int yellowCardsInTournament;
    private int yellowRedCardsInTournament;
    private int redCardsInTournament;
    
    public static TournamentRankingDisciplinaryStat createDisciplinaryStatFromJson(JSONObject jsonObject)
    {
    	return new TournamentRankingDisciplinaryStat(jsonObject);
    }
    
    private TournamentRankingDisciplinaryStat(JSONObject jsonObject) {
        super(jsonObject);
        // All three counts must be present as integers. A failure on any one of them logs the
        // whole object and is rethrown as IllegalArgumentException, so no half-filled instance
        // reaches the caller.
        try {
            yellowCardsInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "yellowCardsInTournament");
            yellowRedCardsInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "yellowRedCardsInTournament");
            redCardsInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "redCardsInTournament");
        } catch (JSONException e) {
            log.error("Failed to parse tournament ranking stat jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    public int getYellowCardsInTournament() {
        return yellowCardsInTournament;
    }
    
    public int getYellowRedCardsInTournament() {
        return yellowRedCardsInTournament;
    }
    
    public int getRedCardsInTournament() {
        return redCardsInTournament;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"");
        builder.append(super.toString());
        builder.append(", yellowCards=");
        builder.append(getYellowCardsInTournament());
        builder.append(", yellowRedCards=");
        builder.append(getYellowRedCardsInTournament());
        builder.append(", redCards=");
        builder.append(getRedCardsInTournament());
        builder.append('}');
        return builder.toString();
    }
}
