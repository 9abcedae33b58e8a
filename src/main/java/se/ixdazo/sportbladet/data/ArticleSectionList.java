/*
 * Parses a named list of article sections from JSON and offers lookups for the two league sections
 * by their title. The name and the "Sections" array are required. Each section inside is parsed on
 * its own: one that throws is logged and skipped, so the list holds only the sections that parsed
 * and is empty for an empty array.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

public class ArticleSectionList {
	private static final Logger	log				= Logger.getLogger();

	private String				sectionName		= "";
	private List<ArticleSection>	sections		= Collections.emptyList();

	public static ArticleSectionList createArticleListFromJson(JSONObject jsonData) {
		return new ArticleSectionList(jsonData);
	}

	private ArticleSectionList(JSONObject jsonData) {
		try {
			sectionName = jsonData.getString("SectionName");
			sections = createArticleSections(jsonData.getJSONArray("Sections"));
		} catch (JSONException e) {
			log.error("Failed to parse article list jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private static List<ArticleSection> createArticleSections(JSONArray jsonArray) {
		List<ArticleSection> articleSections = new ArrayList<ArticleSection>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				ArticleSection section = ArticleSection.createArticleSectionFromJson(jsonArray.getJSONObject(i));
				log.debug("Read section = %s", section);
				articleSections.add(section);
			} catch (Exception e) {
				log.error(e, "Failed to extract json object at index %d from sections array = %s", i, jsonArray);
			}
		}
		return articleSections;
	}

	public List<ArticleSection> getAllArticleSections() {
		return sections;
	}

	/**
	 * Returns the first section whose title matches the Allsvenskan constant ignoring case, or
	 * null when none does; getSuperettanSection works the same way.
	 */
	public ArticleSection getAllsvenskanSection() {
		for (ArticleSection section : getAllArticleSections()) {
			if (section.isAllsvenskan()) {
				return section;
			}
		}
		return null;
	}

	public ArticleSection getSuperettanSection() {
		for (ArticleSection section : getAllArticleSections()) {
			if (section.isSuperettan()) {
				return section;
			}
		}
		return null;
	}

	public String getSectionName() {
		return sectionName;
	}
}
