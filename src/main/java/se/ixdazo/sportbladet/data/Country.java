package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Country information
 */
public class Country {

	private String						countryName;
	private List<FollowedTournament>	tournamentList;

	
	/**
	 * The tournament list starts empty and is filled only through addTournament.
	 */
	private Country(String countryName) {
		this.tournamentList = new ArrayList<FollowedTournament>();
		this.countryName = countryName;
	}
	
	/**
	 * Creates a new Country
	 * @param countryName the name of the country
	 * @return a new Country
	 */
	public static Country createCountry(String countryName) {
		return new Country(countryName);
	}
	
	/**
	 * Adds a {@link FollowedTournament} to the country list
	 * @param tournament the tournament to add
	 */
	public void addTournament(FollowedTournament tournament) {
		tournamentList.add(tournament);
	}
	
	public String getName() {
		return countryName;
	}
	
	/**
	 * Returns the live list, so changes made by callers also change this country.
	 */
	public List<FollowedTournament> getTournamentList() {
		return tournamentList;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"");
		builder.append("country=").append(getName());
		builder.append(",numberOfTournaments=").append(getTournamentList().size());
		builder.append('}');
		return builder.toString();
	}
}
