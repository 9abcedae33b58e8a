/*
 * Chooses an icon for a match event by comparing the event type string with a set of known
 * prefixes.
 */
package se.ixdazo.sportbladet.hockey.data;

import java.util.LinkedHashMap;
import java.util.Map;

import se.ixdazo.sportbladet.hockey.R;

public class HockeyEvent {

    /**
     * Insertion order is the match order, and the first prefix that matches wins.
     * HOCKEY_PENALTY_SHOOTOUT must stay before HOCKEY_PENALTY, or shootout events would get the
     * plain penalty icon.
     */
    private static final Map<String, Integer> PREFIX_TO_IMAGE_ID_MAP = new LinkedHashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("DEFAULT", R.drawable.match_event_funfacts);
            put("GOAL", R.drawable.goal);
            put("SUBSTITUTION", R.drawable.match_event_substitution);
            put("HOCKEY_SHOT", R.drawable.hockey_shot);
            put("HOCKEY_PENALTY_SHOOTOUT", R.drawable.penalty_shot);
            put("HOCKEY_PENALTY", R.drawable.penalty);
            put("HOCKEY_GOALKEEPER", R.drawable.goalkeeper);
            put("PERIOD_", R.drawable.clock);
        }
    };

    /**
     * eventString must not be null. For example, "PERIOD_2" matches "PERIOD_" and returns the
     * clock icon.
     */
    public static int getDrawableIdForEvent(String eventString) {
        for (String key : PREFIX_TO_IMAGE_ID_MAP.keySet()) {
            if (eventString.startsWith(key)) {
                return PREFIX_TO_IMAGE_ID_MAP.get(key);
            }
        }
        // Returns 0 when no prefix matches.
        return 0;
    }

}
