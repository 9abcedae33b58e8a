/*
 * Parses tournaments from JSON into objects with id, name, country, cup flag, name-sorted teams
 * and matches, and offers factories for placeholder tournaments and for lists of tournament ids.
 * createTournamentListFromSportJson and createTournamentListFromJson run the JSON constructor once
 * per array entry, and that constructor fills teams and matches through createTeams and
 * createMatches. sortTournaments then moves followed tournaments to the front. Flag image URLs
 * come from a static application reference that setSportApplication must set before getUrlString
 * returns anything but an empty string.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

public class Tournament implements Serializable, TitleAndImageUrlItem {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger();
	/**
	 * Static and shared by all instances, so it is not written out when a tournament is
	 * serialized.
	 */
	private static AbSportApplication application;

	public static void setSportApplication(AbSportApplication sportApplication) {
		application = sportApplication;
	}

	public static Tournament createEmptyTournament(String name) {
		// Placeholder tournaments get id -1 and a null country; since equality uses the id only,
		// any two made this way are equal.
		return createEmptyTournament(-1, name);
	}

	public static Tournament createEmptyTournament(int id, String name) {
		return createEmptyTournament(id, name, null);
	}

	public static Tournament createEmptyTournament(int id, String name, String country) {
		return new Tournament(id, name, country);
	}

	public static List<Tournament> createTournamentListFromSportJson(JSONObject jsonObject, SportProperties sportProperties) {
		try {
			// Reads only the first element of the "Sport" array, looked up with the exact key; a
			// missing key or empty array is logged and yields an empty immutable list.
			JSONObject sport = (JSONObject) jsonObject.getJSONArray("Sport").get(0);
			return createTournamentListFromJson(sport, sportProperties);
		}
		catch (JSONException e) {
			log.error(e, "Failed to get 'sport' tag from json object = %s", jsonObject);
			return Collections.emptyList();
		}
	}

	public static List<Tournament> createTournamentListFromJson(JSONObject jsonObject, SportProperties sportProperties) {
		// A missing Tournaments array gives an empty list, but an entry that is not an object, or
		// one the constructor fails to parse, throws IllegalArgumentException and no list is
		// returned.
		JSONArray tournaments = JsonUtils.getArrayCaseInsensitive(jsonObject, "Tournaments");

		if (tournaments == null)
			return Collections.emptyList();

		List<Tournament> tournamentList = new ArrayList<>();
		for (int i = 0, n = tournaments.length(); i < n; i++) {
			try {
				tournamentList.add(new Tournament(tournaments.getJSONObject(i), sportProperties));
			}
			catch (JSONException e) {
				log.error("Failed to access element %d in json array = %s", i, tournaments);
				throw new IllegalArgumentException("Failed to parse jsonObject", e);
			}
		}
		return tournamentList;
	}

	public static List<Integer> createTournamentIdListFromTeamJson(JSONObject jsonObject) {
		JSONArray array = JsonUtils.getArrayCaseInsensitive(jsonObject, "teamTournamentList");
		if (array == null)
			throw new IllegalArgumentException("Failed to parse jsonObject");
		List<Integer> ids = new ArrayList<>();
		JSONArray tournaments;
		try {
			// Only the first element's tournamentIds array is read; an empty teamTournamentList,
			// or a first element without that key, ends in IllegalArgumentException, as does any
			// id getInt cannot read.
			tournaments = array.getJSONObject(0).getJSONArray("tournamentIds");
		} catch (JSONException e) {
			log.error("Failed to access element %d in json array = %s", 0, array);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
		for (int i = 0, n = tournaments.length(); i < n; i++) {
			try {
				ids.add(tournaments.getInt(i));
			} catch (JSONException e) {
				log.error("Failed to access element %d in json array = %s", i, array);
				throw new IllegalArgumentException("Failed to parse jsonObject", e);
			}
		}
		return ids;
	}
	/**
	 * Example: tournaments with ids 1, 2, 3, 4 and followed ids [3, 1] give 3, 1, 2, 4: followed
	 * ones in the order of the followed list, then the rest in their input order. A null or empty
	 * followed list returns the input list itself, not a copy.
	 */
	public static List<Tournament> sortTournaments(List<Tournament> tournaments, List<Integer> tournamentFollowedIds) {
		if (tournamentFollowedIds != null && !tournamentFollowedIds.isEmpty()) {
			List<Tournament> newTournaments = new ArrayList<>();
			List<Tournament> tempTournaments = new ArrayList<>();
			for (Tournament tournament : tournaments) {
				if (tournamentFollowedIds.contains(tournament.getId()))
					newTournaments.add(tournament);
				else
					tempTournaments.add(tournament);
			}
			sortTournamentsInFollowedOrder(newTournaments, tournamentFollowedIds);
			newTournaments.addAll(tempTournaments);
			return newTournaments;
		}
		return tournaments;
	}

	private static void sortTournamentsInFollowedOrder(List<Tournament> tournaments, final List<Integer> tournamentFollowedIds) {
		Collections.sort(tournaments, new Comparator<Tournament>() {
			@Override
			public int compare(Tournament lhs, Tournament rhs) {
				// Compares positions in the followed list; every tournament passed here was found
				// in it, so indexOf never returns -1 here.
				return Integer.valueOf(tournamentFollowedIds.indexOf(lhs.getId())).compareTo(Integer.valueOf(tournamentFollowedIds.indexOf(rhs.getId())));
			}
		});
	}

	@SuppressLint("UseSparseArrays")
	private static Map<Integer,Integer> createSortMap(List<Integer> ids) {
		Map<Integer,Integer> sortMap = new HashMap<Integer, Integer>(ids.size());
		for (int i = 0, n = ids.size(); i < n; i++) {
			sortMap.put(ids.get(i), i);
		}
		return sortMap;
	}

	private int id;
	private String name;
	private String country;

	private boolean isCup;
	/**
	 * Start as immutable empty lists so hasTeams and hasMatches need no null check when the JSON
	 * has no Teams or Matches array.
	 */
	private List<Team> teams = Collections.emptyList();
	private List<Match> matches = Collections.emptyList();
	private String eventTimeResolution;

	private Tournament(int id, String name, String country) {
		this.id = id;
		this.name = name;
		this.country = country;
	}

	private Tournament(JSONObject jsonObject, SportProperties sportProperties) {
		try {
			id = JsonUtils.getIntCaseInsensitive (jsonObject, "Id");
			name = correctName(JsonUtils.getStringCaseInsensitive(jsonObject, "Name"));
			country = JsonUtils.getStringCaseInsensitive (jsonObject, "Country");
			// A missing country defaults to the literal "Sverige", which getUrlString then passes
			// on for the flag.
			if (country == null) {
				country = "Sverige";
			}
			eventTimeResolution = JsonUtils.getStringCaseInsensitive(jsonObject, "eventTimeResolution");

			setupUpCupStatus(jsonObject);

			JSONArray teamArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "Teams");
			if (teamArray != null) {
				teams = createTeams(teamArray);
			}

			JSONArray matchArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "Matches");
			if (matchArray != null) {
				matches = createMatches(matchArray, sportProperties);
			}

		}
		catch (JSONException e) {
			// Any JSONException while reading fields is logged and rethrown unchecked, which
			// createTournamentListFromJson lets propagate.
			log.error("Failed to parse tournament list jsonData = %s", jsonObject);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private String correctName(String name) {
		// Only this exact spelling is rewritten; every other name, including null, passes through
		// unchanged.
		if ("Hockey Allsvenskan".equals(name))
			return "HockeyAllsvenskan";
		return name;
	}

	private void setupUpCupStatus(JSONObject jsonObject) {
		String cupTree = JsonUtils.getStringCaseInsensitive(jsonObject, "CupTreeXml");
		// A tournament counts as a cup when its CupTreeXml string passes StringUtils.isNotEmpty;
		// the XML itself is not kept.
		isCup = StringUtils.isNotEmpty(cupTree);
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

	public boolean isCup() {
		return isCup;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public boolean hasTeams() {
		return !getTeams().isEmpty();
	}

	public List<Match> getMatches() {
		return matches;
	}

	public boolean hasMatches() {
		return !getMatches().isEmpty();
	}

	public boolean isMinuteResolution() {
		// Matched ignoring case, so "min" also counts; a missing value makes both resolution
		// checks false.
		return "MIN".equalsIgnoreCase(eventTimeResolution);
	}

	public boolean isSecondResolution() {
		return "SEC".equalsIgnoreCase(eventTimeResolution);
	}

	@Override
	public String getTitleString() {
		return getName();
	}

	@Override
	public String getUrlString() {
		// Empty string until setSportApplication has been called; otherwise the application maps
		// the country to a flag URL.
		return (application == null) ? "" : application.getCountryFlagUrlFromImageName(getCountry());
	}

	private static List<Team> createTeams(JSONArray array) {
		List<Team> teamList = new ArrayList<>();
		for (int i = 0, n = array.length(); i < n; i++) {
			try {
				teamList.add(Team.createTeamFromJson(array.getJSONObject(i)));
			}
			catch (Exception e) {
				log.error(e, "Failed to extract json object at index %d from team array = %s", i, array);
			}
		}
		sortTeams(teamList);
		return teamList;
	}

	private static List<Match> createMatches(JSONArray array, SportProperties sportProperties) {
		List<Match> matchList = new ArrayList<>();
		for (int i = 0, n = array.length(); i < n; i++) {
			try {
				matchList.add(Match.createMatchFromJson(array.getJSONObject(i), sportProperties));
			}
			catch (JSONException e) {
				log.error(e, "Failed to extract json object at index %d from match array = %s", i, array);
			}
		}
		return matchList;
	}

	private static void sortTeams(List<Team> teamList) {
		Collections.sort(teamList, new Comparator<Team>() {
			@Override
			public int compare(Team t1, Team t2) {
				// Orders by plain String.compareTo, so upper-case names sort before lower-case
				// ones.
				return t1.getName().compareTo(t2.getName());
			}
		});
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("{\"").append(getName());
		b.append(", id=").append(getId());
		b.append(", isCup=").append(isCup());
		b.append(", numberOfTeams=").append(getTeams().size());
		b.append('}');
		return b.toString();
	}

	@Override
	public int hashCode() {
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
		if (getClass() != obj.getClass())
			return false;
		Tournament other = (Tournament) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
