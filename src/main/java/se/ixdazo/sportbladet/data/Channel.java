/*
 * Parses broadcast channels from JSON, where each channel requires an id, a system name and a
 * title. A list parse keeps every channel that succeeds and logs and skips the rest. getIconName
 * derives a lowercase, underscore-joined name from the title.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

/**
 * Channel information: broadcast id, system name and title.
 */
public class Channel {
	private static final Logger log = Logger.getLogger();

	private String				title;
	private String				systemName;
	private int					broadcastId;

	public static List<Channel> createChannelListFromJson(JSONArray jsonArray) {
		List<Channel> channels = new ArrayList<Channel>();
		for (int i = 0, size = jsonArray.length(); i < size; i++) {
			try {
				channels.add(createChannelFromJson(jsonArray.getJSONObject(i)));
			} catch (Exception e) {
				log.error(e, "Failed to extract json object at index %d from channel array = %s", i, jsonArray);
			}
		}
		return channels;
	}

	public static Channel createChannelFromJson(JSONObject jsonData) {
		return new Channel(jsonData);
	}

	private Channel(JSONObject jsonData) {
		try {
			broadcastId = JsonUtils.getIntCaseInsensitive(jsonData, "broadcastId");
			systemName = JsonUtils.getStringCaseInsensitive(jsonData, "systemName");
			title = JsonUtils.getStringCaseInsensitive(jsonData, "title");
		} catch (JSONException e) {
			log.error("Failed to parse Channel jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	public int getBroadcastId() {
		return broadcastId;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getIconName() {
		// Example: " TV 4 Sport " becomes "tv_4_sport"; each single space becomes one underscore,
		// and lowercasing uses the default locale.
		return getTitle().trim().toLowerCase().replaceAll(" ","_");
	}

	public String getTitle() {
		return title;
	}
}
