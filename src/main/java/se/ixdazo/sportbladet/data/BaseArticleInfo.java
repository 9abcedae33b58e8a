/*
 * Parses the fields shared by every article kind from JSON (type, id, title, URLs and publish
 * date) and turns any parse failure into IllegalArgumentException. Which URL keys are required
 * depends on the parsed type, so the type is read first. Equality and hashing rest on the id
 * alone. The default accessors at the end let subclasses add descriptions and images;
 * getDescription and getImage throw unless overridden, so callers check hasDescription or hasImage
 * first.
 */
package se.ixdazo.sportbladet.data;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;

/**
 * Base class for article information
 */
public abstract class BaseArticleInfo
{
	private static final Logger log = Logger.getLogger(BaseArticleInfo.class);

    private String              title;
	private ArticleEnum         type;
	private String              articleUrl;
	private String              linkUrl;
	private Date                publishedDate;
	private int                 articleId;

	protected BaseArticleInfo(JSONObject jsonData) {
		try {
			try {
				// Read first because the URL rules below depend on it; an IllegalArgumentException
				// from the conversion is logged and passed on unchanged.
				type = ArticleEnum.enumFromIntType(jsonData.getInt("Type"));
			} catch (IllegalArgumentException e) {
				log.error("Failed to parse article type from jsonData = %s", jsonData);
				throw e;
			}
			articleId = jsonData.getInt("Id");
			title = jsonData.getString("Title");
			// For IMAGE_SLIDESHOW no ArticleUrl is required and articleUrl stays null; every other
			// type must have one.
			if (type != ArticleEnum.IMAGE_SLIDESHOW) {
				articleUrl = jsonData.getString("ArticleUrl");
			}
			// BLOGG and PUFF also have a LinkUrl
			if (type == ArticleEnum.BLOGG || type == ArticleEnum.PUFF) {
				linkUrl = jsonData.getString("LinkUrl");
			}
			
			String dateString = jsonData.getString("PubDate");
			try {
				// A ParseException is wrapped in IllegalArgumentException, so callers handle a
				// single exception type for every failure.
				publishedDate = DateUtils.parseZuluTimeFromString(dateString);
			} catch (ParseException e) {
				log.error("Failed to parse date = %s", dateString);
				throw new IllegalArgumentException("Failed to parse date " + dateString, e);
			}
		} catch (JSONException e) {
			log.error("Failed to parse article list jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return articleUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public ArticleEnum getType() {
		return type;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public int getId() {
		return articleId;
	}

	public boolean isSection() {
		return getType() == ArticleEnum.ARTICLE_LIST;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 7 gives 31 * 1 + 7 = 38; only the id is hashed, which matches equals.
		result = prime * result + articleId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match plus the same id counts as equal, whatever the title, type or date.
		if (getClass() != obj.getClass())
			return false;
		BaseArticleInfo other = (BaseArticleInfo) obj;
		if (articleId != other.articleId)
			return false;
		return true;
	}
	
	// Defaults for subclasses to override.
	public String getDescription()
	{
        throw new UnsupportedOperationException();
	}
	public boolean isPublishedDateVisible()
	{
        return false;
	}
	public boolean hasImage()
	{
        return false;
	}
	public boolean hasDescription()
	{
        return false;
	}
	public ArticleImage getImage()
	{
        throw new UnsupportedOperationException();
	}

}
