/*
 * Lists the TV section's articles, using the base news list to download and display them. This
 * fragment supplies the title, the statistics category and the section URL, and builds one list
 * adapter per downloaded section. The tab bar progress is shown on start and hidden when the base
 * class calls onFragmentResume.
 */
package se.ixdazo.sportbladet;

import android.os.Bundle;

import java.util.List;

import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.news.BaseNewsListFragment;
import se.ixdazo.sportbladet.news.NewsListAdapter;

public class TvListFragment extends BaseNewsListFragment {

	/**
	 * Set through setDefaultSectionUrl and null until then, so the caller must set it before
	 * onActivityCreated triggers the download.
	 */
	private String sectionUrl;

	@Override
	public void onStart() {
		super.onStart();
		showTabBarProgress();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		hideTabBarProgress();
	}

	@Override
	protected int getContentViewResourceId() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return getString(getTitleTextId());
	}

	@Override
	protected int getTitleTextId() {
		return R.string.tv;
	}

	public void setDefaultSectionUrl(String url) {
		sectionUrl = url;
	}

	@Override
	protected String getSectionUrl() {
		return sectionUrl;
	}

	@Override
	protected String getCategoryForStatistics() {
		return "tv";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		downloadArticleList(true);
	}

	@Override
	protected boolean setupSectionList(List<ArticleSection> sections, boolean animation) {
		// Each section gets its own adapter using the TV preload image. A tapped article opens
		// through showArticleItem.
		for (ArticleSection articleSection : sections) {
            NewsListAdapter secitonAdapter = new NewsListAdapter(new NewsListAdapter.SelectedArticleListener() {
                @Override
                public void articleSelected(BaseArticleInfo articleInfo) {
                    showArticleItem(articleInfo);
                }
            }, getSportApplication().getImageDownloader(), articleSection.getAllArticles(), R.drawable.list_tv_image_preload);
            addSection(articleSection.getSectionTitle(), secitonAdapter);
		}
		return true;
	}
}
