/*
 * Parses one match event from JSON. Minute, period, phrase, team and type are required; the id and
 * real time are optional and default to -1. filterEvents drops events whose type matches a
 * pattern, and the has/is helpers interpret the stored fields, with -1 marking a missing real
 * time. isHomeEvent and isAwayEvent compare the team string ignoring case.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

/**
 * Represents an event for a match during a game
 */
public class Event implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private static final Logger	log					= Logger.getLogger();

	private int					id;
	private int					matchMinute;
	private int					matchPeriod;
	private long				realTime;
	private String				phrase;
	private String				eventType;
	private String				eventTeam;

	public static Event createMatchFromJson(JSONObject jsonData) {
		return new Event(jsonData);
	}

	private Event(JSONObject jsonData) {
		try {
			// -1 means the JSON had no id; a missing required key below throws JSONException,
			// which is rethrown as IllegalArgumentException.
			id = JsonUtils.optIntCaseInsensitive(jsonData, "Id", -1);
			matchMinute = JsonUtils.getIntCaseInsensitive(jsonData, "time");
			matchPeriod = JsonUtils.getIntCaseInsensitive(jsonData, "gamePeriod");
			// -1L is the absent marker that hasRealTime checks, so a real time of -1 cannot be
			// told apart from a missing one.
			realTime = JsonUtils.optLongCaseInsensitive(jsonData, "realTime", -1L);
			phrase = JsonUtils.getStringCaseInsensitive(jsonData, "phrase");
			eventTeam = JsonUtils.getStringCaseInsensitive(jsonData, "eventTeam");
			eventType = getEventType(jsonData);
		} catch (JSONException e) {
			log.error("Failed to parse team jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private String getEventType(JSONObject jsonData) throws JSONException {
		return JsonUtils.getStringCaseInsensitive(jsonData, "EventType");
	}
	
	/**
	 * Filters an event list based on the regular expression
	 * 
	 * @param regexp the regular expression used to exclude events
	 * @param eventList the list of events to filter
	 * @return a filtered copy of the <tt>eventList</tt> parameter if the
	 *         regular expression <tt>regexp</tt> is not empty. Otherwise the
	 *         original list is returned.
	 */
	public static List<Event> filterEvents(String regexp, List<Event> eventList) {
		// With an empty regexp the same list instance comes back, not a copy, so changes to the
		// result also change the input.
		if (StringUtils.isEmpty(regexp)) {
			return eventList;
		}
		List<Event> filteredEvents = new ArrayList<Event>(eventList.size());
		for (Event event : eventList) {
			// Events for which StringUtils.find reports a match on their type are excluded; the
			// rest keep their original order.
			if (!StringUtils.find(regexp, event.getEventType())) {
				filteredEvents.add(event);
			}
		}
		return filteredEvents;
	}

	public int getId() {
		return id;
	}

	public int getMatchMinute() {
		return matchMinute;
	}

	public boolean hasValidMinute() {
		// Minute 0 and negative values other than -1 count as invalid: for example 45 and -1 pass,
		// while 0 and -2 do not.
		return getMatchMinute() > 0 || getMatchMinute() == -1;
	}

	public int getMatchPeriod() {
		return matchPeriod;
	}

	public String getPhrase() {
		return phrase;
	}

	public String getEventType() {
		return eventType;
	}
	
	public boolean hasRealTime() {
		return getRealTime() > -1;
	}

	public long getRealTime() {
		return realTime;
	}

	public String getEventTeam() {
		return eventTeam;
	}

	public boolean isHomeEvent() {
		// The comparison ignores case, so "home" also counts; any other team value makes both
		// isHomeEvent and isAwayEvent false.
		return "HOME".equalsIgnoreCase(getEventTeam());
	}

	public boolean isAwayEvent() {
		return "AWAY".equalsIgnoreCase(getEventTeam());
	}

    public int getDrawableId()
    {
        if ("GOAL".equalsIgnoreCase(getEventType()))
        {
            return 0;
        }
        else if (getEventType().startsWith("HOCKEY_PENALTY"))
        {
            return 0;
        }
        return 0;
    }

    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{id=").append(getId());
		sb.append(", minute=\"").append(getMatchMinute());
		sb.append(", phrase=\"").append(getPhrase());
		sb.append("\"}");
		return sb.toString();
	}
}
