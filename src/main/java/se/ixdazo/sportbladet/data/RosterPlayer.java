/*
 * Squad member read from JSON into immutable fields and exposed through CommonPlayerInfo, plus a
 * country abbreviation.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class RosterPlayer implements CommonPlayerInfo{
	private static final Logger log = Logger.getLogger();
	

	private final int id;
	private final int shirtNumber;
	private final String fullName;
	private final String countryAbbreviation;

	public static RosterPlayer createPlayerFromJson(JSONObject jsonObject) {
		return new RosterPlayer(jsonObject);
	}
	

	/**
	 * Because the fields are final, the catch must end by throwing; a JSONException from any read
	 * becomes IllegalArgumentException, so no half-built player is ever returned. The shirt number
	 * comes from the "jersey" key and the abbreviation from "country".
	 */
	private RosterPlayer(JSONObject jsonObject) {
		try {
		    id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
			fullName = JsonUtils.getStringCaseInsensitive(jsonObject, "name");
			shirtNumber = JsonUtils.getIntCaseInsensitive(jsonObject, "jersey");
			countryAbbreviation = JsonUtils.getStringCaseInsensitive(jsonObject, "country");
		} catch (JSONException e) {
			log.error("Failed to parse team player jsonData = %s", jsonObject);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}

	}
	

	@Override
	public int getPlayerId() {
		return id;
	}



	@Override
	public String getName() {
		return fullName;
	}


	@Override
	public int getShirtNumber() {
		return shirtNumber;
	}

	public String getCountryAbbreviation() {
		return countryAbbreviation;
	}

}
