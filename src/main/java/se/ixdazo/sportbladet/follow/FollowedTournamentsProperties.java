/*
 * Stores the user's followed tournament ids in private shared preferences as one delimited string,
 * and posts an event on the application event bus after each save. A missing value reads as the
 * sentinel "unset", which isUnset uses to tell a never-saved list apart from a saved one. Every
 * read first runs convertTournamentIds, which maps the stored ids through the id map from
 * SportProperties, drops duplicates while keeping order, and writes the result back. Only then are
 * the ids parsed and returned.
 */
package se.ixdazo.sportbladet.follow;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.SportProperties;

public class FollowedTournamentsProperties {

    private static final Logger log = Logger.getLogger();

    private static final String DELIMITER = ",";

    /**
     * Preference key that holds the ids joined by DELIMITER.
     */
    private static final String TOURNAMENTID_LIST = "sorted.tournament.list";

    private Context context;
    private SportProperties sportProperties;

    private static final String FAVORITES_PREF_NAME = "favorite.tournaments";

    /**
     * Map from old to new tournament ids, loaded on first use and kept for the life of this
     * object.
     */
    private Map<Integer, Integer> idMap;

    public static class TournamentAddedEvent {
    }

    public static class TournamentsSetEvent {
    }

    public FollowedTournamentsProperties(Context context, SportProperties sportProperties) {
        this.context = context;
        this.sportProperties = sportProperties;
    }

    public void saveTournamentIds(List<Integer> tournamentIds) {
        store(tournamentIds);
        postEvent(new TournamentsSetEvent());
    }

    /**
     * Each call may rewrite stored data, because reading converts and stores the ids first.
     */
    public List<Integer> getTournamentIds() {
        return getFollowedTournamentIdsFromPreferences();
    }

    /**
     * Toggles one id: it is added at the end if absent and removed if present. The id is boxed
     * first so remove deletes by value, not by index. The list is copied because the read may
     * return an immutable empty list.
     */
    public void addOrRemoveTournamentId(int teamId) {
        Integer id = teamId;
        List<Integer> ids = new ArrayList<Integer>(getFollowedTournamentIdsFromPreferences());
        if (ids.contains(id)) {
            ids.remove(id);
        } else {
            ids.add(id);
        }
        store(ids);
        postEvent(new TournamentAddedEvent());
    }

    /**
     * True only while nothing has been stored under the key, or while the stored text is literally
     * "unset".
     */
    public boolean isUnset() {
        return "unset".equals(getTournamentIdsAsString(getPreference()));
    }

    private void store(List<Integer> tournamentIds) {
        // commit writes synchronously before returning.
        getPreference().edit().
                putString(TOURNAMENTID_LIST, stringify(tournamentIds)).commit();
    }

    private List<Integer> getFollowedTournamentIdsFromPreferences() {
        convertTournamentIds();
        String ids = getTournamentIdsAsString(getPreference());
        return hasFollowedIds(ids) ? getTournamentIdsFromPreferences(ids) : Collections.<Integer>emptyList();
    }

    private List<Integer> getTournamentIdsFromPreferences(String ids) {
        List<Integer> tournamentList = new ArrayList<Integer>();
        // Entries that StringUtils.toInteger turns into negative numbers are skipped.
        for (String id : ids.split(DELIMITER)) {
            int i = StringUtils.toInteger(id);
            if (i >= 0) {
                tournamentList.add(i);
            }
        }
        return tournamentList;
    }

    private String getTournamentIdsAsString(SharedPreferences prefs) {
        String string = prefs.getString(TOURNAMENTID_LIST, "unset");
        log.debug("tournament ids = %s", string);
        return string;
    }

    private SharedPreferences getPreference() {
        return context.getSharedPreferences(FAVORITES_PREF_NAME, 0);
    }

    /**
     * Example: stored "3,7,3" with a map of 3 to 12 gives 12, 7, 12, which the LinkedHashSet
     * reduces to 12, 7 before they are stored again. Nothing is written when no ids are stored.
     */
    private void convertTournamentIds() {
        SharedPreferences prefs = getPreference();
        String ids = getTournamentIdsAsString(prefs);
        if (hasFollowedIds(ids)) {
            Set<Integer> newIds = new LinkedHashSet<Integer>();
            List<Integer> oldIds = getTournamentIdsFromPreferences(ids);
            for (Integer oldTournanmentId : oldIds) {
                newIds.add(mapOldIdToNewId(oldTournanmentId));
            }
            store(new ArrayList<Integer>(newIds));
        }
    }

    private boolean hasFollowedIds(String ids) {
        return StringUtils.isNotEmpty(ids) && !"unset".equals(ids);
    }

    private Integer mapOldIdToNewId(Integer oldTournanmentId) {
        if (idMap == null) {
            idMap = sportProperties.getTournamentIdMap();
        }
        // Ids missing from the map are kept unchanged.
        return idMap.containsKey(oldTournanmentId) ? idMap.get(oldTournanmentId) : oldTournanmentId;
    }

    private void postEvent(Object event) {
        AbSportApplication.getApplicationEventBus().post(event);
    }

    private String stringify(List<Integer> tournamentIds) {
        return StringUtils.stringify(tournamentIds, DELIMITER);
    }

}
