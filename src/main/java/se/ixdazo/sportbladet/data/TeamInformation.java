/*
 * Describes a team's kit and line-up formation for a match, read from JSON with per-field
 * fallbacks to fixed home and away defaults. Each shirt is taken from JSON only when it has both a
 * main colour and a number colour; otherwise the chosen default team's shirt is used. The
 * formation string, e.g. "4-4-2", is parsed into row sizes, and an empty or unparsable value falls
 * back to 4-4-2. As a result every instance made by the JSON factories has non-null shirts and a
 * non-empty formation, as long as the defaults are complete.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class TeamInformation implements Serializable
{

   /**
    * Uses the home defaults for any shirt or formation the JSON lacks.
    */
   public static TeamInformation createHomeTeamInformationFromJson(JSONObject jsonObject)
   {
      return new TeamInformation(jsonObject, TeamInformation.DEFAULT_HOME_TEAM);
   }

   /**
    * Uses the away defaults for any shirt or formation the JSON lacks.
    */
   public static TeamInformation createAwayTeamInformationFromJson(JSONObject jsonObject)
   {
      return new TeamInformation(jsonObject, TeamInformation.DEFAULT_AWAY_TEAM);
   }

   private static final long serialVersionUID = 1L;

   private static final Logger log = Logger.getLogger();

   /**
    * Must be declared before the two default teams below: static fields initialize in textual
    * order, and placed after them the defaults would hold a null formation.
    */
   private static final List<Integer> DEFAULT_FORMATION = Arrays.asList(4, 4, 2);

   /**
    * These default instances are also the fallback source for the JSON constructor, so reassigning
    * them changes what later parses fall back to.
    */
   public static TeamInformation DEFAULT_HOME_TEAM = new TeamInformation(PlayerShirt.DEFAULT_HOME_GOOLKEEPER, PlayerShirt.DEFAULT_HOME_PLAYER,
         DEFAULT_FORMATION);

   public static TeamInformation DEFAULT_AWAY_TEAM = new TeamInformation(PlayerShirt.DEFAULT_AWAY_GOOLKEEPER, PlayerShirt.DEFAULT_AWAY_PLAYER,
         DEFAULT_FORMATION);

   private PlayerShirt goalKeeperShirt;
   private PlayerShirt playerShirt;
   private List<Integer> formation;

   /**
    * Stores its arguments as given; only the static defaults are built this way.
    */
   private TeamInformation(PlayerShirt goolKeeper, PlayerShirt homePlayer, List<Integer> formation)
   {
      this.goalKeeperShirt = goolKeeper;
      this.playerShirt = homePlayer;
      this.formation = formation;
   }

   private TeamInformation(JSONObject jsonObject, final TeamInformation defaultTeam)
   {
      JSONObject keeperObject = JsonUtils.getObjectCaseInsensitive(jsonObject, "GoalKeeperColour");
      if (keeperObject != null)
      {
         this.goalKeeperShirt = PlayerShirt.createPlayerShirtFromJson(keeperObject);
      }

      // Also covers a missing keeper object, since the field is still null then, so the default
      // shirt replaces it.
      if (hasNoMainAndNumberColor(this.goalKeeperShirt))
      {
         this.goalKeeperShirt = defaultTeam.getGoalKeeperShirt();
      }

      JSONObject playerObject = JsonUtils.getObjectCaseInsensitive(jsonObject, "PlayerColour");
      if (playerObject != null)
      {
         this.playerShirt = PlayerShirt.createPlayerShirtFromJson(playerObject);
      }
      // Same rule as for the keeper: a shirt without both colours is replaced as a whole, not
      // merged field by field.
      if (hasNoMainAndNumberColor(this.playerShirt))
      {
         this.playerShirt = defaultTeam.getPlayerShirt();
      }
      String formationString = JsonUtils.getStringCaseInsensitive(jsonObject, "formation");
      this.formation = convertStringFormation(formationString);
      // An empty list signals both a missing and a malformed formation, so both cases fall back to
      // the shared 4-4-2 list.
      if (this.formation.isEmpty())
      {
         this.formation = DEFAULT_FORMATION;
         log.debug("using default formation for team, formation = %s", formation);
      }
   }

   private List<Integer> convertStringFormation(String formationString)
   {
      List<Integer> list;
      // Both an empty value and the literal text "null" are treated as no formation.
      if (!isEmptyOrNullStringValue(formationString))
      {
         list = new ArrayList<Integer>();

         String[] rows = cleanupAndSplit(formationString);
         for (int i = 0; i < rows.length; i++)
         {
            try
            {
               list.add(Integer.parseInt(rows[i]));
            }
            catch (NumberFormatException e)
            {
               // A single bad row throws away the whole formation: "-4-4-2" splits with an empty
               // first part, which fails to parse, so the result is the empty list and the default
               // is used.
               log.error(e, "Failed to convert lineup string: %s", formationString);
               list = Collections.emptyList();
               break;
            }
         }
      }
      else
      {
         list = Collections.emptyList();
      }

      return list;
   }

   private boolean isEmptyOrNullStringValue(String formationString)
   {
      // Compares against the four-letter text, which covers a JSON null that reaches this point as
      // a string.
      return StringUtils.isEmpty(formationString) || "null".equals(formationString);
   }

   // Keeps only digits and dashes, then splits e.g. "4-4-2" into its rows
   private String[] cleanupAndSplit(String formationString)
   {
      // Extra text is removed first, so "4-3-3 (att)" becomes "4-3-3" and parses to [4, 3, 3];
      // "4-4-2-" also works, because split drops the trailing empty part.
      return formationString.replaceAll("[^-\\d]*", "").split("[-]");
   }

   private boolean hasNoMainAndNumberColor(PlayerShirt shirt)
   {
      // True when the shirt is missing or lacks either colour; only a shirt with both counts as
      // usable.
      return (shirt == null || !(shirt.hasMainColor() && shirt.hasNumberColor()));
   }

   public PlayerShirt getGoalKeeperShirt()
   {
      return goalKeeperShirt;
   }

   public PlayerShirt getPlayerShirt()
   {
      return playerShirt;
   }

   public List<Integer> getFormation()
   {
      return formation;
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append("{");
      b.append("formation=").append(getFormation());
      b.append(", keeperShirt=").append(getGoalKeeperShirt());
      b.append(", playerShirt=").append(getPlayerShirt());
      b.append("\"}");
      return b.toString();
   }

}
