/*
 * Lists the related articles of the displayed article rather than downloading anything.
 * onActivityCreated calls downloadArticleList, which is overridden to hand an empty section list
 * to initListFromArticleList. setupSectionList ignores those sections and builds the list from
 * getDisplayedArticle's related articles, with text items under "Artiklar" and TV items under
 * "Klipp", both opening the tapped item through showArticleItem.
 */
package se.ixdazo.sportbladet.news;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleEnum;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.data.RelatedArticle;
import se.ixdazo.sportbladet.util.ImageDownloader;

public class RelatedNewsSectionFragment extends BaseNewsListFragment {

    private String categoryForStatistics = "relaterat";

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_with_related_list_items;
    }

    @Override
    protected int getTitleTextId() {
        return R.string.news_related;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(getTitleTextId());
    }

    @Override
    protected String getSectionUrl() {
        // Empty because no content is fetched from a section URL here.
        return "";
    }

    @Override
    protected void downloadArticleList(boolean reset) {
        // No sections are downloaded; the list content comes from the displayed article instead.
        List<ArticleSection> emptySections = Collections.emptyList();
        initListFromArticleList(emptySections, reset);
    }

    @Override
    protected void hideTabBarProgress() {
        // Unlike in NewsSectionFragment, the activity is not checked for null here, so it must be
        // attached when the progress is hidden.
        getSportBaseActivity().hideTabBarProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        downloadArticleList(true);
    }

    @Override
    protected boolean setupSectionList(List<ArticleSection> sections, boolean reset) {
        // Without a displayed article nothing is added and the progress is left showing, yet true
        // is still returned.
        if (getDisplayedArticle() != null) {
            List<RelatedArticle> relatedArticles = getDisplayedArticle().getRelatedArticles();
            List<BaseArticleInfo> articles = new ArrayList<>();
            List<BaseArticleInfo> clips = new ArrayList<>();
            // Related items whose type is neither TEXT nor TV are left out.
            for (RelatedArticle relatedArticle : relatedArticles) {
                if (relatedArticle.getType() == ArticleEnum.TEXT) {
                    articles.add(relatedArticle);
                } else if (relatedArticle.getType() == ArticleEnum.TV) {
                    clips.add(relatedArticle);
                }
            }

            NewsListAdapter.SelectedArticleListener selectedItemListener = new NewsListAdapter.SelectedArticleListener() {
                @Override
                public void articleSelected(BaseArticleInfo article) {
                    RelatedNewsSectionFragment.this.showArticleItem(article);
                }
            };

            ImageDownloader imageDownloader = getSportApplication().getImageDownloader();

            // An empty group gets no section, so an article with only clips shows just "Klipp".
            if (!articles.isEmpty()) {
                NewsListAdapter listAdapter = new NewsListAdapter(selectedItemListener, imageDownloader, articles, R.drawable.list_image_preload);
                addSection("Artiklar", listAdapter);
            }

            if (!clips.isEmpty()) {
                NewsListAdapter listAdapter = new NewsListAdapter(selectedItemListener, imageDownloader, clips, R.drawable.list_image_preload);
                addSection("Klipp", listAdapter);
            }

            hideLoader();

        }

        return true;
    }

    public void hideLoader() {
        hideTabBarProgress();
    }

    @Override
    protected String getCategoryForStatistics() {
        return categoryForStatistics;
    }
}
