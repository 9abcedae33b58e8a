/*
 * Holds one set of home, draw and away odds with an id and a provider name, all kept as the exact
 * strings read from JSON.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;

public class Odds implements Serializable {
    private static final long serialVersionUID = 1L;


    private String id;
    private String homeOdds;
    private String drawOdds;
    private String awayOdds;
    private String provider;

    public static Odds createOddsFromJson(JSONObject jsonOdds) {
    	return new Odds(jsonOdds);
    }
    
    /**
     * Nothing is parsed as a number here, so any formatting or conversion is left to whoever
     * displays the values.
     */
    private Odds(JSONObject jsonOdds) {
        this.id = JsonUtils.getStringCaseInsensitive(jsonOdds, "Id");
        this.homeOdds = JsonUtils.getStringCaseInsensitive(jsonOdds, "home");
        this.drawOdds = JsonUtils.getStringCaseInsensitive(jsonOdds, "draw");
        this.awayOdds = JsonUtils.getStringCaseInsensitive(jsonOdds, "away");
        this.provider = JsonUtils.getStringCaseInsensitive(jsonOdds, "oddsProvider");
    }
    
    
    public String getId() {
        return id;
    }

    public String getHomeOdds() {
        return homeOdds;
    }

    public String getDrawOdds() {
        return drawOdds;
    }

    public String getAwayOdds() {
        return awayOdds;
    }

    public String getProvider() {
        return provider;
    }


    @Override
    public String toString() {
        // Builds a compact string for logging; it is not meant to be parsed back.
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("id=").append(getId());
        b.append("provider=").append(getProvider());
        b.append("home=").append(getHomeOdds());
        b.append(",draw=").append(getDrawOdds());
        b.append(",away=").append(getAwayOdds());
        b.append("\"}");

        return b.toString();
    }
}
