/*
 * Parses the same tournament JSON shape but keeps only id, name, country, cup flag and event time
 * resolution, with no teams or matches. Lists come from createTournamentListFromSportJson or
 * createTournamentListFromJson, which call the JSON constructor once per entry; sortTournaments
 * moves followed ones first, and getUrlString depends on the static application reference set
 * through setSportApplication.
 */
package se.ixdazo.sportbladet.data;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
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

public class TournamentInfo implements Serializable, TitleAndImageUrlItem {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger();
	/**
	 * Static and shared by all instances, so it is not serialized with them.
	 */
	private static AbSportApplication application;

	public static void setSportApplication(AbSportApplication sportApplication) {
		application = sportApplication;
	}

	public static TournamentInfo createEmptyTournament(String name) {
		// Placeholder with id -1 and null country; equality uses only the id, so such placeholders
		// are all equal to each other.
		return createEmptyTournament(-1, name);
	}

	public static TournamentInfo createEmptyTournament(int id, String name) {
		return createEmptyTournament(id, name, null);
	}

	public static TournamentInfo createEmptyTournament(int id, String name, String country) {
		return new TournamentInfo(id, name, country);
	}

	public static List<TournamentInfo> createTournamentListFromSportJson(JSONObject jsonObject, SportProperties sportProperties) {
		try {
			// Only JSONException is turned into an empty list; the first array element is cast to
			// JSONObject directly.
			JSONObject sport = (JSONObject) jsonObject.getJSONArray("Sport").get(0);
			return createTournamentListFromJson(sport, sportProperties);
		}
		catch (JSONException e) {
			log.error(e, "Failed to get 'sport' tag from json object = %s", jsonObject);
			return Collections.emptyList();
		}
	}

	public static List<TournamentInfo> createTournamentListFromJson(JSONObject jsonObject, SportProperties sportProperties) {
		JSONArray tournaments = JsonUtils.getArrayCaseInsensitive(jsonObject, "Tournaments");

		// A missing array gives an empty list; a failing entry throws IllegalArgumentException for
		// the whole call.
		if (tournaments == null)
			return Collections.emptyList();

		List<TournamentInfo> tournamentList = new ArrayList<>();
		for (int i = 0, n = tournaments.length(); i < n; i++) {
			try {
				tournamentList.add(new TournamentInfo(tournaments.getJSONObject(i), sportProperties));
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
			// An empty teamTournamentList or a first element lacking tournamentIds throws
			// IllegalArgumentException, as does an id getInt cannot read.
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
	 * Followed tournaments are moved to the front but keep their input order: ids 1, 2, 3, 4 with
	 * followed [3, 1] give 1, 3, 2, 4. A null or empty followed list returns the same list object.
	 */
	public static List<TournamentInfo> sortTournaments(List<TournamentInfo> tournaments, List<Integer> tournamentFollowedIds) {
		if (tournamentFollowedIds != null && !tournamentFollowedIds.isEmpty()) {
			List<TournamentInfo> newTournaments = new ArrayList<>();
			List<TournamentInfo> tempTournaments = new ArrayList<>();
			for (TournamentInfo tournament : tournaments) {
				if (tournamentFollowedIds.contains(tournament.getId()))
					newTournaments.add(tournament);
				else
					tempTournaments.add(tournament);
			}
			newTournaments.addAll(tempTournaments);
			return newTournaments;
		}
		return tournaments;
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
	 * Raw resolution string; isMinuteResolution and isSecondResolution compare it ignoring case,
	 * and null makes both false.
	 */
	private String eventTimeResolution;

	private TournamentInfo(int id, String name, String country) {
		this.id = id;
		this.name = name;
		this.country = country;
	}

	private TournamentInfo(JSONObject jsonObject, SportProperties sportProperties) {
		try {
			id = JsonUtils.getIntCaseInsensitive (jsonObject, "Id");
			name = correctName(JsonUtils.getStringCaseInsensitive(jsonObject, "Name"));
			// No default here: a missing country stays null and is passed as is to the application
			// in getUrlString.
			country = JsonUtils.getStringCaseInsensitive (jsonObject, "Country");
			eventTimeResolution = JsonUtils.getStringCaseInsensitive(jsonObject, "eventTimeResolution");
			setupUpCupStatus(jsonObject);
		}
		catch (JSONException e) {
			// Field-read failures are logged and rethrown unchecked, ending
			// createTournamentListFromJson with that exception.
			log.error("Failed to parse tournament list jsonData = %s", jsonObject);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private String correctName(String name) {
		if ("Hockey Allsvenskan".equals(name))
			return "Hockeyallsvenskan";
		return name;
	}

	private void setupUpCupStatus(JSONObject jsonObject) {
		String cupTree = JsonUtils.getStringCaseInsensitive(jsonObject, "CupTreeXml");
		// Cup status is set when its CupTreeXml string passes StringUtils.isNotEmpty; the XML is
		// not stored.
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

	public boolean isMinuteResolution() {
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
		// Returns an empty string until setSportApplication is called.
		return (application == null) ? "" : application.getCountryFlagUrlFromImageName(getCountry());
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("{\"").append(getName());
		b.append(", id=").append(getId());
		// Prints no team count, since no teams are parsed here.
		b.append(", isCup=").append(isCup());
		b.append('}');
		return b.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 7 gives 31 * 1 + 7 = 38; the hash depends only on the id, like equals.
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
		TournamentInfo other = (TournamentInfo) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
