/*
 * Builds one article-list entry from a JSON object, adding a description, two visibility flags, a
 * section URL, a title and an optional image to the fields BaseArticleInfo parses. Creation goes
 * through the static factory. A missing required key ends in IllegalArgumentException, so a built
 * instance always has its required fields set. The image is the only optional part: when it is
 * absent, hasImage is false and getUrlString yields null, which is what TitleAndImageUrlItem
 * consumers then see.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

public class ArticleInfo extends BaseArticleInfo implements TitleAndImageUrlItem {
	private static final Logger	log			= Logger.getLogger();

	private String				description;
	private ArticleImage		image;
	private boolean				readMarkerVisible;
	private boolean				publishedDateVisible;
	private String				sectionUrl;
	private String				title;

	public static ArticleInfo createArticleFromJson(JSONObject jsonData) {
		return new ArticleInfo(jsonData);
	}

	private ArticleInfo(JSONObject jsonData) {
		// The base constructor runs first and may already throw IllegalArgumentException for a bad
		// Type, Id, URL or PubDate, before any key below is read.
		super(jsonData);

		try {
			description = jsonData.getString("Description");
			readMarkerVisible = jsonData.getBoolean("ShowRead");
			publishedDateVisible = jsonData.getBoolean("ShowDate");
			sectionUrl = jsonData.getString("SectionUrl");
			title = jsonData.getString("Title");
			// optJSONObject returns null instead of throwing when "Image" is missing, so an entry
			// without an image still parses and createImageData leaves image null.
			image = createImageData(jsonData.optJSONObject("Image"));
		} catch (JSONException e) {
			log.error("Failed to parse article list jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private static ArticleImage createImageData(JSONObject jsonData) {
		if (jsonData == null)
			return null;
		return ArticleImage.createImageFromArticleListJson(jsonData);
	}

	@Override
	public boolean hasDescription() {
		return StringUtils.isNotEmpty(getDescription());
	}

	@Override
	public String getDescription() {
		return description;
	}

	public boolean isReadMarkerVisible() {
		return readMarkerVisible;
	}

	@Override
	public boolean isPublishedDateVisible() {
		return publishedDateVisible;
	}

	public String getSectionUrl() {
		return sectionUrl;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public ArticleImage getImage() {
		return image;
	}

	@Override
	public boolean hasImage() {
		return getImage() != null;
	}

	@Override
	public String getTitleString() {
		return getTitle();
	}

	@Override
	public String getUrlString() {
		return hasImage() ? getImage().getImageUrl() : null;
	}

	@Override
	public String toString() {
		// Produces for example {"Match report", type=<type>, date=<date>, id=42,
		// imageSize=640x360}; the size part is left out when there is no image.
		StringBuilder builder = new StringBuilder();
		builder.append("{\"");
		builder.append(getTitle()).append("\", type=");
		builder.append(getType()).append(", date=");
		builder.append(getPublishedDate()).append(", id=");
		builder.append(getId());
		if (hasImage()) {
			builder.append(", imageSize=");
			builder.append(getImage().getWidth()).append('x');
			builder.append(getImage().getHeight());
		}
		builder.append('}');
		return builder.toString();
	}
}
