/*
 * Adds a tournament assist count to the ranking stat parsed by its superclass, built either from
 * JSON or as a copy of another assist stat.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentRankingAssistStat extends AbstractTournamentRankingStat {
	private static final Logger log = Logger.getLogger();

	public static TournamentRankingAssistStat createAssistStatFrom(TournamentRankingAssistStat toCopy) {
		return new TournamentRankingAssistStat(toCopy);
	}

	public static TournamentRankingAssistStat createAssistStatFromJson(JSONObject jsonObject) {
		return new TournamentRankingAssistStat(jsonObject);
	}

	private int assistsInTournament;

	private TournamentRankingAssistStat(TournamentRankingAssistStat toCopy) {
		// The superclass copy constructor copies the shared ranking fields; only the assist count
		// is copied here.
		super(toCopy);
		this.assistsInTournament = toCopy.assistsInTournament;
	}

	private TournamentRankingAssistStat(JSONObject jsonObject) {
		super(jsonObject);
		try {
			// Runs after the superclass has parsed its part of the same object; a missing or
			// unreadable count is logged and rethrown as IllegalArgumentException.
			assistsInTournament = JsonUtils.getIntCaseInsensitive(jsonObject, "assistsInTournament");
		}
		catch (JSONException e) {
			log.error("Failed to parse tournament ranking stat jsonData = %s", jsonObject);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	public int getAssistsInTournament() {
		return assistsInTournament;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Prefixes an opening brace and quote to whatever the superclass string gives, then
		// appends the assist count and a closing brace.
		b.append("{\"").append(super.toString());
		b.append(", assists=").append(getAssistsInTournament());
		b.append('}');
		return b.toString();
	}
}
