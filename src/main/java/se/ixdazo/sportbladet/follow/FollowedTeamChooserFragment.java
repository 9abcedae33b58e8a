/*
 * Variant of the tournament chooser whose tournament rows have no toggle; it posts a
 * TeamsAddedEvent carrying the selected team ids from sectionsAdapter.
 */
package se.ixdazo.sportbladet.follow;

import java.util.List;

public class FollowedTeamChooserFragment extends FollowedTournamentChooserFragment {

	@Override
	protected boolean tournamentItemHasToggleButton() {
		return false;
	}

	@Override
	protected Object getEvent() {
		return new TeamsAddedEvent(sectionsAdapter.getSelectedTeamsIds());
	}

	public static class TeamsAddedEvent {
		private List<String> teamIds;

		public TeamsAddedEvent(List<String> teamIds) {
			this.teamIds = teamIds;
		}

		public List<String> getTeamIds() {
			return teamIds;
		}
	}
}
