/*
 * Holds match statistics for one entry identified by an Id, read from JSON in one of two modes.
 * The one-argument factory fills a fixed set of int fields and leaves the map empty. The factory
 * that takes a key set fills only the ordered key-to-value map and leaves every int field at 0.
 * Callers must use the getters that match the factory they used. A missing Id, or any other
 * JSONException, is logged and rethrown as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class Statistics implements Serializable
{
   private static final long serialVersionUID = 1L;

   private static final Logger log = Logger.getLogger();

   public static Statistics createStatisticsFromJson(JSONObject jsonObject)
   {
      return new Statistics(jsonObject);
   }

   /**
    * Keyed mode: only the requested keys are read, and the int getters all return 0 for the
    * result.
    */
   public static Statistics createStatisticsFromJson(JSONObject jsonObject, Set<String> keys)
   {
      return new Statistics(jsonObject, keys);
   }

   private int id;
   private int ballPossession;
   private int cornerKicks;
   private int fouls;
   private int freeKicks;
   private int goalKicks;
   private int goalkeeperSaves;
   private int offsides;
   private int shotsOffGoal;
   private int shotsOnGoal;
   private int throwIns;

   /**
    * Stays an immutable empty map in fixed-field mode; only the keyed constructor replaces it with
    * a mutable map.
    */
   private Map<String, String> keyMap = Collections.emptyMap();

   private Statistics(JSONObject jsonObject)
   {
      try
      {
         // Id is read without a fallback, so it is the field whose absence can make both
         // constructors fail.
         this.id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
         // Each statistic gets 0 as the fallback value, so a count that is missing and a real zero
         // look the same to callers.
         this.ballPossession = JsonUtils.optIntCaseInsensitive(jsonObject, "ballPossession", 0);
         this.cornerKicks = JsonUtils.optIntCaseInsensitive(jsonObject, "cornerKicks", 0);
         this.fouls = JsonUtils.optIntCaseInsensitive(jsonObject, "fouls", 0);
         this.freeKicks = JsonUtils.optIntCaseInsensitive(jsonObject, "freeKicks", 0);
         this.goalKicks = JsonUtils.optIntCaseInsensitive(jsonObject, "goalKicks", 0);
         this.goalkeeperSaves = JsonUtils.optIntCaseInsensitive(jsonObject, "goalkeeperSaves", 0);
         this.offsides = JsonUtils.optIntCaseInsensitive(jsonObject, "offsides", 0);
         this.shotsOffGoal = JsonUtils.optIntCaseInsensitive(jsonObject, "shotsOffGoal", 0);
         this.shotsOnGoal = JsonUtils.optIntCaseInsensitive(jsonObject, "shotsOnGoal", 0);
         this.throwIns = JsonUtils.optIntCaseInsensitive(jsonObject, "throwIns", 0);
      }
      catch (JSONException e)
      {
         log.error("Failed to parse team jsonData = %s", jsonObject);
         throw new IllegalArgumentException("Failed to parse jsonObject", e);
      }
   }

   private Statistics(JSONObject jsonObject, Set<String> keys)
   {
      try
      {
         this.id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
         // LinkedHashMap keeps entries in the order the key set gave them, so display order
         // follows the caller's set.
         this.keyMap = new LinkedHashMap<String, String>();

         for (String key : keys)
         {
            // A key whose value comes back null is skipped, so the map can hold fewer entries than
            // the keys requested.
            String value = JsonUtils.getStringCaseInsensitive(jsonObject, key);
            if (value != null)
            {
               try
               {
                  // The parse is only a filter, and the original string is stored: "12" is kept,
                  // "-1" is dropped, and "n/a" throws and is dropped through the catch below.
                  if (Integer.parseInt(value) >= 0)
                  {
                     keyMap.put(key, value);
                  }
               }
               catch (NumberFormatException e)
               {
                  // A value that is not a number only logs at debug level and the loop goes on, so
                  // one bad key does not discard the others.
                  log.debug("Failed to parse integer from  string value = %s", value);
               }
            }
         }
      }
      catch (JSONException e)
      {
         log.error("Failed to parse team jsonData = %s", jsonObject);
         throw new IllegalArgumentException("Failed to parse jsonObject", e);
      }
   }

   public int getId()
   {
      return id;
   }

   public int getBallPossession()
   {
      return ballPossession;
   }

   public int getCornerKicks()
   {
      return cornerKicks;
   }

   public int getFouls()
   {
      return fouls;
   }

   public int getFreeKicks()
   {
      return freeKicks;
   }

   public int getGoalKicks()
   {
      return goalKicks;
   }

   public int getGoalkeeperSaves()
   {
      return goalkeeperSaves;
   }

   public int getOffsides()
   {
      return offsides;
   }

   public int getShotsOffGoal()
   {
      return shotsOffGoal;
   }

   public int getShotsOnGoal()
   {
      return shotsOnGoal;
   }

   public int getThrowIns()
   {
      return throwIns;
   }

   /**
    * Returns the internal map itself, so in keyed mode a caller's changes alter this object's map,
    * while in fixed-field mode the empty map does not accept changes.
    */
   public Map<String, String> getStatisticsMap()
   {
      return keyMap;
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append("{id=").append(getId());
      b.append(", possesions=\"").append(getBallPossession());
      b.append(", cornerKicks=\"").append(getCornerKicks());
      b.append(", fouls=\"").append(getFouls());
      b.append(", freeKicks=\"").append(getFreeKicks());
      b.append(", goalKicks=\"").append(getGoalKicks());
      b.append(", goalkeeperSaves=\"").append(getGoalkeeperSaves());
      b.append(", offsides=\"").append(getOffsides());
      b.append(", shotsOffGoal=\"").append(getShotsOffGoal());
      b.append(", shotsOnGoal=\"").append(getShotsOnGoal());
      b.append(", throwIns=\"").append(getThrowIns());
      b.append("\"}");
      return b.toString();
   }

}
