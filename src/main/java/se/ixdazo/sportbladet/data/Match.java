/*
 * Builds a sports match model either from a bare Game or from a JSON object, then serves lists of
 * events, highlights, goals, odds, players, statistics and status flags to callers. The JSON
 * constructor reads each optional array by case-insensitive key, parses entries one by one, and
 * logs and skips entries that fail. Events come out sorted and are narrowed by regex and highlight
 * settings from SportProperties. Player getters filter and then sort the stored home or away list
 * on every call, so callers see a freshly ordered list each time. A match built from a Game
 * carries only basic info and status.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchStatusDetail;
import se.ixdazo.sportbladet.util.SportProperties;

/**
 * Fields are written only in the private constructors; afterwards the object is read through
 * getters, some of which reorder the player lists.
 */
public class Match implements Serializable {

	private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger();


	private MatchBasicInfo basicInfo;
	/**
	 * List fields start as the shared immutable empty list, so getters return an empty list rather
	 * than null when the JSON lacks that array or the match came from a Game.
	 */
	private List<Event> events = Collections.emptyList();
	private List<Event> highLights = Collections.emptyList();
	private List<Goal> goals = Collections.emptyList();
	private List<Odds> odds = Collections.emptyList();
	private List<TeamPlayer> homePlayers = Collections.emptyList();
	private List<TeamPlayer> awayPlayers = Collections.emptyList();
	/**
	 * Team information is filled only by the JSON path, with defaults when absent; a Game-built
	 * match leaves both sides null.
	 */
	private TeamInformation homeTeamInformation;
	private TeamInformation awayTeamInformation;
	/**
	 * Statistics stay null when the array is missing or empty, or when its first entry fails to
	 * parse; hasStatistics needs both sides present.
	 */
	private Statistics homeStatistics;
	private Statistics awayStatistics;
	private MatchStatus status;
	private MatchStatusDetail statusDetails;
	/**
	 * Holds milliseconds read from statusDetailChangeTime, or null when that key cannot be read as
	 * a long.
	 */
	private Date statusDetailsTimeStamp;


 	public static Match createMatchFromGame(final Game game) {
		return new Match(game);
	}

 	/**
 	 * Passing null statistics keys makes createStatistics use the factory without a key set.
 	 */
 	public static Match createMatchFromJson(final JSONObject jsonObject,
                                            final SportProperties sportProperties) {
        return createMatchFromJson(jsonObject, sportProperties, null);
	}

	public static Match createMatchFromJson(final JSONObject jsonObject,
                                            final SportProperties sportProperties, Set<String> statisticsKeys) {
		return new Match(jsonObject, sportProperties, statisticsKeys );
	}

	private Match(final Game game) {
		basicInfo = MatchBasicInfo.createMatchBasicInfoFromGame(game);
		status = game.getStatus();
	}

    /**
     * The order of steps matters: highlights are selected from the already filtered event list, so
     * events must be parsed first.
     */
    private Match(final JSONObject jsonObject, final SportProperties sportProperties, Set<String> statisticsKeys) {
        basicInfo = MatchBasicInfo.createMatchFromJson(jsonObject);

        JSONArray array =  JsonUtils.getArrayCaseInsensitive(jsonObject, "Events");
        if (array != null) {
            // createEvents sorts all parsed events before the regex filter from SportProperties
            // narrows them.
            events = Event.filterEvents(sportProperties.getMatchEventFilterRegex(),
                    createEvents(array));
            highLights = filterHighLights(sportProperties.getMatchHighlightEvents(),events);
        }

        array = JsonUtils.getArrayCaseInsensitive(jsonObject,"Goals");
        if (array != null) {
            goals = createGoals(array);
        }

        array = JsonUtils.getArrayCaseInsensitive(jsonObject,"TeamPlayers");
        if (array != null) {
            createPlayersLists(array);
        }

        createTeamInformation(jsonObject);

        array = JsonUtils.getArrayCaseInsensitive(jsonObject,"HomeTeamStatistics");
        if (array != null) {
            homeStatistics = createStatistics(array, statisticsKeys);
        }

        array = JsonUtils.getArrayCaseInsensitive(jsonObject,"AwayTeamStatistics");
        if (array != null) {
            awayStatistics = createStatistics(array, statisticsKeys);
        }

         array = JsonUtils.getArrayCaseInsensitive(jsonObject,"OddsSet");
        if (array != null) {
            odds = createOdds(array);
        }

        // Status parsing is not guarded: a status string that names no MatchStatus constant makes
        // valueOf throw out of this constructor, unlike statusDetail below.
        status = getStatusEnum(jsonObject);
        statusDetails = getStatusDetailEnum(jsonObject);
        // The stored value is read as milliseconds since the epoch, because that is what the
        // Date(long) constructor expects.
        statusDetailsTimeStamp = getDate(jsonObject, "statusDetailChangeTime");
	}

	private Date getTimestampForSecondsPast(int seconds) {
		return getTimestampForPastTime(Calendar.SECOND, seconds);
	}

	/**
	 * Moves the current time back by numberOfUnits of the given Calendar field; for example SECOND
	 * with 30 gives now minus thirty seconds.
	 */
	private Date getTimestampForPastTime(int timeUnit, int numberOfUnits) {
		final Calendar timestamp = GregorianCalendar.getInstance();
		timestamp.setTimeInMillis(System.currentTimeMillis());
		timestamp.add(timeUnit, (-1) * numberOfUnits);
		return timestamp.getTime();
	}

    private Date getDate(JSONObject jsonObject, String key) {
        Date result = null;
        try {
            // A key that is missing or not a long surfaces as JSONException, which leaves the
            // result null.
            result = new Date(JsonUtils.getLongCaseInsensitive(jsonObject, key));
        } catch (JSONException e) {
            // Ignore
        }
        return result;
    }

    private MatchStatus getStatusEnum(JSONObject jsonObject) {
        final String status = JsonUtils.getStringCaseInsensitive(jsonObject, "status");
        return MatchStatus.valueOf(status);
    }

    /**
     * Any failure, including a missing or unknown name, yields null, so every caller of
     * getStatusDetail checks for null first.
     */
    private MatchStatusDetail getStatusDetailEnum(JSONObject jsonObject) {
        MatchStatusDetail result = null;
        String details = JsonUtils.getStringCaseInsensitive(jsonObject, "statusDetail");
        try {
            result = MatchStatusDetail.valueOf(details);
        } catch (Exception e) {
            // Ignore
        }
        return result;
    }

    /**
     * Splits parsed events into those with a valid minute and those without, sorts each group with
     * EventComparator, then merges the minuteless ones by id so they sit among the timed events in
     * descending id order.
     */
    private List<Event> createEvents(JSONArray jsonEvents) {
		List<Event> eventList = new ArrayList<Event>();
		List<Event> eventsWithNoMinutes = new ArrayList<Event>();
		int numberOfEvents = jsonEvents.length();
		JSONObject jsonEvent;
		for (int i = 0; i < numberOfEvents; i++) {
			try {
				jsonEvent = jsonEvents.getJSONObject(i);
                Event event = Event.createMatchFromJson(jsonEvent);
                log.debug("Event read = %s", event);
				if (event.hasValidMinute()) {
					eventList.add(event);
				} else {
					eventsWithNoMinutes.add(event);
				}
			} catch (Exception e) {
                log.error(e,"Failed to extract json object at index %d from event array = %s", i, jsonEvents);
			}
		}
		Collections.sort(eventList, new EventComparator());
		Collections.sort(eventsWithNoMinutes, new EventComparator());
		// Insertion runs in the sorted order of the minuteless group, and each insert sees the
		// list as changed by earlier ones.
		for (Event event : eventsWithNoMinutes) {
			insertEventInIdOrder(eventList, event);
		}
		return eventList;
	}

	/**
	 * Assumes eventList is in descending id order: the event goes before the first element with a
	 * smaller id. With ids [9, 5, 3], id 6 lands at index 1; id 2 matches nothing and is appended
	 * at the end.
	 */
	private void insertEventInIdOrder(List<Event> eventList, Event event) {
		final int numberOfEvents = eventList.size();
		for (int i = 0; i < numberOfEvents; i++) {
			// Equal ids are not smaller, so the new event goes after an existing event with the
			// same id.
			if (event.getId() > eventList.get(i).getId()) {
				eventList.add(i, event);
				return;
			}
		}
		eventList.add(event);
	}

	/**
	 * Keeps document order; entries that fail to parse are logged and left out.
	 */
	private List<Goal> createGoals(JSONArray jsonGoals) {
		List<Goal> goalsList = new ArrayList<Goal>();
		int numberOfGoals = jsonGoals.length();
		JSONObject jsonGoal;
		for (int i = 0; i < numberOfGoals; i++) {
			try {
				jsonGoal = jsonGoals.getJSONObject(i);
				Goal goal = Goal.createGoalFromJson(jsonGoal);
                log.debug("Goal read = %s", goal);
				goalsList.add(goal);
			} catch (Exception e) {
                log.error(e,"Failed to extract json object at index %d from goals array = %s", i, jsonGoals);
			}
		}
		return goalsList;
	}

    /**
     * Replaces the shared empty lists with fresh mutable ones; any player not marked home goes to
     * the away list.
     */
    private void createPlayersLists(JSONArray jsonTeams) {
        homePlayers = new ArrayList<TeamPlayer>();
        awayPlayers = new ArrayList<TeamPlayer>();

        int numberOfTeams = jsonTeams.length();
        JSONObject jsonTeam;
        for (int i = 0; i < numberOfTeams; i++) {
            try {
                jsonTeam = jsonTeams.getJSONObject(i);
                TeamPlayer player = TeamPlayer.createTeamFromJson(jsonTeam);

                if (player.isHome()) {
                    homePlayers.add(player);
                }
                else {
                    awayPlayers.add(player);
                }
            }
            catch (Exception e) {
                log.error(e,"Failed to extract json object at index %d from team player array = %s", i, jsonTeams);
            }
        }
    }


	/**
	 * A missing HomeTeamInMatch or AwayTeamInMatch object falls back to the default team
	 * information for that side, so neither field is null after JSON parsing.
	 */
	private void createTeamInformation(JSONObject jsonObject) {

        JSONObject object = JsonUtils.getObjectCaseInsensitive(jsonObject, "HomeTeamInMatch");
        if (object == null) {
            homeTeamInformation = TeamInformation.DEFAULT_HOME_TEAM;
        }
        else {
            homeTeamInformation = TeamInformation.createHomeTeamInformationFromJson(object);
        }

        object = JsonUtils.getObjectCaseInsensitive(jsonObject, "AwayTeamInMatch");
        if (object == null) {
            awayTeamInformation = TeamInformation.DEFAULT_AWAY_TEAM;
        }
        else {
            awayTeamInformation = TeamInformation.createAwayTeamInformationFromJson(object);
        }
	}

    /**
     * Only the first element of the array is parsed; further elements are ignored. A null key set
     * selects the factory without a key filter.
     */
    private Statistics createStatistics(JSONArray jsonArray, Set<String> statisticsKeys) {
        Statistics statistics = null;
        int length = jsonArray.length();
        if (length > 0) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                statistics = statisticsKeys == null
                        ? Statistics.createStatisticsFromJson(jsonObject)
                        : Statistics.createStatisticsFromJson(jsonObject, statisticsKeys);
            } catch (Exception e) {
                log.error(e,"Failed to extract json object at index 0 from statistics array = %s", jsonArray);
            }
        }
        return statistics;
    }

	/**
	 * Like the goals parser, a failing entry is logged and dropped while the rest are kept.
	 */
	private List<Odds> createOdds(JSONArray jsonOddArray) {
		List<Odds> oddsList = new ArrayList<Odds>();
		int length = jsonOddArray.length();
		JSONObject jsonOdds;
		Odds odds;
		for (int i = 0; i < length; i++) {
			try {
				jsonOdds = jsonOddArray.getJSONObject(i);
				odds = Odds.createOddsFromJson(jsonOdds);
                log.debug("Odds read = %s", odds);
				oddsList.add(odds);
			} catch (Exception e) {
                log.error(e,"Failed to extract json object at index %d from odds array = %s", i, jsonOddArray);
			}
		}
        return oddsList;
    }

    /**
     * Selection is by exact string equality through List.contains on the event type, not by
     * pattern matching.
     */
    private List<Event> filterHighLights(List<String> regExpressions, List<Event> events) {
		List<Event> highLights = new ArrayList<Event>();
		for (Event event : events) {
			if (regExpressions.contains(event.getEventType())) {
				highLights.add(event);
			}
		}
		return highLights;
	}

	/**
	 * Sorts the given list in place and returns the same instance. Indexed positions are used only
	 * when every player has one; a single player without one switches the whole list to
	 * shirt-number order.
	 */
	private List<TeamPlayer> sortPlayers(List<TeamPlayer> playersList) {
		if (allPlayersHasIndexedPosition(playersList)) {
			Collections.sort(playersList, new PlayerIndexedComparator());
		} else {
			Collections.sort(playersList, new PlayerNumberComparator());
		}
		return playersList;
	}

	/**
	 * Starters by indexed position ahead of substitutes by shirt number, sorted in place.
	 */
	private List<TeamPlayer> sortAllPlayers(List<TeamPlayer> playersList) {
		Collections.sort(playersList, new PlayerComparator());
		return playersList;
	}

	private List<TeamPlayer> sortPlayersByShirtNumber(List<TeamPlayer> playersList) {
		Collections.sort(playersList, new PlayerNumberComparator());
		return playersList;
	}

	private List<TeamPlayer> filterKeepers(List<TeamPlayer> playersList) {
		List<TeamPlayer> filteredList = new ArrayList<TeamPlayer>();
		for (TeamPlayer player : playersList) {
			if (player.isGoalKeeper()) {
				filteredList.add(player);
			}
		}
		return filteredList;
	}

	/**
	 * Goalkeepers are excluded even when they belong to the requested line; filterKeepers returns
	 * them separately.
	 */
	private List<TeamPlayer> filterLine(List<TeamPlayer> playersList, int lineNo) {
		List<TeamPlayer> filteredList = new ArrayList<TeamPlayer>();
		for (TeamPlayer player : playersList) {

			if (player.belongsToLine(lineNo)) {
				if (!player.isGoalKeeper()) {
					filteredList.add(player);
				}
			}
		}
		return filteredList;
	}

	private List<TeamPlayer> filterStarters(List<TeamPlayer> playersList) {
		List<TeamPlayer> filteredList = new ArrayList<TeamPlayer>();
		for (TeamPlayer player : playersList) {
			if (!player.isSubstitute()) {
				filteredList.add(player);
			}
		}
		return filteredList;
	}

	private List<TeamPlayer> filterSubstitutes(List<TeamPlayer> playersList) {
		List<TeamPlayer> filteredList = new ArrayList<TeamPlayer>();
		for (TeamPlayer player : playersList) {
			if (player.isSubstitute()) {
				filteredList.add(player);
			}
		}
		return filteredList;
	}

	/**
	 * Matches on the period number reported by each event, not on minutes.
	 */
	private List<Event> filterEventsForPeriod(List<Event> events, int periodNumber) {
		List<Event> grouppedList = new ArrayList<Event>();
		for (Event event : events) {
			if (event.getMatchPeriod() == periodNumber) {
				grouppedList.add(event);
			}
		}
		return grouppedList;
	}

	/**
	 * Both bounds are inclusive: a range of 0 to 45 keeps an event in minute 45 and drops minute
	 * 46.
	 */
	private List<Event> filterEventsForPeriod(List<Event> events, int periodStart, int periodEnd) {
		List<Event> grouppedList = new ArrayList<Event>();
		for (Event event : events) {
			if (event.getMatchMinute() >= periodStart && event.getMatchMinute() <= periodEnd) {
				grouppedList.add(event);
			}
		}
		return grouppedList;
	}

	/**
	 * Uses the goal's time with inclusive bounds, the same rule as the minute-range event filter.
	 */
	private List<Goal> filterGoalsForPeriod(List<Goal> events, int periodStart, int periodEnd) {
		List<Goal> grouppedList = new ArrayList<Goal>();
		for (Goal event : events) {
			if (event.getTime() >= periodStart && event.getTime() <= periodEnd) {
				grouppedList.add(event);
			}
		}
		return grouppedList;
	}


	/**
	 * The reverse-ordered TreeSet removes duplicates and sorts descending; events in periods 1, 2
	 * and 2 give {2, 1}.
	 */
	private Set<Integer> getEventPeriodNumberList(List<Event> events) {
		SortedSet<Integer> periodlist = new TreeSet<Integer>(Collections.reverseOrder());
		for (Event event: events) {
			periodlist.add(event.getMatchPeriod());
		}
		return periodlist;
	}

	/**
	 * Returns true for an empty list, since no player fails the check.
	 */
	private boolean allPlayersHasIndexedPosition(List<TeamPlayer> playersList) {
		for (TeamPlayer player : playersList) {
			if (!player.hasIndexedPosition()) {
				return false;
			}
		}
		return true;
	}

	// =================================================================================
	// Public
	// =================================================================================

	public boolean hasStartFormation() {
		// Starters come from filterStarters; with no players on either side this is still true,
		// because an empty list passes the check.
		return allPlayersHasIndexedPosition(getHomeStarters()) && allPlayersHasIndexedPosition(getAwayStarters());
	}

	public String getName() {
		return basicInfo.getName();
	}

    public int getId() {
        return basicInfo.getId();
    }

    public MatchBasicInfo getBasicInfo() {
        return basicInfo;
	}

	public Date getMatchDate() {
		return basicInfo.getMatchDate();
	}

	public String getMatchTime() {
		return basicInfo.getMatchTime();
	}

 	public Team getAwayTeam() {
		return basicInfo.getAwayTeam();
	}

	public Team getHomeTeam() {
		return basicInfo.getHomeTeam();
	}

	public int getHomeScore() {
		return basicInfo.getHomeScore();
	}

	public int getAwayScore() {
		return basicInfo.getAwayScore();
	}

	public int getRound() {
		return basicInfo.getRound();
	}

	public String getVenue() {
		return basicInfo.getVenue();
	}

	public boolean hasVenue() {
		return basicInfo.hasVenue();
	}

	public String getReferee() {
		return basicInfo.getReferee();
	}

	public boolean hasReferee() {
		return basicInfo.hasReferee();
	}

    public MatchStatus getStatus() {
        return status;
    }

    public MatchStatusDetail getStatusDetail() {
        return statusDetails;
    }

    public Date getStatusDetailsTimeStamp() {
        return statusDetailsTimeStamp;
    }

	public boolean hasGoals() {
		return !getGoals().isEmpty();
	}

	public List<Goal> getGoals() {
		return goals;
	}


	/**
	 * These status checks dereference the stored status directly, so they need a status set by one
	 * of the constructors.
	 */
	public boolean isEnded() {
		return getStatus().isEnded();
	}

    public boolean isEndedAfterExtraTime() {
        return getStatusDetail() == null ? false : getStatusDetail().isEndedAfterExtratime();
    }

    public boolean isEndedAfterPenalties() {
        return getStatusDetail() == null ? false : getStatusDetail().isEndedAfterPenalties();
    }

	public boolean isNotStarted() {
		return getStatus().isNotStarted();
	}

	public boolean isPostPoned() {
		return getStatus().isPostponed();
	}

	public boolean isCancelled() {
		// Cancellation is reported from either the main status or the status detail.
		return getStatus().isCancelled() || (getStatusDetail() != null && getStatusDetail().isCancelled());
	}

	public boolean isPaused() {
        // Halftime, extra-time halftime and the waits before extra time and penalties all count as
        // paused; with no status detail the match is never paused.
        return getStatusDetail() != null && (getStatusDetail().isHalftime()
                                                || getStatusDetail().isWaitingForExtratime()
                                                || getStatusDetail().isExtratimeHalftime()
                                                || getStatusDetail().isWaitingForPenalites()
                                            );
    }

	public boolean hasOdds() {
		return !getOdds().isEmpty();
	}

	public List<Odds> getOdds() {
		return odds;
	}

	public boolean hasHighLights() {
		return !getHighlights().isEmpty();
	}

	public List<Event > getHighlights() {
		return highLights;
	}

	/**
	 * Period numbers come back in descending order, as built by getEventPeriodNumberList.
	 */
	public Set<Integer> getHighlightPeriodNumberList() {
		return getEventPeriodNumberList(getHighlights());
	}

	public Set<Integer> getEventPeriodNumberList() {
		return getEventPeriodNumberList(getEvents());
	}

	public List<Event> getHighlightsForPeriod(int periodNumber) {
		return filterEventsForPeriod(getHighlights(), periodNumber);
	}

	public List<Event> getHighlightsForPeriod(int periodStart, int periodEnd) {
		return filterEventsForPeriod(getHighlights(), periodStart, periodEnd);
	}

	public boolean hasEvents() {
		return !getEvents().isEmpty();
	}

	public List<Event> getEvents() {
		return events;
	}

	public List<Event> getEventsForPeriod(int periodStart, int periodEnd) {
		return filterEventsForPeriod(getEvents(), periodStart, periodEnd);
	}

	public List<Event> getEventsForPeriod(int periodNumber) {
		return filterEventsForPeriod(getEvents(), periodNumber);
	}

	public List<Goal> getGoalsForPeriod(int periodStart, int periodEnd) {
		return filterGoalsForPeriod(getGoals(), periodStart, periodEnd);
	}



    public boolean hasTeamPlayers() {
		return !getHomePlayers().isEmpty() || !getAwayPlayers().isEmpty();
	}

	/**
	 * Sorts the stored homePlayers list itself, so each call reorders the field and the caller
	 * receives that same list, not a copy.
	 */
	public List<TeamPlayer> getHomePlayers() {
		return sortAllPlayers(homePlayers);
	}

	public List<TeamPlayer> getHomeKeepers() {
		// Filters into a new list before sorting, so this does not reorder the stored home list.
		return sortAllPlayers(filterKeepers(homePlayers));
	}

	public List<TeamPlayer> getHomePlayersForLine(int lineNo) {
		return sortAllPlayers(filterLine(homePlayers, lineNo));
	}

	public List<TeamPlayer> getHomeStarters() {
		// Starter order depends on the indexed-position check in sortPlayers.
		return sortPlayers(filterStarters(homePlayers));
	}

	public List<TeamPlayer> getHomeSubstitutes() {
		// Substitutes are always ordered by shirt number, ascending.
		return sortPlayersByShirtNumber(filterSubstitutes(homePlayers));
	}

	public List<TeamPlayer> getAwayKeepers() {
		return sortAllPlayers(filterKeepers(awayPlayers));
	}

	public List<TeamPlayer> getAwayPlayersForLine(int lineNo) {
		return sortAllPlayers(filterLine(awayPlayers, lineNo));
	}

	public List<TeamPlayer> getAwayPlayers() {
		// Like getHomePlayers, this sorts and returns the stored away list in place.
		return sortAllPlayers(awayPlayers);
	}

	public List<TeamPlayer> getAwayStarters() {
		return sortPlayers(filterStarters(awayPlayers));
	}

	public List<TeamPlayer> getAwaySubstitutes() {
		return sortPlayersByShirtNumber(filterSubstitutes(awayPlayers));
	}

    public int getCurrentHomeScore() {
        return basicInfo.getCurrentHomeScore();
    }

    public int getHalfTimeHomeScore() {
        return basicInfo.getHalfTimeHomeScore();
    }

    public int getFullTimeHomeScore() {
        return basicInfo.getFullTimeHomeScore();
    }

    public int getCurrentAwayScore() {
        return basicInfo.getCurrentAwayScore();
    }

    public int getHalfTimeAwayScore() {
        return basicInfo.getHalfTimeAwayScore();
    }

    public int getFullTimeAwayScore() {
        return basicInfo.getFullTimeAwayScore();
    }

    public boolean hasHalfTimeScore() {
        return basicInfo.hasHalfTimeScore();
    }

    public boolean hasFullTimeScore() {
        return basicInfo.hasFullTimeScore();
    }

    public TeamInformation getHomeTeamInformation() {
		return homeTeamInformation;
	}

	public TeamInformation getAwayTeamInformation() {
		return awayTeamInformation;
	}

	public boolean isHomeWinner() {
		// A winner is reported only when status is exactly ENDED; equal scores make both winner
		// checks false.
		return ((getStatus() == MatchStatus.ENDED) && (getHomeScore() > getAwayScore()));
	}

	public boolean isAwayWinner() {
		return ((getStatus() == MatchStatus.ENDED) && (getAwayScore() > getHomeScore()));
	}

	public boolean hasStatistics() {
		return homeStatistics != null && awayStatistics != null;
	}

	public Statistics getHomeStatistics() {
		return homeStatistics;
	}

	public Statistics getAwayStatistics() {
		return awayStatistics;
	}

	public Map<String, String> getHomeStatisticsMap() {
		// Returns null rather than an empty map when that side has no statistics.
		return homeStatistics == null ? null : homeStatistics.getStatisticsMap();
	}

	public Map<String, String> getAwayStatisticsMap() {
		return awayStatistics == null ? null : awayStatistics.getStatisticsMap();
	}

	@Override
	public String toString() {

		// Prints the id first, then the basic info's own text form inside braces.
		StringBuilder b = new StringBuilder();
		b.append("{id=").append(getId()).append(",");
		b.append(basicInfo);
		b.append("}");
		return b.toString();
	}

	/**
	 * Internal comparator for sorting events. Latest real time first; otherwise latest match minute first,
	 * with the highest id first on equal minutes.
	 *
	 */
	private static class EventComparator implements Comparator<Event> {

		public int compare(Event eventA, Event eventB) {

			// Real time decides when both events have it; if only one does, the event with real
			// time sorts first, and when neither does, match minute and then id decide.
			if (eventA.hasRealTime() != eventB.hasRealTime()) {
				return eventA.hasRealTime() ? -1 : 1;
			}
			if (eventA.hasRealTime() && eventB.hasRealTime()) {
				// Comparing B to A reverses the natural order: real times 1000 for A and 2000 for
				// B compare positive, so B sorts first.
				return Long.valueOf(eventB.getRealTime()).compareTo(Long.valueOf(eventA.getRealTime()));
			}
			if (eventA.getMatchMinute() == eventB.getMatchMinute()) {
				return Integer.valueOf(eventB.getId()).compareTo(Integer.valueOf(eventA.getId()));
			}
			// Reversed the same way: minute 80 sorts ahead of minute 12.
			return Integer.valueOf(eventB.getMatchMinute()).compareTo(Integer.valueOf(eventA.getMatchMinute()));
		}
	}

	/**
	 * Internal comparator for sorting players. Starters first, ordered by indexed position, followed by
	 * substitutes, ordered by shirt number.
	 *
	 */
	private static class PlayerComparator implements Comparator<TeamPlayer> {

		/**
		 * A starter against a substitute returns -1 or 1 by which one is the starter, so mixed
		 * pairs never reach the position or number comparisons.
		 */
		public int compare(TeamPlayer playerA, TeamPlayer playerB) {

			if (playerA.isSubstitute() && playerB.isSubstitute()) {
				// Numbers should be unique...
				return Integer.valueOf(playerA.getShirtNumber()).compareTo(Integer.valueOf(playerB.getShirtNumber()));
			}
			if (!playerA.isSubstitute() && !playerB.isSubstitute()) {
				// Positions should be unique...
				return Integer.valueOf(playerA.getIndexedPosition()).compareTo(
						Integer.valueOf(playerB.getIndexedPosition()));
			}
			if (!playerA.isSubstitute()) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Ascending indexed position; used for starters only when all of them have one.
	 */
	private static class PlayerIndexedComparator implements Comparator<TeamPlayer> {

		public int compare(TeamPlayer playerA, TeamPlayer playerB) {
			return Integer.valueOf(playerA.getIndexedPosition()).compareTo(Integer.valueOf(playerB.getIndexedPosition()));
		}
	}

	/**
	 * Ascending shirt number; equal numbers compare as 0 and keep their order, because
	 * Collections.sort is stable.
	 */
	private static class PlayerNumberComparator implements Comparator<TeamPlayer> {
		public int compare(TeamPlayer playerA, TeamPlayer playerB) {
			return Integer.valueOf(playerA.getShirtNumber()).compareTo(Integer.valueOf(playerB.getShirtNumber()));
		}
	}
}
