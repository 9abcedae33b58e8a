/*
 * Holds one row of a league table, read from JSON: team, position, game counts, goals and points.
 * The goals arrive as a single "scored:taken" string, which is split into two counts and can then
 * be read back as a goal difference. Position is shifted by one on the way in. Any JSONException
 * is logged and rethrown as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TableData
{

   private static final Logger log = Logger.getLogger();

   public static TableData createTeamFromJson(JSONObject jsonObject)
   {
      return new TableData(jsonObject);
   }

   private int id;
   private int teamId;
   private String teamName;
   private int position;
   private int playedGames;
   private int wonGames;
   private int drawGames;
   private int lostGames;
   private int goalsScored;
   private int goalsTaken;
   private int points;

   private TableData(JSONObject jsonObject)
   {
      try
      {
         this.id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
         // -1 is the fallback when no TeamId is present, so callers can tell a missing team id
         // from a real one.
         this.teamId = JsonUtils.optIntCaseInsensitive(jsonObject, "TeamId", -1);
         this.teamName = JsonUtils.getStringCaseInsensitive(jsonObject, "TeamName");
         // The source position is shifted by one, so a source value of 0 is stored as 1; code that
         // compares positions must use this shifted value.
         this.position = JsonUtils.getIntCaseInsensitive(jsonObject, "Position") + 1;
         this.playedGames = JsonUtils.getIntCaseInsensitive(jsonObject, "PlayedGames");
         this.wonGames = JsonUtils.getIntCaseInsensitive(jsonObject, "Won");
         this.drawGames = JsonUtils.getIntCaseInsensitive(jsonObject, "Draw");
         this.lostGames = JsonUtils.getIntCaseInsensitive(jsonObject, "Lost");
         // The same string feeds both helpers, e.g. "25:13" gives goalsScored 25 and goalsTaken
         // 13.
         String goalString = JsonUtils.getStringCaseInsensitive(jsonObject, "GoalsDoneAndTaken");
         this.goalsScored = getScoredGoals(goalString);
         this.goalsTaken = getTakenGoals(goalString);
         this.points = JsonUtils.getIntCaseInsensitive(jsonObject, "Points");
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

   public int getTeamId()
   {
      return teamId;
   }

   public String getTeamName()
   {
      return teamName;
   }

   public int getPosition()
   {
      return position;
   }

   public int getPlayedGames()
   {
      return playedGames;
   }

   public int getWonGames()
   {
      return wonGames;
   }

   public int getDrawGames()
   {
      return drawGames;
   }

   public int getLostGames()
   {
      return lostGames;
   }

   public int getGoalsScored()
   {
      return goalsScored;
   }

   public int getGoalsTaken()
   {
      return goalsTaken;
   }

   public int getPoints()
   {
      return points;
   }

   public int getScore()
   {
      // Goal difference, e.g. 25 scored and 13 taken gives 12; it can be negative.
      return getGoalsScored() - getGoalsTaken();
   }

   /**
    * Without a colon the result is 0, e.g. "25" gives 0 and not 25, because the first part is only
    * trusted when the second part also exists.
    */
   private int getScoredGoals(String goalString)
   {
      // String.split drops trailing empty parts, so "25:" yields one part and both counts become
      // 0.
      String[] values = goalString.split(":");
      return values.length >= 2 ? getIntValueOrZero(values[0]) : 0;
   }

   private int getTakenGoals(String goalString)
   {
      String[] values = goalString.split(":");
      // "25:x" gives 0 here while the scored part still parses to 25, since each side falls back
      // on its own.
      return values.length < 2 ? 0 : getIntValueOrZero(values[1]);
   }
   
   /**
    * Maps any text that is not a number to 0, so a malformed goal string lowers counts to zero
    * instead of failing the row.
    */
   private int getIntValueOrZero(String value)
   {
      try 
      {
         return Integer.parseInt(value);
      }
      catch(NumberFormatException e){
         return 0;
      }
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append('{').append(getPosition());
      b.append(',').append(getTeamId());
      b.append(',').append(getTeamName());
      b.append(',').append(getPlayedGames());
      b.append(',').append(getWonGames());
      b.append(',').append(getDrawGames());
      b.append(',').append(getLostGames());
      b.append(',').append(getScore());
      b.append(',').append(getPoints());
      b.append('}');
      return b.toString();
   }
}
