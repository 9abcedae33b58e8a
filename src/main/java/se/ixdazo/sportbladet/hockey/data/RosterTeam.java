/*
 * Splits a team roster JSON object into keeper, defender and forward lists. Each list is built
 * from the JSON array under its own key and parsed player by player through RosterPlayer. The
 * three lists are created once in the constructor and are never null, so the has* methods call
 * isEmpty directly. Construction fails with IllegalArgumentException only when all three lists
 * come out empty.
 */
package se.ixdazo.sportbladet.hockey.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.RosterPlayer;

public class RosterTeam {

    private static final Logger log = Logger.getLogger();

    private List<RosterPlayer> keepersList;
    private List<RosterPlayer> defendersList;
    private List<RosterPlayer> forwardsList;

    /**
     * Creates roster object from json data.
     *
     * @param jsonObject JSONObject containing jsonData
     * @return RosterTeam
     */
    public static RosterTeam createRosterFromJson(final JSONObject jsonObject) {
        return new RosterTeam(jsonObject);
    }

    public List<RosterPlayer> getKeepersList() {
        return keepersList;
    }

    public boolean hasKeepers() {
        return !getKeepersList().isEmpty();
    }
    public List<RosterPlayer> getDefendersList() {
        return defendersList;
    }

    public boolean hasDefenders() {
        return !getDefendersList().isEmpty();
    }
    public List<RosterPlayer> getForwardsList() {
        return forwardsList;
    }

    public boolean hasForwards() {
        return !getForwardsList().isEmpty();
    }

    private RosterTeam(final JSONObject jsonObject) {

        keepersList = createPlayersList(jsonObject, "0");
        defendersList = createPlayersList(jsonObject, "2");
        forwardsList = createPlayersList(jsonObject, "5");

        // An empty position is allowed. A roster with no players at all is rejected after its JSON
        // is logged, and this includes a roster where every entry failed to parse.
        if(!hasKeepers() && !hasDefenders() && !hasForwards()){
            log.error("JsonData does not contains any player lists, json = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject");
        }
    }

    /**
     * A missing array gives an empty list. An entry that throws while being read or parsed is
     * logged and skipped, so three entries with index 1 malformed yield a two-player list.
     */
    private List<RosterPlayer> createPlayersList(final JSONObject jsonObject, final String jsonKey) {

        final List<RosterPlayer> list = new ArrayList<RosterPlayer>();

        final JSONArray array = JsonUtils.getArrayCaseInsensitive(jsonObject, jsonKey);
        final int length = array != null ? array.length() : 0;
        for (int i = 0; i < length; i++) {
            try {
                list.add(RosterPlayer.createPlayerFromJson(array.getJSONObject(i)));

            } catch (final Exception e) {
                log.error(e, "Failed to read from index = %d from json array = %s", i, array);
            }
        }

        return list;
    }
}
