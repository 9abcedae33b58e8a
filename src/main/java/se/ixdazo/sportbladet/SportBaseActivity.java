/*
 * Shows a dismissible live puff article as a header at the top of the left navigation list, and
 * keeps a cached tournament list for fragments. requestLivePuffArticle submits a background job
 * that parses the section JSON. Its result arrives as a DownloadedLivePuffEvent on the main
 * thread. The puff is inflated only if its article id differs from the one stored when the user
 * closed an earlier puff. The tournament list is a static field shared by all instances; a new
 * thread reloads it when the 15 minute timestamp window has passed, and a sticky
 * TournamentListReadEvent announces each new list.
 */
package se.ixdazo.sportbladet;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.LivePuffArticleInfo;
import se.ixdazo.sportbladet.data.MatchTvInfo;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.DisplayLivePuffEvent;
import se.ixdazo.sportbladet.event.DownloadedLivePuffEvent;
import se.ixdazo.sportbladet.event.DownloadedMatchTvInfoEvent;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.service.BackendService;
import se.ixdazo.sportbladet.service.BaseJob;
import se.ixdazo.sportbladet.service.CachePolicy;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.NavigationDrawerExpandableAdapter;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SideMenuItem;
import se.ixdazo.sportbladet.util.SportProperties;

public abstract class SportBaseActivity extends BaseActivity {

    private static final Logger log = Logger.getLogger();

    /**
     * How long a tournament load counts as fresh, 15 * 60 * 1000 = 900000 ms; the getters start a
     * reload once timestamp plus this is earlier than now.
     */
    private static final long TOURNAMENT_LIST_CACHE_TIME = TimeUnit.MINUTES.toMillis(15);
    // Sample live puff section response.
    private static final String LIVE_PUFF_JSON = "{    \"ArticlesCount\": 1,     \"Generated\": \"2014-10-07T13:37:13Z\",     \"SectionName\": \"Hockeyappen-Livepuff\",     \"SectionPath\": \"/mm/appar/hockeyappen/livepuff/\",     \"SectionUniqueName\": \"mm_appar_hockeyappen_livepuff\",     \"Sections\": [        {            \"Articles\": [                {                    \"ArticleUrl\": \"http://app.sportnews.example/app/escenic/article.ab?articleId=19659709\",                     \"Description\": \"Krislaget mot succélaget - bara på S24\",                     \"ExtendedDescription\": \"\",                     \"Id\": 19659710,                     \"LinkUrl\": \"http://www.sportnews.example/sport/s24/\",                     \"PlusArticle\": false,                     \"PubDate\": \"2014-10-07T13:26:06Z\",                     \"SectionUniqueName\": \"\",                     \"SectionUrl\": \"http://app.sportnews.example/app/escenic/section.ab?sectionPath=/mm/appar/hockeyappen/livepuff/\",                     \"ShowDate\": false,                     \"ShowRead\": false,                     \"Title\": \"19.00: Se AIK-Vita Hästen\",                     \"Type\": 24                }            ],             \"Headline\": \"\",             \"StreamerText\": \"\"        }    ]}";
    /**
     * SharedPreferences key in the LOCAL_SETTINGS file that holds the article id of the last puff
     * the user closed; reading it with nothing stored gives -1.
     */
    private static final String DISMISSED_LIVEPUFF_ARTICLE_ID = "dismissed.livepuff.article.id";


    /**
     * The inflated puff header, or null when none is attached. While it is non-null,
     * displayLeftMenuPuff ignores new puffs; removeLeftMenuPuff sets it back to null so a later
     * event can show one.
     */
    private View livePuffView;


    protected List<SideMenuItem> leftMenuItems = new ArrayList<SideMenuItem>();
    protected List<SideMenuItem> rightMenuItems = new ArrayList<SideMenuItem>();


    protected ExpandableListView leftMenuListView;
    protected ExpandableListView rightMenuListView;
    protected NavigationDrawerExpandableAdapter leftSideAdapter;
    protected NavigationDrawerExpandableAdapter rightSideAdapter;


    private static final String LOCAL_SETTINGS = "mainActivity.local";
    /**
     * Static, so every instance and both getters share one list. It starts empty, so the first
     * getTournamentListForSport call always starts a load. The loader thread replaces it as a
     * whole and never mutates it in place.
     */
    private static List<Tournament> currentTournamentList = Collections.emptyList();
    /**
     * Total lines that the puff title and puff text may use together; adjustPuffTextViewSize gives
     * the text whatever the title leaves.
     */
    private static final int MAX_NUMBER_OF_PUFF_TITLE_LINES = 3;
    /**
     * Pointer character that prependRedRightPointer puts in front of the puff title or text.
     */
    private static final String UNICODE_RIGHT_POINTER = "\u25ba";


    /**
     * Start time in ms of the last tournament load, or 0 before any load. With 0,
     * timestampIsTooOld is true because 0 + 900000 is below any current time.
     */
    private long timestamp;


    public abstract SportProperties getSportProperties();

    public abstract void displayPlayerInfo(int playerId, int entityId, String playerName, String name, String string);

    public abstract void hideTabBarProgress();

    public abstract void showTabBarProgress();



    public void setTeamDrawerSelection() {

    }

    public void setResultDrawerSelection() {

    }






    /**
     * Runs on the main thread with the result of the job from requestLivePuffArticle. The puff is
     * shown only when the job reported no error and the article is not the one stored as
     * dismissed.
     */
    public void onEventMainThread(DownloadedLivePuffEvent event) {
        if (event.hasNoErrorMessage() && livePuffArticleHasNotBeenDismissed(event.getPuffInfo())) {
            displayLeftMenuPuff(event.getPuffInfo());
        }
    }

    /**
     * Reads the id saved by saveDismissedArticleId; the default -1 means no puff has been closed
     * yet.
     */
    private boolean livePuffArticleHasNotBeenDismissed(LivePuffArticleInfo puffArticleInfo) {
        SharedPreferences prefs = getSharedPreferences(LOCAL_SETTINGS, MODE_PRIVATE);
        long dismissedArticleId = prefs.getLong(DISMISSED_LIVEPUFF_ARTICLE_ID, -1);
        long articleId = puffArticleInfo.getArticleId();
        return articleId != dismissedArticleId;
    }

    public void resetSpinnerNavigation() {

    }


    /**
     * Builds the header only once; while a puff is already shown, later events are ignored, so a
     * newer puff does not replace it.
     */
    private void displayLeftMenuPuff(final LivePuffArticleInfo livePuffArticleInfo) {
        if (livePuffView == null) {
            livePuffView = inflate(R.layout.live_puff_item);
            // Added as a list header, so it scrolls with the menu items; removeLeftMenuPuff
            // removes the same view instance.
            leftMenuListView.addHeaderView(livePuffView);

            final View puffImageView = livePuffView.findViewById(R.id.puffImageView);
            puffImageView.setVisibility(View.GONE);

            final TextView titleView = (TextView) livePuffView.findViewById(R.id.puffDialogTitle);
            final View closeButton = livePuffView.findViewById(R.id.puffCloseView);
            titleView.setText(livePuffArticleInfo.getDialogTitle());

            setupLivePuffViewContents(livePuffView, livePuffArticleInfo);

            // Tapping anywhere on the header except the close button opens the article through
            // openArticle.
            livePuffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(livePuffArticleInfo);
                }
            });

            // The id is saved before the header is removed. The same article is then filtered out
            // by livePuffArticleHasNotBeenDismissed on later downloads, even after a restart,
            // because it lives in SharedPreferences.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDismissedArticleId(livePuffArticleInfo.getArticleId());
                    removeLeftMenuPuff();
                }
            });
        }
    }

    /**
     * Fills in the image, title and text, then puts off sizing until after layout, because the
     * title's line count is unknown before then.
     */
    private void setupLivePuffViewContents(View livePuffView, final LivePuffArticleInfo livePuffArticleInfo) {
        final TextView titleView = (TextView) livePuffView.findViewById(R.id.puffTitle);
        final TextView textView = (TextView) livePuffView.findViewById(R.id.puffText);
        ImageView imageView = (ImageView) livePuffView.findViewById(R.id.puffImageView);

        setupPuffImage(imageView, livePuffArticleInfo);

        titleView.setText(livePuffArticleInfo.getPuffTitle());
        textView.setText(livePuffArticleInfo.getPuffText());

        // The title line count is only known after layout.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Passes this listener so that adjustPuffView can unregister it after the
                        // first layout pass.
                        adjustPuffView(this, livePuffArticleInfo, titleView, textView);
                    }
                });
    }

    /**
     * Decides where the pointer goes based on how many lines the title wraps to. A title of one or
     * two lines with puff text puts the pointer in front of the text; otherwise it goes in front
     * of the title. Example: 2 title lines leave the text 1 line, and the text gets the pointer.
     * With 3 lines the text is hidden and the title gets the pointer.
     */
    private void adjustPuffView(ViewTreeObserver.OnGlobalLayoutListener viewTreeListener, final LivePuffArticleInfo livePuffArticleInfo, final TextView titleView, final TextView textView) {
        int lineCount = titleView.getLineCount();
        adjustPuffTextViewSize(lineCount, textView);
        if (lineCount <= 2 && livePuffArticleInfo.hasPuffText()) {
            textView.setText(prependRedRightPointer(livePuffArticleInfo.getPuffText()));
        }
        else {
            String title = titleView.getText().toString();
            titleView.setText(prependRedRightPointer(title));
        }
        // Removing the listener makes the adjustment run once. The setText calls above trigger
        // another layout, which would otherwise call this again and prepend a second pointer.
        removeTreeObserverCompat(titleView, viewTreeListener);
    }

    /**
     * Example with a maximum of 3: a 1-line title lets the text use 2 lines, and a title of 3 or
     * more lines hides the text completely.
     */
    private void adjustPuffTextViewSize(int lineCount, TextView textView) {
        log.debug("line count = %d", lineCount);
        if (lineCount >= MAX_NUMBER_OF_PUFF_TITLE_LINES) {
            textView.setVisibility(View.GONE);
        }
        else {
            int maxLines = MAX_NUMBER_OF_PUFF_TITLE_LINES - lineCount;
            textView.setMaxLines(maxLines);
        }
    }

    /**
     * ViewTreeObserver.removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older
     * versions have only the deprecated removeGlobalOnLayoutListener. Each call sits in its own
     * method so its annotation covers just that call.
     */
    private void removeTreeObserverCompat(TextView titleView, ViewTreeObserver.OnGlobalLayoutListener viewTreeListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            removeGlobalOnLayoutListenerCompat(titleView, viewTreeListener);
        }
        else {
            removeOnGlobalLayoutListener(titleView, viewTreeListener);
        }
    }

    @SuppressWarnings("deprecation")
    private void removeGlobalOnLayoutListenerCompat(TextView titleView, ViewTreeObserver.OnGlobalLayoutListener viewTreeListener) {
        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(viewTreeListener);
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN)
    private void removeOnGlobalLayoutListener(TextView titleView, ViewTreeObserver.OnGlobalLayoutListener viewTreeListener) {
        titleView.getViewTreeObserver().removeOnGlobalLayoutListener(viewTreeListener);
    }

    /**
     * With no image URL the image view is hidden; otherwise the application's shared
     * ImageDownloader is asked to load the URL into it.
     */
    private void setupPuffImage(ImageView imageView, LivePuffArticleInfo livePuffArticleInfo) {
        if (livePuffArticleInfo.hasImageUrl()) {
            ImageDownloader imageDownloader = getImageDownLoader();
            java.net.URI uri = ImageDownloader.createUri(livePuffArticleInfo.getImageUrl());
            imageDownloader.downloadImage(uri, imageView);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The span covers only index 0 to 1, the pointer character, so only the pointer turns red; a
     * space separates it from the text.
     */
    private Spannable prependRedRightPointer(String text) {
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.sportapp_red));
        final SpannableString span = new SpannableString(UNICODE_RIGHT_POINTER + " " + text);
        span.setSpan(colorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void openArticle(LivePuffArticleInfo livePuffArticleInfo) {
        getEventBus().post(new DisplayLivePuffEvent(livePuffArticleInfo));
    }

    /**
     * commit() writes synchronously, so the dismissal is stored before the header is removed.
     */
    private void saveDismissedArticleId(long articleId) {
        SharedPreferences prefs = getSharedPreferences(LOCAL_SETTINGS, MODE_PRIVATE);
        prefs.edit().putLong(DISMISSED_LIVEPUFF_ARTICLE_ID, articleId).commit();
    }

    private void removeLeftMenuPuff() {
        // Clearing the field lets displayLeftMenuPuff build a fresh header when a later event
        // arrives.
        leftMenuListView.removeHeaderView(livePuffView);
        livePuffView = null;
    }

    /**
     * Static because it needs no instance state. The job carries the URL, a
     * DownloadedMatchTvInfoEvent and the cache policy; call turns the fetched JSON text into a
     * MatchTvInfo list.
     */
    public static void requestMatchTvList(String matchTvUrl, CachePolicy cachePolicy) {
        BackendService.submitJob(new BaseJob(matchTvUrl, new DownloadedMatchTvInfoEvent(), cachePolicy) {
            @Override
            public Object call(String jsonString) throws Exception {
                return MatchTvInfo.createMatchTvInfoListFromJson(new JSONObject(jsonString));
            }
        });
    }

    /**
     * Not static because parsing needs getString for the dialog title. This job overrides
     * shouldReturnCachedData to return false.
     */
    public void requestLivePuffArticle(String liveInfoUrl, CachePolicy cachePolicy) {
        BackendService.submitJob(new BaseJob(liveInfoUrl, new DownloadedLivePuffEvent(), cachePolicy) {
            @Override
            public Object call(String jsonString) throws Exception {
                return loadLivepuffArticleFromSectionJson(jsonString);
            }

            @Override
            public boolean shouldReturnCachedData() {
                return false;
            }
        });
    }

    /**
     * Returns null when the response has no sections; otherwise it uses the first section only.
     */
    private LivePuffArticleInfo loadLivepuffArticleFromSectionJson(String jsonString) throws Exception {
        JSONObject json = new JSONObject(jsonString);
        ArticleSectionList articleList = ArticleSectionList.createArticleListFromJson(json);
        List<ArticleSection> articleSections = articleList.getAllArticleSections();
        return articleSections.isEmpty() ? null : getPuffArticle(articleSections);
    }

    private LivePuffArticleInfo getPuffArticle(List<ArticleSection> articleSections) {
        List<ArticleInfo> puffArticles = articleSections.get(0).getAllArticles();
        // Takes only the first article of the first section, with the default dialog title from
        // resources; an empty article list gives null.
        return puffArticles.isEmpty() ? null : new LivePuffArticleInfo(getString(R.string.puff_default_dialog_title), puffArticles.get(0));
    }


    @Override
    public void popBackStack() {
        // popBackStackImmediate pops synchronously instead of scheduling the pop.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Returns the current shared list at once and starts a background load when the list is empty
     * or stale. The timestamp is set before the thread starts, so calls within the next 15 minutes
     * do not start another load. While the list stays empty, though, every call starts one, since
     * emptiness alone triggers a reload.
     */
    public List<Tournament> getTournamentListForSport(final String tournamentsUrl) {
        if (shouldReloadTournaments()) {
            timestamp = System.currentTimeMillis();
            loadTournamentInBackground(tournamentsUrl);
        }
        log.debug("Returning tournament list with %s number of items", currentTournamentList == null ? "null" : currentTournamentList.size());
        return currentTournamentList;
    }

    /**
     * Unlike getTournamentListForSport, this reloads only when the timestamp is stale, not when
     * the list is empty, and it takes the URL from PropertiesHelper. A null list is returned as an
     * empty one.
     */
    public List<Tournament> getCurrentTournamentList() {
        if (timestampIsTooOld()) {
            timestamp = System.currentTimeMillis();
            String tournamentsUrl = PropertiesHelper.getTournamentsUrl();
            loadTournamentInBackground(tournamentsUrl);
        }
        return currentTournamentList == null ? Collections.<Tournament>emptyList() : currentTournamentList;
    }

    private boolean shouldReloadTournaments() {
        return currentTournamentList.isEmpty() || timestampIsTooOld();
    }

    /**
     * Example: a timestamp of 0 gives 900000 < now, which counts as stale; 10 minutes after a load
     * it is still fresh.
     */
    private boolean timestampIsTooOld() {
        return (timestamp + TOURNAMENT_LIST_CACHE_TIME) < System.currentTimeMillis();
    }

    /**
     * Starts a new thread for each call; the only thing that limits duplicate loads is the
     * timestamp check in the callers.
     */
    private void loadTournamentInBackground(final String tournamentsUrl) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadTournamentList(tournamentsUrl);
            }
        });
        t.start();
    }

    /**
     * Runs on a background thread. On success the parsed list replaces the shared one and
     * TournamentListReadEvent is posted sticky, so a screen that registers later (in onResume, after
     * the load started in onCreate) still gets it. An empty response resets the timestamp to 0 so the next
     * read retries. An exception is only logged, which keeps the old list and timestamp.
     */
    private void loadTournamentList(final String tournamentsUrl) {
        try {
            log.debug("Loading all tournaments from url = %s", tournamentsUrl);
            String json = JSONFetcher.getJSONString(tournamentsUrl);
            if (StringUtils.isNotEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                List<Tournament> t = Tournament.createTournamentListFromJson(obj, getSportProperties());
                currentTournamentList = t;
                getEventBus().postSticky(new TournamentListReadEvent());
            }
            else {
                timestamp = 0l;
            }
        }
        catch (Exception e) {
            log.error(e, "Failed to download json data from url = %s", tournamentsUrl);
        }
    }
    
    /**
     * ACTION_VIEW lets the system pick an app for the URL; startActivity throws
     * ActivityNotFoundException when no app can handle it.
     */
    public void showUrlInExternalBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

}
