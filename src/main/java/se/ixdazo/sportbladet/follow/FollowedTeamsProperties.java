/*
 * Keeps the user's followed team ids as one comma-joined string in a private SharedPreferences
 * file, and posts an event on the application event bus after each change. Every read first runs
 * convertTeamIds, which rewrites the stored ids through the team id map from SportProperties and
 * drops repeats, so reading also writes. addOrRemoveTeamId toggles one id and posts TeamAddedEvent
 * or TeamRemovedEvent. saveTeamIds replaces the whole list and posts TeamsSetEvent.
 */
package se.ixdazo.sportbladet.follow;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.SportProperties;

public class FollowedTeamsProperties {

    private static final String TEAMID_LIST = "sorted.team.list";
    private static final String DELIMITER = ",";
    private static final String FAVORITE_PREF_NAME = "favorite.teams";
    private static final Logger log = Logger.getLogger();

    private Context context;
    /**
     * Fetched from SportProperties on the first mapping and kept for the life of this object; if
     * getTeamIdMap returns null, the fetch is tried again on the next lookup.
     */
    private Map<String, String> teamIdMap;
    private SportProperties sportProperties;

    public FollowedTeamsProperties(Context pcontext, SportProperties psportProperties) {
        context = pcontext;
        sportProperties = psportProperties;
    }

    public void saveTeamIds(List<String> teamIds) {
        store(teamIds);
        postEvent(new TeamsSetEvent());
    }

    public List<String> getTeamIds() {
        return getFollowedFromPreferences();
    }

    /**
     * Toggles membership. With "a,b" stored, teamId "b" leaves "a" and posts
     * TeamRemovedEvent("b"), while "c" gives "a,b,c" and posts TeamAddedEvent("c"). The read
     * result is copied into a new ArrayList before it is edited.
     */
    public void addOrRemoveTeamId(String teamId) {
        List<String> ids = new ArrayList<String>(getFollowedFromPreferences());
        ChangeEvent event = null;
        if (ids.contains(teamId)) {
            ids.remove(teamId);
            event = new TeamRemovedEvent(teamId);
        } else {
            ids.add(teamId);
            event = new TeamAddedEvent(teamId);
        }
        store(ids);
        postEvent(event);
    }

    /**
     * Unlike saveTeamIds, this posts no event; commit() writes synchronously before returning.
     */
    public void store(List<String> ids) {
        String teamIds = stringify(ids);
        log.debug("FollowedTeamProperties: saving ids = %s", teamIds);
        getPreference().edit().putString(TEAMID_LIST, teamIds).commit();
    }

    /**
     * Conversion runs before the read, so the ids returned are already mapped and free of
     * duplicates.
     */
    private List<String> getFollowedFromPreferences() {
        convertTeamIds();
        String ids = getTeamIdsAsString(getPreference());
        log.debug("Reading followed ids = %s", ids);
        return getTeamIdsFromPreferences(ids);
    }

    private List<String> getTeamIdsFromPreferences(String ids) {
        List<String> idList = new ArrayList<String>();
        // An empty or missing value yields an empty list rather than a list holding one empty id.
        if (StringUtils.isNotEmpty(ids)) {
            for (String id : ids.split(DELIMITER)) {
                idList.add(id);
            }
        }
        return idList;
    }

    private String getTeamIdsAsString(SharedPreferences preference) {
        return preference.getString(TEAMID_LIST, "");
    }

    private SharedPreferences getPreference() {
        return context.getSharedPreferences(FAVORITE_PREF_NAME, Context.MODE_PRIVATE);
    }

    // Rewrites stored team ids through the old-to-new id map, dropping duplicates
    private void convertTeamIds() {
        SharedPreferences pref = getPreference();
        String ids = getTeamIdsAsString(pref);
        if (StringUtils.isNotEmpty(ids)) {
            // LinkedHashSet keeps first-seen order and drops ids that map to the same new id, so
            // "old1,new1" with old1 mapped to new1 is stored as "new1".
            Set<String> idSet = new LinkedHashSet<String>();
            for (String id : getTeamIdsFromPreferences(ids)) {
                idSet.add(mapOldTeamIdToNewTeamId(id));
            }
            store(new ArrayList<String>(idSet));
        }
    }

    private String mapOldTeamIdToNewTeamId(String teamId) {
        if (teamIdMap == null) {
            teamIdMap = sportProperties.getTeamIdMap();
        }
        if (teamIdMap != null && teamIdMap.containsKey(teamId)) {
            return teamIdMap.get(teamId);
        }
        return teamId;
    }

    private void postEvent(Object event) {
        AbSportApplication.getApplicationEventBus().post(event);
    }

    private String stringify(List<String> ids) {
        return StringUtils.stringify(ids, DELIMITER);
    }

    /**
     * Base of the added and removed events, carrying the single team id that changed.
     */
    private static class ChangeEvent {

        private String id;

        public ChangeEvent(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static class TeamsSetEvent {
    }

    public static class TeamRemovedEvent extends ChangeEvent {

        public TeamRemovedEvent(String id) {
            super(id);
        }
    }

    public static class TeamAddedEvent extends ChangeEvent {

        public TeamAddedEvent(String id) {
            super(id);
        }
    }

}
