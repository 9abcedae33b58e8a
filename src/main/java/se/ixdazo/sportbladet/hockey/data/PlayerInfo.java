/*
 * Builds a player record from a JSON object, looking up keys without regard to case. Several
 * fields fall back to other key names when the first key is missing or zero. An optional
 * statistics array is parsed into a list, and entries that fail to parse are skipped. Fields are
 * set only in the constructor, and the has* methods treat zero, negative, null or empty values as
 * absent. A JSONException during parsing becomes an IllegalArgumentException.
 */
package se.ixdazo.sportbladet.hockey.data;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class PlayerInfo {
    private static final Logger log = Logger.getLogger();

    private int id;
    private String givenName;
    private String surename;
    private String imageUrl;
    private int shirtNumber;
    private PlayerPosition playerPosition;
    private int height;
    private int weight;
    private Date dateOfBirth;
    private String country;
    /**
     * Starts as an empty list, so hasStatistics and getStatistics work when the JSON has no
     * statistics array.
     */
    private List<PlayerStatistics> statistics = Collections.emptyList();
    private String externalId;

    /**
     * statisticKeys is passed unchanged to each PlayerStatistics entry. The JSON object is logged
     * before a JSONException is rethrown as an IllegalArgumentException.
     */
    private PlayerInfo(JSONObject jsonObject, Set<String> statisticKeys) {
        try {
            id = JsonUtils.getIntCaseInsensitive(jsonObject, "id");
            externalId = JsonUtils.getStringCaseInsensitive(jsonObject, "externalId");
            givenName = JsonUtils.getStringCaseInsensitive(jsonObject, "givenName");
            surename = JsonUtils.getStringCaseInsensitive(jsonObject, "playerName");
            imageUrl = JsonUtils.getStringCaseInsensitive(jsonObject, "imageUrl");
            height = JsonUtils.optIntCaseInsensitive(jsonObject, "height", 0);
            weight = JsonUtils.optIntCaseInsensitive(jsonObject, "weight", 0);
            country = JsonUtils.getStringCaseInsensitive(jsonObject, "country");
            // -1 marks a missing "shirtNumber", and only then is "number" tried.
            shirtNumber = JsonUtils.optIntCaseInsensitive(jsonObject, "shirtNumber", -1);
            if (shirtNumber == -1) {
                shirtNumber = JsonUtils.optIntCaseInsensitive(jsonObject, "number", -1);
            }
            // "dateOfBirth" is read as epoch milliseconds, and a value of 0 counts as missing. The
            // "birthDate" key is then parsed as a Zulu time string.
            dateOfBirth = getDate(jsonObject, "dateOfBirth");
            if (dateOfBirth == null) {
                dateOfBirth = getZuluDate(jsonObject, "birthDate");
            }
            // Only a shirt number of exactly 0 from either key triggers the "jersey" lookup. If
            // both keys are missing the value stays -1, for example, and "jersey" is not read.
            if (shirtNumber == 0) {
                shirtNumber = JsonUtils.getIntCaseInsensitive(jsonObject, "jersey");
            }
            // An unknown or missing position string gives a null position, which hasPlayerPosition
            // reports as false.
            playerPosition = fromPlayerPosition(JsonUtils.getStringCaseInsensitive(jsonObject, "playerPosition"));
            JSONArray statisticsJson = JsonUtils.getArrayCaseInsensitive(jsonObject, "statistics");
            if (statisticsJson != null) {
                statistics = createStatistics(statisticsJson, statisticKeys);
            }
        } catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public static PlayerInfo createPlayerInfoFromJson(JSONObject jsonObject) {
        // The overload without keys uses an immutable empty key set.
        Set<String> statisticKeys = Collections.emptySet();
        return new PlayerInfo(jsonObject, statisticKeys);
    }

    public static PlayerInfo createPlayerInfoFromJson(JSONObject jsonObject, Set<String> statisticKeys) {
        return new PlayerInfo(jsonObject, statisticKeys);
    }

    private Date getZuluDate(JSONObject jsonObject, String key) throws JSONException {
        String dateString = JsonUtils.getStringCaseInsensitive(jsonObject, key);
        // An empty or missing string returns null, and a string that fails to parse is logged and
        // also returns null, so both cases leave the date absent.
        if (StringUtils.isNotEmpty(dateString)) {
            try {
                return DateUtils.parseZuluTimeFromString(dateString);
            } catch (ParseException e) {
                log.error(e, "Failed to parse date string = %s", dateString);
            }
        }
        return null;
    }

    private Date getDate(JSONObject jsonObject, String key) throws JSONException {
        // A missing key or a value of 0 returns null.
        long time = JsonUtils.optLongCaseInsensitive(jsonObject, key, 0);
        return time == 0 ? null : new Date(time);
    }

    private List<PlayerStatistics> createStatistics(JSONArray statisticsArray, Set<String> statisticKeys) {
        List<PlayerStatistics> statisticsList = new ArrayList<PlayerStatistics>();
        // A statistics entry that fails to parse is logged and skipped, so the other entries are
        // still kept.
        for (int index = 0, length = statisticsArray.length(); index < length; index++) {
            try {
                PlayerStatistics statistics = PlayerStatistics.createStatisticsFromJson(statisticsArray.getJSONObject(index), statisticKeys);
                log.debug("Player statistics read = %s", statistics);
                statisticsList.add(statistics);
            } catch (JSONException e) {
                log.error(e, "Failed to extract json object at index %d from statistics array = %s", index, statisticsArray);
            }
        }
        return statisticsList;
    }

    /**
     * Each constant carries a Swedish display name, while the constant names are what
     * fromPlayerPosition matches against.
     */
    public static enum PlayerPosition {
        GOALKEEPER("Målvakt"),
        CENTER("Center"),
        MIDFIELDER("Mittfältare"),
        FORWARD("Forward"),
        DEFENDER("Försvarare"),
        LEFT_FORWARD("Vänster forward"),
        RIGHT_FORWARD("Höger forward"),
        LEFT_DEFENDER("Vänster försvar"),
        RIGHT_DEFENDER("Höger försvar");

        private String positionName;

        private PlayerPosition(String positionName) {
            this.positionName = positionName;
        }

        public String getPositionName() {
            return positionName;
        }
    }

    private PlayerPosition fromPlayerPosition(String stringPosition) {
        for (PlayerPosition position : PlayerPosition.values()) {
            // The match is exact and case-sensitive on the constant name, so "goalkeeper" gives
            // null and "GOALKEEPER" gives GOALKEEPER.
            if (position.name().equals(stringPosition)) {
                return position;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurename() {
        return surename;
    }

    public String getFullName() {
        return getGivenName() + " " + getSurename();
    }

    public boolean hasShirtNumber() {
        // Both the -1 "missing" marker and 0 count as having no shirt number.
        return getShirtNumber() > 0;
    }

    public int getShirtNumber() {
        return shirtNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasImageUrl() {
        return StringUtils.isNotEmpty(getImageUrl());
    }

    public boolean hasPlayerPosition() {
        return playerPosition != null;
    }

    public PlayerPosition getPlayerPosition() {
        return playerPosition;
    }

    public boolean isGoalKeeper() {
        return PlayerPosition.GOALKEEPER == getPlayerPosition();
    }

    public boolean hasHeight() {
        // Height and weight default to 0 when missing, so only positive values count as present.
        return getHeight() > 0;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasWeight() {
        return getWeight() > 0;
    }

    public int getWeight() {
        return weight;
    }

    public boolean hasDateOfBirth() {
        return getDateOfBirth() != null;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public boolean hasCountry() {
        return StringUtils.isNotEmpty(getCountry());
    }

    public String getCountry() {
        return country;
    }

    public boolean hasStatistics() {
        return !getStatistics().isEmpty();
    }

    public List<PlayerStatistics> getStatistics() {
        return statistics;
    }

    @Override
    public String toString() {
        // Gives Object's default text and lists no field values.
        return super.toString();
    }
}
