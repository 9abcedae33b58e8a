/*
 * Holds one titled paragraph of an article, read from a JSON object through a static factory. The
 * factory fills both fields on a new instance, and that instance cannot be made any other way.
 * Either key missing makes org.json throw JSONException, which is logged and rethrown as
 * IllegalArgumentException.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

public class TextParagraph
{

   private static final Logger log = Logger.getLogger(TextParagraph.class);

   public static TextParagraph createParagraphFromArticleJson(JSONObject jsonObject)
   {
      try
      {
         TextParagraph paragraph = new TextParagraph();
         paragraph.title = jsonObject.getString("ParagraphTitle");
         // Both keys are required: a paragraph with a title but no text fails as a whole instead
         // of giving a null field.
         paragraph.text = jsonObject.getString("ParagraphText");
         return paragraph;
      }
      catch (JSONException e)
      {
         log.error("Failed to parse article paragraph jsonData = %s", jsonObject);
         throw new IllegalArgumentException("Failed to parse jsonObject", e);
      }
   }

   private String title;
   private String text;

   private TextParagraph()
   {
   }

   public String getTitle()
   {
      return title;
   }

   public String getText()
   {
      return text;
   }

   @Override
   public String toString()
   {
      StringBuilder b = new StringBuilder();
      b.append('{').append(getTitle()).append(", ");
      b.append(getText()).append('}');
      return b.toString();
   }

}
