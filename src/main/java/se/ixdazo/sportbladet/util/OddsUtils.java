/*
 * Helpers for odds: pad a one-digit decimal part to two digits, and pick or detect the odds from
 * one betting provider.
 */
package se.ixdazo.sportbladet.util;

import java.util.List;

import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Odds;

public class OddsUtils {

	public static String formatOddsValue(String oddsValue) {
		return paddOddsStringWithZero(oddsValue);
	}

	private static String paddOddsStringWithZero(String oddsString) {
		// If we have an index of 1 decimal and is of length one: we add one 0
		// Example: 1.2 turns into 1.20.
		int pos = oddsString.indexOf('.');
		// Strings without a dot, such as "2", or with two or more decimals, such as "1.25", come
		// back unchanged.
		if (pos != -1) {
			String fractionPart = oddsString.substring(pos + 1);
			if (fractionPart.length() == 1) {
				oddsString = oddsString + "0";
			}
		}
		return oddsString;
	}

	public static Odds getCurrentSupportedOdds(String currentBettingProvider,
			List<Odds> oddsList) {
		for (Odds odds : oddsList) {
			// This calls equals on the provider argument, so that argument must not be null. The
			// first matching entry wins, and null means none matched.
			if (currentBettingProvider.equals(odds.getProvider())) {
				return odds;
			}
		}
		return null;
	}

	public static boolean hasOdds(String currentBettingProvider,
			List<Match> matchList) {
		for (Match match : matchList) {
			Odds odds = getCurrentSupportedOdds(currentBettingProvider,
					match.getOdds());
			if (odds != null) {
				return true;
			}
		}
		return false;
	}
}
