/*
 * Shows the news of one section URL as a sectioned article list. reload and loadSectionListFromUrl
 * both reach downloadArticleList through loadNews. The sections that come back go to
 * setupSectionList, which does one of three things: shows one section's articles directly, follows
 * a lone section article's own section URL with a fresh download, or gives each section its own
 * list section plus a collected tournament-news section. sectionUrl is the state shared along this
 * path, and getSectionUrl reads it back.
 */
package se.ixdazo.sportbladet.news;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;

public class NewsSectionFragment extends BaseNewsListFragment {

    private static final Logger log = Logger.getLogger();

    /**
     * Null until setDefaultSectionUrl or loadSectionListFromUrl stores one; it is replaced when a
     * lone section article is followed, so later reloads fetch that followed URL.
     */
    private String sectionUrl;

    /**
     * Holds "/<title>" after a single-section setup and is not cleared on the other path, so it
     * can keep an earlier value.
     */
    private String sectionForStatistics;

    private String categoryForStatistics = "nyheter";

    @Override
    public void onStart() {
        super.onStart();
        showTabBarProgress();
    }

    @Override
    public void reload() {
        // Always resets, so the whole list is downloaded again from the current sectionUrl.
        loadNews(true);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.fragment_with_section_list_items;
    }

    @Override
    public String getSectionUrl() {
        return sectionUrl;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (getSportBaseActivity() != null) {
            getSportBaseActivity().resetSpinnerNavigation();
        }
    }

    /**
     * Only stores the URL; nothing is loaded until reload or loadNews runs.
     */
    public void setDefaultSectionUrl(String sectionUrl) {
        this.sectionUrl = sectionUrl;
    }

    @Override
    protected int getTitleTextId() {
        return R.string.news;
    }

    @Override
    protected String getTitleText() {
        return getString(getTitleTextId());
    }

    @Override
    protected String getCategoryForStatistics() {
        return categoryForStatistics;
    }

    /**
     * With exactly one section, unless it holds only a single section article, statistics are
     * reported as "nyheter/<title>" and that section's
     * articles are shown directly. Otherwise only "nyheter" is reported and setupSelectedSections
     * lays out the sections. The result says whether the list is refreshed now. Example: title
     * "Fotboll" gives "nyheter/Fotboll".
     */
    @Override
    protected boolean setupSectionList(List<ArticleSection> sectionList, boolean initialCall) {
        boolean refreshList;
        if (sectionList.size() == 1 && !oneSectionWithOneSectionArticle(sectionList)) {
            sectionForStatistics = "/" + sectionList.get(0).getSectionTitle();
            addSectionNameForStatistics(sectionForStatistics);
            doStatisticsRequest(categoryForStatistics + sectionForStatistics);
            addSingleSection(sectionList.get(0));
            refreshList = true;
        } else {
            doStatisticsRequest(categoryForStatistics);
            refreshList = setupSelectedSections(sectionList, initialCall);
        }
        return refreshList;
    }

    private boolean setupSelectedSections(List<ArticleSection> selectedSections, boolean initialCall) {
        boolean refreshList;

            // A single section holding only a single section article is followed instead of shown: its
            // article's section URL becomes the new section URL and a new download starts, so
            // false is returned and the list is not refreshed now.
            if (oneSectionWithOneSectionArticle(selectedSections)) {
                ArticleInfo article = selectedSections.get(0).getAllArticles().get(0);
                loadSectionListFromUrl(article.getSectionUrl(), initialCall);
                refreshList = false;
            } else {
            List<ArticleInfo> articlesWithMissingSections = new ArrayList<>();
            // Sections flagged single add only their first article-section entry to a shared list,
            // and every other section gets its own list section. Example: sections A (single), B
            // and C (single) add B, then one tournament-news section holding the first entries of
            // A and C.
            for (ArticleSection section : selectedSections) {
                if (section.isSingleSection()) {
                    List<ArticleInfo> articleSections = section.getArticleSections();
                    // A single section with no article sections would throw here, so such sections
                    // must hold at least one.
                    articlesWithMissingSections.add(articleSections.get(0));
                } else {
                    addSection(section);
                }
            }

            if (!articlesWithMissingSections.isEmpty()) {
                NewsListAdapter listAdapter = createNewsListAdapter(articlesWithMissingSections);
                addSection(getString(R.string.tournament_news), listAdapter);
            }
            refreshList = true;
        }
        return refreshList;
    }

    /**
     * True only for exactly one section that has exactly one article section and no plain
     * articles; one section with one article section and two articles gives false.
     */
    private static boolean oneSectionWithOneSectionArticle(List<ArticleSection> sectionList) {
        return sectionList.size() == 1 && sectionList.get(0).getArticleSections().size() == 1
                && sectionList.get(0).getArticles().isEmpty();
    }

    public void loadSectionListFromUrl(String url) {
        loadSectionListFromUrl(url, true);
    }

    public void loadSectionListFromUrl(String url, boolean reset) {
        // The URL is stored before the download starts, so getSectionUrl already returns the new
        // value while it runs.
        setDefaultSectionUrl(url);
        loadNews(reset);
    }

    private void loadNews(boolean reset) {
        downloadArticleList(reset);
    }

    private void addSingleSection(ArticleSection entry) {
        log.debug("Adding a single section, title = %s", entry.getSectionTitle());
        List<ArticleInfo> articles = entry.getArticles();
        // A section without articles adds nothing, not even a titled header.
        if (articles.size() > 0) {
            NewsListAdapter listAdapter = createNewsListAdapter(articles);
            addSection(entry.getSectionTitle(), listAdapter);
        }
    }

}
