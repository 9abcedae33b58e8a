/*
 * Pairs a team with its tournament, a mutable selected flag and sport properties for the team
 * selection list, and serves as a title-and-image item. Identity rests on the team id alone, so
 * the same team compares equal whatever its selected state. getUrlString picks a logo URL by
 * falling through several sources in a fixed order of preference.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * Represents a team item in the teams selection view.
 *
 */
public class FollowedTeam implements Serializable, TitleAndImageUrlItem {
	private static final long	serialVersionUID	= 1L;

	private Tournament 			tournament;
	private Team				team;
	private boolean				selected;
	private SportProperties 	properties;

	/**
	 * Creates a new followed Team given a team and a tournament
	 *
	 * @param tournament
	 *            the tournament in which the team plays
	 * @param team
	 *            the team in the tournament
	 * @return a {@link FollowedTeam}
	 */
	public static FollowedTeam createFollowedTeamFromTeam(Tournament tournament, Team team, boolean selected, SportProperties properties) {
		return new FollowedTeam(tournament, team, selected, properties);
	}

	private FollowedTeam(Tournament tournament, Team team, boolean selected, SportProperties properties) {
		this.tournament = tournament;
		this.team = team;
		this.selected = selected;
		this.properties = properties;
	}

	public Tournament getTournament() {
		return tournament;
	}

	public Team getTeam() {
		return team;
	}

	public String getName() {
		return team.getName();
	}

	public String getFollowedId() {
		return getFollowedId(team, properties);
	}
	
	/**
	 * Returns the team id in decimal, so 1234 gives "1234"; the properties argument does not
	 * change the result.
	 */
	public static String getFollowedId(Team team, SportProperties properties) {
		return Integer.toString(team.getId());
	}

	public int getId() {
		return team.getId();
	}
	
	public String getExternalId() {
		return team.getExternalId();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Selection is the only state that changes after creation, and it takes no part in equals or
	 * hashCode.
	 */
	public void setSelected(boolean followed) {
		this.selected = followed;
	}
	
	@Override
	public String getTitleString() {
		return getName();
	}

	@Override
	public String getUrlString() {
		// Order: the team's own URL if it is non-empty; else "" when properties is null; else, for
		// a tournament named SHL ignoring case, the own-host URL keyed by the team id as a string;
		// otherwise the medium URL keyed by the external id.
		return (StringUtils.isNotEmpty(team.getUrlString())) ? team.getUrlString() : (properties == null) ? "" :
				"SHL".equalsIgnoreCase(tournament.getName()) ? properties.getTeamLogoOwnHostUrlForExternalId(Integer.toString(team.getId())) : properties.getTeamLogoMediumUrlForExternalId(getExternalId());
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"").append(getName());
		builder.append(", id=").append(getId());
		builder.append(", externalId=").append(getExternalId());
		builder.append(", selected=").append(isSelected());
		builder.append('}');
		return builder.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: team id 5 gives 31 + 5 = 36, consistent with equals comparing ids only.
		result = prime * result + getId();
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
		FollowedTeam other = (FollowedTeam) obj;
		if (getId() != other.getId())
			return false;
		return true;
	}
}
