/*
 * Holds a team's identity read from JSON: id, name, external id, a link, a logo URL and an
 * optional score. It is Serializable for passing between components, and it acts as a
 * TitleAndImageUrlItem by mapping the name to the title and the logo URL to the image URL. Any
 * JSONException during parsing is logged and rethrown as IllegalArgumentException.
 */
package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

public class Team implements Serializable, TitleAndImageUrlItem
{
   private static final long serialVersionUID = 1L;

   public static Team createTeamFromJson(JSONObject jsonObject)
   {
      return new Team(jsonObject);
   }

   private static final Logger log = Logger.getLogger();

   private int id;
   private String name;
   private String externalId;
   private String wapedia;
   private String logoImageUrl;
   /**
    * -1 means no score was present, and toString relies on this to leave the score out.
    */
   private int score;

   private Team(JSONObject jsonObject)
   {
      try
      {
         this.id = JsonUtils.getIntCaseInsensitive(jsonObject, "Id");
         this.name = JsonUtils.getStringCaseInsensitive(jsonObject, "Name");
         this.externalId = JsonUtils.getStringCaseInsensitive(jsonObject, "ExternalId");
         this.wapedia = JsonUtils.getStringCaseInsensitive(jsonObject, "Link");
         this.logoImageUrl = JsonUtils.getStringCaseInsensitive(jsonObject, "ImageUrl");
         // Score is the only optional field and gets -1 as its fallback; every other field is read
         // without one.
         this.score = JsonUtils.optIntCaseInsensitive(jsonObject, "Score", -1);
      }
      catch (JSONException e)
      {
         log.error("Failed to parse team jsonData = %s", jsonObject);
         throw new IllegalArgumentException("Failed to parse jsonObject", e);
      }
   }

   public String getName()
   {
      return name;
   }

   public int getId()
   {
      return id;
   }

   public String getExternalId()
   {
      return externalId;
   }

   public String getWapedia()
   {
      return wapedia;
   }

   public int getScore()
   {
      return score;
   }

   public String getLogoImageUrl()
   {
      return logoImageUrl;
   }
   
   @Override
   public String getTitleString()
   {
      // The title shown for this item is the team name.
      return getName();
   }

   @Override
   public String getUrlString()
   {
      // The image URL used for this item is the logo URL.
      return getLogoImageUrl();
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append("{\"").append(getName());
      b.append("\", id=").append(getId());
      b.append(", externalId=").append(getExternalId());
      b.append(", wapedia=").append(getWapedia());
      // A score of 0 is still printed; only the -1 fallback, or any other negative value, is left
      // out.
      if (score >= 0)
      {
         b.append(", score=").append(getScore());
      }
      b.append('}');
      return b.toString();
   }

}
