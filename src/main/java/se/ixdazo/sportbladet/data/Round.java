/*
 * Groups the games of one numbered round, built either from a supplied list or from JSON. The JSON
 * path needs the round number and reads an optional games array, building each Game on its own;
 * games that fail are logged and skipped, so the rest still load. Without the array the list stays
 * immutable and empty.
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

public class Round {
    public static Round createRound(int round, List<Game> games) {
        return new Round(round, games);
    }
    
    public static Round createRoundFromJson(JSONObject round) {
        return new Round(round);
    }
    
    private static final Logger log = Logger.getLogger();

    private int round;
    private List<Game> games = Collections.emptyList();


    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getGames.
     */
    private Round(int round, List<Game> games) {
        this.round = round;
        this.games = games;
    }

    private Round(JSONObject jsonRound) {
        try {
            this.round = JsonUtils.getIntCaseInsensitive(jsonRound, "Round");
            JSONArray jsonGames = JsonUtils.getArrayCaseInsensitive(jsonRound, "Games");
            if (jsonGames != null) {
                this.games = createGames(jsonGames);
            }
        } catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonRound);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    /**
     * Keeps source order and drops failures, e.g. three games where index 1 is malformed yield a
     * two-game list with indices 0 and 2.
     */
    private List<Game> createGames(JSONArray jsonGames) {
        List<Game> list = new ArrayList<Game>();
        for (int index = 0, len = jsonGames.length(); index < len; ++index) {
            try {
                JSONObject jsonGame = jsonGames.getJSONObject(index);
                Game game = Game.createGameFromJson(jsonGame);
                log.debug("Game read = %s", game);
                list.add(game);
            } catch (Exception e) {
                log.error(e, "Failed to extract json object at index %d from game array = %s", index, jsonGames);
            }
        }

        return list;
    }

    public int getRound() {
        return round;
    }

    public List<Game> getGames() {
        return games;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("id=").append(getRound());
        b.append(", numberOfGames=\"").append(getGames().size());
        b.append("\"}");

        return b.toString();
    }
}
