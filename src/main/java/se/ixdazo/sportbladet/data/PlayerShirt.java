/*
 * Describes a shirt's colours as Android ARGB ints, using -1 to mean a part has no colour, which
 * each has-method tests for. Shirts come from JSON, which supplies all seven colours, or from
 * shared home and away defaults that set only the main and number colours and mark the other five
 * absent. The goalkeeper defaults are the same objects as the player defaults. equals and hashCode
 * compare all seven colours, so shirts can be compared by value or used as hash keys.
 */
package se.ixdazo.sportbladet.data;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class PlayerShirt implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger();
    
    /**
     * Color.rgb returns an opaque colour with alpha 0xff, e.g. 0x33,0x33,0x33 gives 0xff333333,
     * which can never equal the -1 sentinel.
     */
    private static final int DEFAULT_HOME_TEAM_SHIRT_COLOR = Color.rgb(0x33, 0x33, 0x33);
    /**
     * White without alpha: opaque white, 0xffffffff, is -1, the sentinel for an absent colour.
     */
    private static final int DEFAULT_HOME_TEAM_NUMBER_COLOR = 0x00ffffff;
    private static final int DEFAULT_AWAY_TEAM_SHIRT_COLOR = Color.rgb(0xee, 0xee, 0xee);
    /**
     * Opaque black is 0xff000000, not -1, so hasNumberColor reports true for away defaults.
     */
    private static final int DEFAULT_AWAY_TEAM_NUMBER_COLOR = Color.rgb(0x0, 0x0, 0x0);

    public static final PlayerShirt DEFAULT_HOME_PLAYER  = new PlayerShirt(DEFAULT_HOME_TEAM_SHIRT_COLOR, DEFAULT_HOME_TEAM_NUMBER_COLOR);
    /**
     * The same instance as the player default, so a keeper and an outfield player get identical
     * default shirts.
     */
    public static final PlayerShirt DEFAULT_HOME_GOOLKEEPER = DEFAULT_HOME_PLAYER;
    
    public static final PlayerShirt DEFAULT_AWAY_PLAYER  = new PlayerShirt(DEFAULT_AWAY_TEAM_SHIRT_COLOR, DEFAULT_AWAY_TEAM_NUMBER_COLOR);
    public static final PlayerShirt DEFAULT_AWAY_GOOLKEEPER = DEFAULT_AWAY_PLAYER;
    
    private int mainColor;
    private int numberColor;
    private int sleeveColor;
    private int horizonalStripeColor;
    private int verticalStripeColor;
    private int splitColor;
    private int squareColor;

    
    public static PlayerShirt createPlayerShirtFromJson(JSONObject jsonShirt) {
    	return new PlayerShirt(jsonShirt);
    }
    
    
    /**
     * Only main and number colours are set; the five pattern parts get the -1 sentinel, so their
     * has-methods report false.
     */
    private PlayerShirt(int teamShirtColor, int teamNumberColor) {
        this.mainColor = teamShirtColor;
        this.numberColor = teamNumberColor;

        this.sleeveColor = -1;
        this.horizonalStripeColor = -1;
        this.verticalStripeColor = -1;
        this.splitColor = -1;
        this.squareColor = -1;
    }
    
    /**
     * All seven colours are read; a JSONException on any one aborts the whole shirt with
     * IllegalArgumentException, and a part counts as absent only when its stored value is exactly
     * -1.
     */
    private PlayerShirt(JSONObject jsonShirt) {
        try {
            this.mainColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "main");
            this.numberColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "number");
            this.sleeveColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "sleeve");
            this.horizonalStripeColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "hStripes");
            this.verticalStripeColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "vStripes");
            this.splitColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "split");
            this.squareColor = JsonUtils.getIntCaseInsensitive(jsonShirt, "squares");
        }
        catch (JSONException e) {
            log.error("Failed to parse team jsonData = %s", jsonShirt);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }
    
    
 
    
    public int getMainColor() {
        return mainColor;
    }

    public boolean hasMainColor() {
        return getMainColor() != -1;
    }
    
    public int getNumberColor() {
        return numberColor;
    }

    public boolean hasNumberColor() {
        return getNumberColor() != -1;
    }
    
    public int getSleeveColor() {
        return sleeveColor;
    }

    public boolean hasSleeveColor() {
        return getSleeveColor() != -1;
    }
    
    
    
    public int getHorizonalStripeColor() {
        return horizonalStripeColor;
    }

    public boolean hasHorizonalStripeColor() {
        return getHorizonalStripeColor() != -1;
    }
    
    public int getVerticalStripeColor() {
        return verticalStripeColor;
    }

    public boolean hasVerticalStripeColor() {
        return getVerticalStripeColor() != -1;
    }
    
    public int getSplitColor() {
        return splitColor;
    }

    public boolean hasSplitColor() {
        return getSplitColor() != -1;
    }

    
    public int getSquareColor() {
        return squareColor;
    }

    public boolean hasSquareColor() {
        return getSquareColor() != -1;
    }

    @Override
    public String toString() {
        // The output order is main, number, split, sleeve, vertical stripes, horizontal stripes,
        // squares, which differs from the field order.
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append(formatColor(getMainColor())).append(',');
        b.append(formatColor(getNumberColor())).append(',');
        b.append(formatColor(getSplitColor())).append(',');
        b.append(formatColor(getSleeveColor())).append(',');
        b.append(formatColor(getVerticalStripeColor())).append(',');
        b.append(formatColor(getHorizonalStripeColor())).append(',');
        b.append(formatColor(getSquareColor()));
        b.append("\"}");
        
        return b.toString();
    }
    
    
    /**
     * Integer.toHexString prints negative ints as eight two's-complement digits, so 0xff333333
     * gives "0xff333333", while 0x00ffffff loses its leading zeros and gives "0xffffff"; -1 gives
     * "NONE".
     */
    private String formatColor(int color) {
        return (color == -1)  ? "NONE" : "0x" + Integer.toHexString(color);
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + horizonalStripeColor;
        result = prime * result + mainColor;
        result = prime * result + numberColor;
        result = prime * result + sleeveColor;
        result = prime * result + splitColor;
        result = prime * result + squareColor;
        result = prime * result + verticalStripeColor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // getClass rather than instanceof is used, so a subclass instance never equals a plain
        // PlayerShirt.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlayerShirt other = (PlayerShirt)obj;
        if (horizonalStripeColor != other.horizonalStripeColor)
            return false;
        if (mainColor != other.mainColor)
            return false;
        if (numberColor != other.numberColor)
            return false;
        if (sleeveColor != other.sleeveColor)
            return false;
        if (splitColor != other.splitColor)
            return false;
        if (squareColor != other.squareColor)
            return false;
        if (verticalStripeColor != other.verticalStripeColor)
            return false;
        return true;
    }


}
