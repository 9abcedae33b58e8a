/*
 * Maps ISO 3166-1 alpha-2 and alpha-3 country codes to display names, read from three parallel
 * string-array resources, through one lazily created shared instance.
 */
package se.ixdazo.sportbladet.hockey.footballfield.data;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.hockey.R;

public class CountryNameConverter {

	private static CountryNameConverter instance;
	private Map<String, String> countryMap = new HashMap<String, String>();

	public static CountryNameConverter getInstance(Resources resource) {
		// Only the first call's Resources are used; later calls return the same instance and
		// ignore their argument.
		if (instance == null) {
			instance = new CountryNameConverter(resource);
		}
		return instance;
	}

	private CountryNameConverter(Resources resource) {
		String[] countryNames = resource.getStringArray(R.array.country_name);
		String[] alpha_2_codes = resource.getStringArray(R.array.iso_3166_1_alpha_2);
		String[] alpha_3_codes = resource.getStringArray(R.array.iso_3166_1_alpha_3);
		
		// The arrays are matched by index, so both code arrays need at least as many entries as
		// the names array. Both codes in row i map to name i.
		for (int i = 0; i < countryNames.length; i++) {
			countryMap.put(alpha_3_codes[i], countryNames[i]);
			countryMap.put(alpha_2_codes[i], countryNames[i]);
		}
		
	}

	public String getCountryNameFromCountryCode(String countryCode) {
		String country = countryMap.get(countryCode);
		// An unknown code, or one mapped to an empty name, is returned unchanged.
		if (!StringUtils.isEmpty(country)) {
			return country;
		}
		return countryCode;
	}

}
