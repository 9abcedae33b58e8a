/*
 * Turns a "matchTvInfo" JSON array into a list of broadcast entries, each holding an id,
 * tournament and team names, a start time kept as raw text and an optional channel list. The list
 * factory returns an immutable empty list when the array is missing, but aborts the whole list
 * with IllegalArgumentException on the first element it cannot read. The start time is parsed only
 * when getStartTime is called, each time, with a formatter kept per thread.
 */
package se.ixdazo.sportbladet.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class MatchTvInfo {
    private static final Logger log = Logger.getLogger();


    private static final Locale SWEDISH_LOCALE = new Locale("sv");
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created lazily on
     * its first get; no time zone is set, so text is read in the device's default zone.
     */
    private static ThreadLocal<SimpleDateFormat> LOCAL_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", SWEDISH_LOCALE);
        }
    };


    private int betradarId;
    private String tournamentName;
    private String homeTeamName;
    private String awayTeamName;
    private String startTimeString;
    private List<Channel> channels;

    private static Date parseLocalTimeFromString(String str) throws ParseException {
        SimpleDateFormat sdf = LOCAL_DATE_FORMAT.get();
        return sdf.parse(str);
    }

    /**
     * Unlike a skip-and-continue loop, one unreadable element throws, so callers get either every
     * entry or none.
     */
    public static List<MatchTvInfo> createMatchTvInfoListFromJson(JSONObject root) {
        JSONArray jsonMatchTvInfoList = JsonUtils.getArrayCaseInsensitive(root, "matchTvInfo");
        if (jsonMatchTvInfoList == null) {
            return Collections.emptyList();
        }

        List<MatchTvInfo> result = new ArrayList<MatchTvInfo>();
        for (int index = 0, len = jsonMatchTvInfoList.length(); index < len; ++index) {
            try {
                JSONObject jsonMatchTvInfo = jsonMatchTvInfoList.getJSONObject(index);
                result.add(new MatchTvInfo(jsonMatchTvInfo));
            } catch (JSONException e) {
                log.error("Failed to access element %d in json array = %s", index, jsonMatchTvInfoList);
                throw new IllegalArgumentException("Failed to parse jsonObject", e);
            }
        }

        return result;
    }


    /**
     * Channels stay null when the JSON has no channels array, so getChannels can return null and
     * callers must check it.
     */
    private MatchTvInfo(JSONObject jsonData) {
        try {
            this.betradarId = JsonUtils.getIntCaseInsensitive(jsonData, "betradarid");
            this.tournamentName = JsonUtils.getStringCaseInsensitive(jsonData, "tournamentName");
            this.homeTeamName = JsonUtils.getStringCaseInsensitive(jsonData, "homeTeam");
            this.awayTeamName = JsonUtils.getStringCaseInsensitive(jsonData, "awayTeam");
            this.startTimeString = JsonUtils.getStringCaseInsensitive(jsonData, "startTime");

            JSONArray jsonChannels = JsonUtils.getArrayCaseInsensitive(jsonData, "channels");
            if (jsonChannels != null) {
                this.channels = Channel.createChannelListFromJson(jsonChannels);
            }
        } catch (JSONException e) {
            log.error("Failed to parse tournament list jsonData = %s", jsonData);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public int getBetradarId() {
        return betradarId;
    }
    
    public String getTournamentName() {
        return tournamentName;
    }
    
    public String getHomeTeamName() {
        return homeTeamName;
    }
    
    public String getAwayTeamName() {
        return awayTeamName;
    }
    
    public String getStartTimeString() {
        return startTimeString;
    }
    
    /**
     * Reparses the stored text on every call; text not matching year-month-day hour:minute:second
     * throws ParseException to the caller.
     */
    public Date getStartTime() throws ParseException {
        return parseLocalTimeFromString(getStartTimeString());
    }

    public List<Channel> getChannels() {
        return channels;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append(getTournamentName()).append(", ");
        b.append(getStartTimeString()).append(", ");
        b.append(getHomeTeamName()).append(" - ");
        b.append(getAwayTeamName()).append(",");
        b.append("}");

        return b.toString();
    }
}
