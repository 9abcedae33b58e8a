/*
 * Gathers every article that has an image from a section feed and from the sub-sections it links
 * to, off the UI thread, and hands the list to a listener newest first. fetchSectionData and the
 * two getAllImageArticles overloads call each other: an entry that is itself a section causes
 * another fetch. visitedUrls keeps any url from being fetched twice and so stops link cycles from
 * looping. Results are merged into hash sets, so articles that are equal are kept once. Feeds are
 * read through a cache for the application's cache directory.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;

public class ImageStreamLoaderTask extends AsyncTask<Void, Void, List<ArticleInfo>> {

	public static interface ImageStreamListener {

		void onImageStreamResponse(List<ArticleInfo> articles);

		void onError();

	}

	private static final Logger log = Logger.getLogger(ImageStreamLoaderTask.class);

	private Cache cache;
	private String url;
	private ImageStreamListener listener;
	/**
	 * Urls already fetched by this task, shared by the whole recursion.
	 */
	private Set<String> visitedUrls = new HashSet<String>();

	public ImageStreamLoaderTask(Context context, String url, ImageStreamListener imageStreamListener) {
		this.url = url;
		listener = imageStreamListener;
		cache = Cache.getCacheForDir(context.getApplicationContext().getCacheDir());
		log.debug("Loading image articles from url = %s", url);
	}

	@Override
	protected List<ArticleInfo> doInBackground(Void... params) {
		// The set is copied into a list so it can be sorted.
		List<ArticleInfo> articles = new ArrayList<ArticleInfo>(fetchSectionData(url));
		Collections.sort(articles, new Comparator<ArticleInfo>() {
			@Override
			public int compare(ArticleInfo lhs, ArticleInfo rhs) {
				// rhs is compared before lhs, so later published dates sort first.
				return rhs.getPublishedDate().compareTo(lhs.getPublishedDate());
			}
		});
		return articles;
	}

	private Set<ArticleInfo> fetchSectionData(String url) {
		// add returns false for a url seen before, so repeated or cyclic links add nothing.
		if (!visitedUrls.add(url)) {
			return Collections.emptySet();
		}
		DateUtils.Timer t = DateUtils.getTimingObject();

		try {
			JSONObject object = JSONFetcher.getObject(url, cache);

			if (object != null) {
				ArticleSectionList articleList = ArticleSectionList.createArticleListFromJson(object);
				return getAllImageArticles(articleList);
			}

		} catch (Exception e) {
			// Any failure, parse errors included, is logged and the section counts as empty, so
			// one bad feed doesn't stop the others.
			log.error(e, "Failed to download article data from url = %s", url);
		} finally {
			log.debug("Duration = %s, url = %s", t, url);
		}

		return Collections.emptySet();
	}

	private Set<ArticleInfo> getAllImageArticles(ArticleSectionList articleList) {
		Set<ArticleInfo> articles = new HashSet<ArticleInfo>();

		for (ArticleSection section : articleList.getAllArticleSections()) {
			articles.addAll(getAllImageArticles(section));
		}

		return articles;
	}

	private Set<ArticleInfo> getAllImageArticles(ArticleSection section) {
		Set<ArticleInfo> articles = new HashSet<ArticleInfo>();

		for (ArticleInfo article : section.getAllArticles()) {
			// Section entries are followed by fetching their url instead of being added; other
			// entries are kept only if they have an image.
			if (article.isSection()) {
				articles.addAll(fetchSectionData(article.getSectionUrl()));
			} else if (article.hasImage()) {
				articles.add(article);
			}
		}

		return articles;
	}

	@Override
	protected void onPostExecute(List<ArticleInfo> articles) {
		// A cancelled task calls neither listener method.
		if (isCancelled()) {
			return;
		}

		if (articles == null) {
			listener.onError();
		} else {
			listener.onImageStreamResponse(articles);
		}
	}
}
