/*
 * Holds one player in a match line-up, read from JSON, and answers questions about position, line,
 * side and substitute status. Text fields from the JSON are turned into booleans when the object
 * is built. For example, "GOALKEEPER" in any case marks a keeper, and any substitute type other
 * than "normal" marks a substitute. The name is reordered from "Last, First" form. Any
 * JSONException is logged and rethrown as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TeamPlayer implements CommonPlayerInfo, Serializable
{
   private static final long serialVersionUID = 1L;

   public static TeamPlayer createTeamFromJson(JSONObject jsonObject)
   {
      return new TeamPlayer(jsonObject);
   }

   private static final Logger log = Logger.getLogger();

   private int playerId;
   private String name;
   private int shirtNumber;
   /**
    * -1 means there is no indexed position; hasIndexedPosition checks for this.
    */
   private int indexedPosition;
   /**
    * -1 means no line for today, so belongsToLine is false for every line number of 0 or more.
    */
   private int lineToday;
   private boolean isKeeper;
   private String externalId;
   private boolean isSubstitute;
   private boolean isHome;

   private TeamPlayer(JSONObject jsonObject)
   {
      try
      {
         this.playerId = JsonUtils.getIntCaseInsensitive(jsonObject, "playerId");
         // Reordering happens once here, so getName always returns the reordered form.
         this.name = beutifyPlayerName(JsonUtils.getStringCaseInsensitive(jsonObject, "name"));
         this.shirtNumber = JsonUtils.getIntCaseInsensitive(jsonObject, "shirtNumber");
         this.indexedPosition = JsonUtils.optIntCaseInsensitive(jsonObject, "indexedPosition", -1);
         this.lineToday = JsonUtils.optIntCaseInsensitive(jsonObject, "lineToday", -1);
         boolean keeper = "GOALKEEPER".equalsIgnoreCase(JsonUtils.getStringCaseInsensitive(jsonObject, "playerPosition"));
         this.isKeeper = keeper;
         this.externalId = JsonUtils.getStringCaseInsensitive(jsonObject, "ExternalId");
         // Negated match: a missing or unexpected substitute type also counts as a substitute, so
         // only exactly "normal" (in any case) marks a starter.
         this.isSubstitute = !"normal".equalsIgnoreCase(JsonUtils.getStringCaseInsensitive(jsonObject, "substituteType"));
         // Any value other than "home", including an absent one, counts as away.
         this.isHome = "home".equalsIgnoreCase(JsonUtils.getStringCaseInsensitive(jsonObject, "playerTeam"));
      }
      catch (JSONException e)
      {
         log.error("Failed to parse team player jsonData = %s", jsonObject);
         throw new IllegalArgumentException("Failed to parse jsonObject", e);
      }
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public int getPlayerId()
   {
      return playerId;
   }

   public String getExternalId()
   {
      return externalId;
   }

   @Override
   public int getShirtNumber()
   {
      return shirtNumber;
   }

   public boolean hasIndexedPosition()
   {
      // Zero counts as a valid position; only negative values, such as the -1 fallback, do not.
      return getIndexedPosition() >= 0;
   }

   public int getIndexedPosition()
   {
      return indexedPosition;
   }

   public boolean isGoalKeeper()
   {
      return isKeeper;
   }

   public boolean isHome()
   {
      return isHome;
   }

   public boolean isSubstitute()
   {
      return isSubstitute;
   }

   public boolean belongsToLine(int lineNo)
   {
      return lineToday == lineNo;
   }

   // Turns "Last, First" into "First Last"
   private String beutifyPlayerName(String playerFullName)
   {
      if (playerFullName.contains(","))
      {
         String[] parts = playerFullName.split(",");
         // Covers a trailing comma: "Last," splits into one part, since split drops trailing empty
         // parts, and becomes just "Last".
         if (parts.length == 1)
         {
            playerFullName = parts[0];
         }
         else
         {
            // Only the first two parts are used, so "A, B, C" becomes "B A".
            playerFullName = parts[1].trim() + " " + parts[0].trim();
         }
      }

      return playerFullName;
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append("{\"").append(getName());
      b.append(", id=").append(getPlayerId());
      b.append(", playerId=").append(getPlayerId());
      b.append(", indexedPosition=").append(getIndexedPosition());
      b.append(", shirt=").append(getShirtNumber());
      b.append(", externalId=").append(getExternalId());
      b.append(", substitute=").append(isSubstitute());
      b.append('}');
      return b.toString();
   }

}
