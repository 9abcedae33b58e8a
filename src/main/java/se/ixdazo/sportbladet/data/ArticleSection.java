/*
 * Parses one section of an article list from JSON and splits its entries into plain articles and
 * section-type entries, meaning those whose isSection is true. An entry that fails to parse is
 * logged and dropped, and the rest of the section still loads. filterSectionIds derives a new,
 * narrower section that keeps the original section count, so isSingleSection answers for the
 * unfiltered data. setupArticleLists rebuilds all three lists together, and allArticles holds the
 * plain articles first, then the section entries.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * Represents a section of articles, split into plain articles and
 * section articles.
 */
public class ArticleSection {
	private static final Logger				log				= Logger.getLogger( ArticleSection.class);

	private static final String				ALLSVENSKAN_TITLE	= "Allsvenskans lag";
	private static final String				SUPERETTAN_TITLE	= "Superettans lag";

	private String							streamerText	= "";

	/**
	 * Number of section-type entries at JSON parse time; filtered sections copy it unchanged.
	 */
	private int								originalSectionCount;
	private List<ArticleInfo>				articleList		= Collections.emptyList();
	private List<ArticleInfo>				sectionArticleList	= Collections.emptyList();
	private List<ArticleInfo>				allArticlesList	= Collections.emptyList();

	public static ArticleSection createArticleSectionFromJson(JSONObject jsonData) {
		return new ArticleSection(jsonData);
	}

	private ArticleSection(String sectionTitle, List<ArticleInfo> allArticles, int originalSectionCount) {
		this.streamerText = sectionTitle;
		this.originalSectionCount = originalSectionCount;
		setupArticleLists(allArticles);
	}

	private ArticleSection(JSONObject jsonData) {
		try {
			streamerText = jsonData.getString("StreamerText");
			// setupArticleLists must run before the next line, because the count is read from
			// sectionArticleList.
			setupArticleLists(createArticleLists(jsonData.getJSONArray("Articles")));
			originalSectionCount = getArticleSections().size();
		} catch (JSONException e) {
			log.error("Failed to parse article list jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private void setupArticleLists(List<ArticleInfo> articles) {
		articleList = new ArrayList<ArticleInfo>();
		sectionArticleList = new ArrayList<ArticleInfo>();

		for (ArticleInfo article : articles) {
			if (article.isSection()) {
				sectionArticleList.add(article);
			} else {
				articleList.add(article);
			}
		}

		// Example: entries [A, S1, B, S2] with S1 and S2 section-type give articleList [A, B],
		// sectionArticleList [S1, S2] and allArticlesList [A, B, S1, S2].
		allArticlesList = new ArrayList<ArticleInfo>(articleList.size() + sectionArticleList.size());
		allArticlesList.addAll(articleList);
		allArticlesList.addAll(sectionArticleList);
	}

	private static List<ArticleInfo> createArticleLists(JSONArray sections) {
		List<ArticleInfo> articles = new ArrayList<ArticleInfo>();
		for (int i = 0; i < sections.length(); i++) {
			try {
				// A bad array slot (JSONException) and a bad article (IllegalArgumentException
				// from ArticleInfo) are both logged and skipped, so the returned list can be
				// shorter than the array.
				articles.add(ArticleInfo.createArticleFromJson(sections.getJSONObject(i)));
			} catch (JSONException e) {
				log.error(e, "Failed to extract json object at index %d from article array = %s", i, sections);
			} catch (IllegalArgumentException e) {
				log.error(e, "Failed to extract json object at index %d from article array = %s", i, sections);
			}
		}
		return articles;
	}

	public ArticleSection filterSectionIds(List<Integer> selectedIds) {
		List<ArticleInfo> selected = new ArrayList<ArticleInfo>();
		// Only section-type entries are candidates, so the filtered section has no plain articles;
		// getId is boxed, so contains compares Integer values.
		for (ArticleInfo article : getArticleSections()) {
			if (selectedIds.contains(article.getId())) {
				selected.add(article);
			}
		}
		// Passing originalSectionCount on means a section parsed with 3 section entries and
		// filtered down to 1 still reports isSingleSection as false.
		return new ArticleSection(getSectionTitle(), selected, originalSectionCount);
	}

	public boolean isAllsvenskan() {
		return ALLSVENSKAN_TITLE.equalsIgnoreCase(getSectionTitle());
	}

	public boolean isSuperettan() {
		return SUPERETTAN_TITLE.equalsIgnoreCase(getSectionTitle());
	}

	public boolean isSingleSection() {
		return originalSectionCount == 1;
	}

	public List<ArticleInfo> getAllArticles() {
		return allArticlesList;
	}

	public List<ArticleInfo> getArticleSections() {
		return sectionArticleList;
	}

	public List<ArticleInfo> getArticles() {
		return articleList;
	}

	public String getSectionTitle() {
		return streamerText;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getSectionTitle()).append(", number of articles = ");
		sb.append(getAllArticles().size());
		return sb.toString();
	}
}
