/*
 * Holds one image's URL, photographer, size and optional caption texts. Two factories, one for
 * each JSON shape images come in, build it, and it can render its caption parts as display text.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class ArticleImage {

    private final static Logger log = Logger.getLogger(ArticleImage.class);
    private String imageUrl;
    private String caption;
    private String captionLeadtext;
    private String photographer;

    private int height;
    private int width;

    /**
     * List-shaped JSON carries Height and Width at the top level and no captions, so caption and
     * captionLeadtext stay null for images made here.
     */
    public static ArticleImage createImageFromArticleListJson(JSONObject jsonObject) {
        try {
            ArticleImage image = new ArticleImage();
            image.imageUrl = jsonObject.getString("Url");
            image.photographer = jsonObject.getString("Photographer");
            image.height = jsonObject.getInt("Height");
            image.width = jsonObject.getInt("Width");
            return image;
        } catch (JSONException e) {
            log.error("Failed to parse article list jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    /**
     * Article-shaped JSON nests the size under ImageSize and adds both caption fields. A missing
     * key in either shape is logged and rethrown as IllegalArgumentException.
     */
    public static ArticleImage createImageFromArticleJson(JSONObject jsonObject) {
        try {
            ArticleImage image = new ArticleImage();
            image.imageUrl = jsonObject.getString("Url");
            image.photographer = jsonObject.getString("Photographer");
            image.caption = jsonObject.getString("Caption");
            image.captionLeadtext = jsonObject.getString("CaptionLeadtext");

            JSONObject imageSize = jsonObject.getJSONObject("ImageSize");
            image.height = imageSize.getInt("Height");
            image.width = imageSize.getInt("Width");
            return image;
        } catch (JSONException e) {
            log.error("Failed to parse article list jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    /**
     * Private so that instances come only from the factories, which set the fields directly.
     */
    private ArticleImage() {
    }

    /**
     * Returns the URL, the same value as getImageUrl and getImageURL.
     */
    public String getTitle() {
        return imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhotographer() {
        return photographer;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getImageURL() {
        return imageUrl;
    }

    /**
     * Joins caption, lead text and photographer in that order, each followed by a newline and
     * skipped when StringUtils.isNotEmpty rejects it. For example, caption "A" and photographer
     * "B" with no lead text give "A\nB\n"; with no parts the result is an empty string.
     */
    public String getFormattedCaptionText() {
        StringBuilder b = new StringBuilder();
        if (StringUtils.isNotEmpty(getCaption())) {
            b.append(getCaption()).append('\n');
        }
        if (StringUtils.isNotEmpty(getCaptionLeadtext())) {
            b.append(getCaptionLeadtext()).append('\n');
        }
        if (StringUtils.isNotEmpty(getPhotographer())) {
            b.append(getPhotographer()).append('\n');
        }
        return b.toString();
    }

    public String getCaption() {
        return caption;
    }

    public boolean hasCaption() {
        return StringUtils.isNotEmpty(getCaption());
    }

    public String getCaptionLeadtext() {
        return captionLeadtext;
    }

    public boolean hasCaptionLeadtext() {
        return StringUtils.isNotEmpty(getCaptionLeadtext());
    }
}
