/*
 * Wraps a Tournament as one entry in a follow-selection list, recording whether it is selected and
 * building a FollowedTeam list whose selection flags come from a list of selected team ids.
 * createFollowedTournamentListFromTournament marks each tournament selected when its id appears in
 * the selected-id list. sortTournaments returns a reordered copy in which followed ids come first,
 * in their given order. As a TitleAndImageUrlItem the entry gives its name as title and the
 * country flag URL from SportProperties as image. Equality and hash code depend on id alone, so
 * two entries for the same tournament are equal whatever their selection state.
 */
package se.ixdazo.sportbladet.data;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

public class FollowedTournament implements Serializable, TitleAndImageUrlItem {

    private static final long serialVersionUID = 1L;

    /**
     * Null for entries made by createEmptyTournament; otherwise it is assigned before createTeams
     * runs, which reads it through getTournament.
     */
    private Tournament tournament;
    private int id;
    private String name;
    private String country;
    private String countryFlagUrl;
    private boolean selected;
    /**
     * Starts as the immutable shared empty list, so an empty tournament reports no teams until
     * setTeam replaces it.
     */
    private List<FollowedTeam> teams = Collections.emptyList();

    /**
     * Leaves id at 0, tournament, country and flag URL null, and teams empty.
     */
    private FollowedTournament(final String name) {
        this.name = name;
    }

    private FollowedTournament(final Tournament tournament, final boolean selected, final List<String> selectedTeamIds, final SportProperties properties) {
        this.tournament = tournament;
        this.selected = selected;
        this.id = tournament.getId();
        this.name = tournament.getName();
        this.country = tournament.getCountry();
        this.countryFlagUrl = properties.getCountryFlagUrl(country);
        // Must stay after the tournament field is assigned, because createTeams passes
        // getTournament() to each FollowedTeam it builds.
        this.teams = createTeams(properties, tournament.getTeams(), selectedTeamIds);
    }

    public static FollowedTournament createEmptyTournament(String name) {
        return new FollowedTournament(name);
    }

    /**
     * Keeps the input order; selection is a plain contains check, so each tournament costs one
     * scan of selectedTournamentIds.
     */
    public static List<FollowedTournament> createFollowedTournamentListFromTournament(final List<Integer> selectedTournamentIds,
            final List<String> selectedTeamIds, final List<Tournament> tournamentList, final SportProperties properties) {
        final List<FollowedTournament> followedTournaments = new ArrayList<>(tournamentList.size());
        for (Tournament tournament : tournamentList) {
            final boolean selected = selectedTournamentIds.contains(tournament.getId());
            final FollowedTournament ft = new FollowedTournament(tournament, selected, selectedTeamIds, properties);
            followedTournaments.add(ft);
        }
        return followedTournaments;
    }

    /**
     * Followed tournaments come first, in the order of the followed ids; the rest are sorted by name.
     */
    public static List<FollowedTournament> sortTournaments(final List<FollowedTournament> s_tournaments, final List<Integer> tournamentFollowedIds) {
        // Sorts a copy, leaving the caller's list in its original order.
        final List<FollowedTournament> tournaments = new ArrayList<FollowedTournament>(s_tournaments);
        // Maps each followed id to its position; for example, followed ids [7, 3] give {7=0, 3=1}.
        final Map<Integer, Integer> sortMap = createSortMap(tournamentFollowedIds);

        Collections.sort(tournaments, new Comparator<FollowedTournament>() {
            @Override
            public int compare(final FollowedTournament p_a, final FollowedTournament p_b) {
                final Integer a = sortMap.get(p_a.getId());
                final Integer b = sortMap.get(p_b.getId());

                // With that map, tournaments with ids 3, 9 and 7 sort as 7, 3, 9: two followed
                // entries compare by position, a followed entry beats an unfollowed one, and two
                // unfollowed entries compare by name with case-sensitive String.compareTo.
                if (bothTournamentAreFollowed(a, b)) {
                    return a.compareTo(b);
                } else if (tournamentIsFollowed(a)) {
                    return -1;
                } else if (tournamentIsFollowed(b)) {
                    return 1;
                } else {
                    return p_a.getName().compareTo(p_b.getName());
                }
            }

            private boolean tournamentIsFollowed(final Integer fav) {
                return fav != null;
            }

            private boolean bothTournamentAreFollowed(final Integer a, final Integer b) {
                return tournamentIsFollowed(a) && tournamentIsFollowed(b);
            }
        });
        return tournaments;
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Integer> createSortMap(final List<Integer> list) {
        final Map<Integer, Integer> map = new HashMap<>(list.size());
        final int n = list.size();
        for (int i = 0; i < n; i++) {
            // When an id repeats, the later index overwrites the earlier one, so that tournament
            // sorts at its last position.
            map.put(list.get(i), i);
        }
        return map;
    }

    private static void sortTournaments(List<FollowedTournament> tournaments) {
        Collections.sort(tournaments, new Comparator<FollowedTournament>() {
            @Override
            public int compare(FollowedTournament o1, FollowedTournament o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    public Tournament getTournament() {
        return tournament;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public int getId() {
        return id;
    }

    /**
     * Replaces the list as given, without sorting it or checking selection flags.
     */
    public void setTeam(List<FollowedTeam> teams) {
        this.teams = teams;
    }

    public List<FollowedTeam> getTeams() {
        return teams;
    }

    public boolean hasTeams() {
        return !getTeams().isEmpty();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<String> getSelectedTeamIds() {
        // Builds a fresh list on each call, holding the followed ids of selected teams in the
        // current team order.
        final List<String> selectedTeamIds = new ArrayList<String>();
        for (FollowedTeam followedTeam : getTeams()) {
            if (followedTeam.isSelected()) {
                selectedTeamIds.add(followedTeam.getFollowedId());
            }
        }
        return selectedTeamIds;
    }

    @Override
    public String getTitleString() {
        return getName();
    }

    @Override
    public String getUrlString() {
        return countryFlagUrl;
    }

    private List<FollowedTeam> createTeams(final SportProperties properties, List<Team> teams, List<String> selectedTeamIds) {
        final List<FollowedTeam> l = new ArrayList<FollowedTeam>(teams.size());
        for (Team team : teams) {
            final String teamFollowedId = FollowedTeam.getFollowedId(team, properties);
            // Selection is matched on the id produced by FollowedTeam.getFollowedId, not on the
            // team's own id.
            final boolean isSelected = selectedTeamIds.contains(teamFollowedId);
            final FollowedTeam followedTeam = FollowedTeam.createFollowedTeamFromTeam(getTournament(), team, isSelected, properties);
            l.add(followedTeam);
        }
        // Sorting here means getTeams and getSelectedTeamIds return teams ordered by name for
        // tournaments built from a Tournament.
        sortTeams(l);
        return l;
    }

    private static void sortTeams(List<FollowedTeam> teams) {
        Collections.sort(teams, new Comparator<FollowedTeam>() {
            @Override
            public int compare(FollowedTeam o1, FollowedTeam o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("{\"").append(getName());
        b.append(", id=").append(getId());
        b.append(", numberOfTeams=").append(getTeams().size());
        b.append('}');
        return b.toString();
    }

    @Override
    public int hashCode() {
        // Only id feeds the hash, matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass never equals a FollowedTournament.
        if (getClass() != obj.getClass())
            return false;
        FollowedTournament other = (FollowedTournament) obj;
        if (id != other.id)
            return false;
        return true;
    }

}
