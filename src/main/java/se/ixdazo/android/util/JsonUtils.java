/*
 * Reads typed values from a JSONObject by key while ignoring letter case. Each getter first finds
 * the stored key that matches the given one when case is ignored. It then passes that key to the
 * matching org.json get or opt call, or passes the given key unchanged when nothing matches, so
 * the get variants still throw JSONException for a missing key.
 */
package se.ixdazo.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONArray getArrayCaseInsensitive(JSONObject json, String key) {
		String jsonKey = findKeyCaseInsensitive(json, key);
		return json.optJSONArray(jsonKey != null ? jsonKey : key);
	}

	public static JSONObject getObjectCaseInsensitive(JSONObject json, String key) {
		String jsonKey = findKeyCaseInsensitive(json, key);
		return json.optJSONObject(jsonKey != null ? jsonKey : key);
	}

	public static boolean getBooleanCaseInsensitive(JSONObject json, String key) {
		String jsonKey = findKeyCaseInsensitive(json, key);
		return json.optBoolean(jsonKey != null ? jsonKey : key);
	}

	public static int getIntCaseInsensitive(JSONObject json, String key) throws JSONException {
		String jsonKey = findKeyCaseInsensitive(json, key);
		return json.getInt(jsonKey != null ? jsonKey : key);
	}

	public static int optIntCaseInsensitive(JSONObject json, String key, int defaultValue) {
		String jsonKey = findKeyCaseInsensitive(json, key);
		// Unlike the get variants, when no key matches this returns defaultValue at once, without
		// any lookup.
		return jsonKey != null ? json.optInt(jsonKey, defaultValue) : defaultValue;
	}

	public static long getLongCaseInsensitive(JSONObject json, String key) throws JSONException {
		String jsonKey = findKeyCaseInsensitive(json, key);
		return json.getLong(jsonKey != null ? jsonKey : key);
	}

	public static long optLongCaseInsensitive(JSONObject json, String key, long defaultValue) {
		String jsonKey = findKeyCaseInsensitive(json, key);
		return jsonKey != null ? json.optLong(jsonKey, defaultValue) : defaultValue;
	}

	public static String getStringCaseInsensitive(JSONObject json, String key) {
		String jsonKey = findKeyCaseInsensitive(json, key);
		// Returns null both for a missing key and for an explicit JSON null, and otherwise the
		// value as a string, so a number such as 5 comes back as "5".
		key = (jsonKey == null) ? key : jsonKey;
		return json.isNull(key) ? null : json.optString(key);
	}

	private static String findKeyCaseInsensitive(JSONObject json, String key) {
		JSONArray names = json.names();
		// names() is null for an empty object
		if (names == null) {
			return null;
		}
		int numNames = names.length();
		String keyFound;
		for (int nameIndex = 0; nameIndex < numNames; nameIndex++) {
			keyFound = (String) names.opt(nameIndex);
			// The first name in names() order that matches wins, so with both "Id" and "ID"
			// stored, which key is returned depends on that order.
			if (keyFound.equalsIgnoreCase(key)) {
				return keyFound;
			}
		}
		return null;
	}
}
