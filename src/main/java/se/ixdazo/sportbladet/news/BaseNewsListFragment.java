/*
 * Abstract news list screen that loads a JSON section feed on a background thread and shows its
 * article sections in a sectioned list. Subclasses supply the feed URL, titles, statistics
 * category and how the sections are laid out. downloadArticleList starts a thread that fetches and
 * parses the feed, then posts what=1 with an ArticleSectionList, or what=0 on failure, to a
 * DownloadHandler. That handler fills the list through initListFromArticleList or shows the error
 * screen. sectionedAdapter and newsArticlePresenter are only created in onActivityCreated, so code
 * that uses them assumes that step has already run.
 */
package se.ixdazo.sportbladet.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.ErrorScreen;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.NewsArticlePresenter;
import se.ixdazo.sportbladet.util.SectionedAdapter;

public abstract class BaseNewsListFragment extends SportBaseFragment {

    private static final Logger log = Logger.getLogger();

    private SectionedAdapter sectionedAdapter;
    private Cache cache;
    private ListView listView;
    private NewsArticlePresenter newsArticlePresenter;
    /**
     * Last article opened through showArticleItem, kept so that "try again" on the error screen
     * can reopen it. Every list failure sets it back to null, so a retry after such a failure
     * reloads the list instead.
     */
    private BaseArticleInfo savedArticleInfo;

    protected abstract int getTitleTextId();

    protected abstract String getCategoryForStatistics();

    /**
     * Optionally add the name of the section from which the item was clicked (for statistics)
     */
    protected void addSectionNameForStatistics(String sectionName) {
        newsArticlePresenter.addSectionNameForStatistics(sectionName);
    }

    protected abstract String getTitleText();

    protected abstract int getContentViewResourceId();

    protected abstract boolean setupSectionList(List<ArticleSection> articleSections, boolean isInitialLoad);

    protected abstract String getSectionUrl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is tied to the activity's cache directory and is passed to JSONFetcher on each
        // download.
        cache = Cache.getCacheForDir(getActivity().getCacheDir());
        setHasOptionsMenu(true);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        hideTabBarProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item has an effect, but true is returned for every item, so all menu
        // selections are reported as handled here.
        if (menuItem.getItemId() == android.R.id.home) {
            popBackStack();
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_with_list_and_empty_data, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sectionedAdapter = new NewsListSectionedAdapter(getActivity());
        newsArticlePresenter = new NewsArticlePresenter(getActivity(), getCategoryForStatistics());
    }

    @Override
    public void onPause() {
        getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getEventBus().register(this);
    }

    /**
     * Delivered through the event bus only between onResume and onPause. savedArticleInfo is left
     * as it is, so "try again" reopens the article whose video failed.
     */
    public void onEventMainThread(NewsArticlePresenter.StartVideoFailedEvent event) {
        if (isVisible()) {
            showError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Try again on the error screen retries the last article opened through showArticleItem,
        // or the list when the list failed.
        if (ErrorScreen.tryAgainPressed(requestCode, resultCode) && savedArticleInfo != null) {
            newsArticlePresenter.showArticleItem(savedArticleInfo);
        } else if (ErrorScreen.tryAgainPressed(requestCode, resultCode)) {
            reload();
        }
    }

    @Override
    public void reload() {
        super.reload();
        // Clears the existing sections before the download, then fetches with the cache flag
        // false, whereas downloadArticleList(boolean) passes true.
        clearAndForceDownloadArticleList();
    }

    private void initializeList() {
        listView = (ListView) getView().findViewById(R.id.ListView);
        listView.setDividerHeight(0);
        listView.setEmptyView(getView().findViewById(R.id.emptyData));
        listView.setAdapter(sectionedAdapter);
    }

    protected void addSection(String title, NewsListAdapter newsListAdapter) {
        sectionedAdapter.addSection(title, newsListAdapter);
    }

    protected void addSection(ArticleSection articleSection) {
        NewsListAdapter newsListAdapter;
        // A section with nested sections lists those sub-sections as its rows. A section without
        // them lists its articles.
        if (articleSection.getArticleSections().isEmpty()) {
            newsListAdapter = createNewsListAdapter(articleSection.getArticles());
        }
        else {
            newsListAdapter = createNewsListAdapter(articleSection.getArticleSections());
        }
        sectionedAdapter.addSection(articleSection.getSectionTitle(), newsListAdapter);
    }

    private void clearSections() {
        // Null-safe because this can be reached before onActivityCreated has created the adapter.
        if(sectionedAdapter != null) {
            sectionedAdapter.clear();
        }
    }

    protected void downloadArticleList(boolean initialLoad) {
        log.debug("downloadArticleList");
        downloadArticleList(true, initialLoad);
    }

    protected void forceDownloadArticleList() {
        log.debug("forceDownloadArticleList");
        downloadArticleList(false, false);
    }

    private void clearAndForceDownloadArticleList() {
        log.debug("clearAndForceDownloadArticleList");
        clearSections();
        forceDownloadArticleList();
    }

    protected NewsListAdapter createNewsListAdapter(
            List<? extends BaseArticleInfo> articleInfoList) {
        return new NewsListAdapter(new NewsListAdapter.SelectedArticleListener() {
            @Override
            public void articleSelected(BaseArticleInfo articleInfo) {
                // Goes through showArticleItem rather than the presenter directly, so the tapped
                // article is remembered for a retry.
                showArticleItem(articleInfo);
            }
        }, getSportApplication().getImageDownloader(), articleInfoList, R.drawable.list_image_preload);
    }

    protected void downloadArticleList(boolean forceCache, boolean initialLoad) {
        showTabBarProgress();
        // The handler is created here on the calling thread, so it binds to that thread's looper.
        // The worker thread only posts messages to it.
        final Handler hideHandler = new DownloadHandler(this, initialLoad);

        final String sectionUrl = getSectionUrl();

        // With an empty URL no message is ever sent, so neither the list nor the error screen
        // changes; only the progress indicator is hidden.
        if(StringUtils.isEmpty(sectionUrl)) {
            hideTabBarProgress();
            log.warn("Section Url is empty");
            return;
        }

        Thread downloadThread = new Thread() {
            @Override
            public void run() {
                try {
                    log.debug("Loading section url %s", sectionUrl);
                    final JSONObject jsonObject = JSONFetcher.getObject(sectionUrl, cache, forceCache);

                    // what: 1 = list loaded, 0 = failure
                    if (jsonObject == null) {
                        Message messageToViewThread = hideHandler.obtainMessage(0, null);
                        hideHandler.sendMessage(messageToViewThread);
                    } else {
                        ArticleSectionList articleList = ArticleSectionList.createArticleListFromJson(jsonObject);
                        Message okMessageToViewThread = hideHandler.obtainMessage(1, articleList);
                        hideHandler.sendMessage(okMessageToViewThread);
                    }
                } catch (Exception e) {
                    log.error(e, "Failed to download json data from url = %s", sectionUrl);
                    Message messageToViewThread = hideHandler.obtainMessage(0, null);
                    hideHandler.sendMessage(messageToViewThread);
                }
            }
        };
        downloadThread.start();
    }

    protected void initListFromArticleList(List<ArticleSection> articleSectionList, boolean initialLoad) {
        log.debug("list.size() = %d, clear = %s", articleSectionList.size(), initialLoad);

        // On an initial load the old sections are removed first. Otherwise setupSectionList works
        // on top of the sections already in the adapter.
        if (initialLoad) {
            clearSections();
        }

        // Notifies the adapter before setup so the list view reflects the cleared state even if
        // setup throws.
        if (sectionedAdapter != null) {
            sectionedAdapter.notifyDataSetChanged();
        }

        try {
            // The list view is bound to the adapter and its empty view only when the subclass
            // returns true.
            if (setupSectionList(articleSectionList, initialLoad)) {
                initializeList();
            }
        }
        catch (ArrayIndexOutOfBoundsException r) {
            log.error(r, "AIOOBE, list = %s, clear = %s", articleSectionList, initialLoad);
            clearSections();
            if (sectionedAdapter != null) {
                sectionedAdapter.notifyDataSetChanged();
            }
            savedArticleInfo = null;
            showError();
        }

        // Reached after both success and the caught failure, so the progress indicator is hidden
        // either way.
        hideTabBarProgress();
    }

    protected void showArticleItem(BaseArticleInfo articleInfo) {
        savedArticleInfo = articleInfo;
        newsArticlePresenter.showArticleItem(articleInfo);
    }

    /**
     * Static handler that holds only a weak reference to the fragment
     */
    private static class DownloadHandler extends Handler {
        /**
         * A weak reference, so a message still queued after the fragment is gone does not keep the
         * fragment in memory.
         */
        private WeakReference<BaseNewsListFragment> fragmentRef;
        private boolean initialLoad;

        public DownloadHandler(final BaseNewsListFragment fragment, boolean initialLoad) {
            this.initialLoad = initialLoad;
            fragmentRef = new WeakReference<BaseNewsListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseNewsListFragment fragment = fragmentRef.get();
            // Messages are dropped while the fragment is collected, hidden or detached, so no list
            // update or error screen appears in those states.
            if (fragment == null) {
                log.warn("Got null fragment reference for handler");
            } else if (!fragment.isVisible()) {
                log.debug("Fragment not visible, return");
            } else if (!fragment.isAdded()) {
                log.debug("Fragment not added, return");
            } else if (msg.what == 1) {
                // The cast depends on the worker thread pairing what=1 only with an
                // ArticleSectionList.
                final ArticleSectionList articleList = (ArticleSectionList) msg.obj;
                fragment.initListFromArticleList(articleList.getAllArticleSections(), initialLoad);
            } else {
                // A failed load forgets the saved article, so "try again" on the error screen
                // reloads the list instead of reopening an old article.
                fragment.savedArticleInfo = null;
                fragment.showError();
            }
        }
    }
}
