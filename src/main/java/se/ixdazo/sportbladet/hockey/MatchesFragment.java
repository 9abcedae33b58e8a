/*
 * Shows hockey matches on three list pages (yesterday, today and tomorrow) in a ViewPager. Each
 * page is filled with tournaments parsed from a per-date JSON URL and filtered against the sport's
 * tournament list. Loads run on a background thread, which first waits up to 20 seconds on a latch
 * that a TournamentListReadEvent releases, and then posts a coded message to DownloadHandler. On
 * the UI thread that handler fills the pages, shows a slow-download toast, or falls back to
 * no-data views. After a finished load a 15-second handler poll reloads only today and skips JSON
 * identical to the cached copy. A match requested before today's page has tournaments is kept as
 * pending and opened once data arrives.
 */
package se.ixdazo.sportbladet.hockey;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.BaseListFragment;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.MatchTvInfo;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.DownloadedMatchTvInfoEvent;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchTvListAdapter;
import se.ixdazo.sportbladet.util.MatchesListAdapter;
import se.ixdazo.sportbladet.util.MatchesListSectionedAdapter;
import se.ixdazo.sportbladet.util.MatchesTvSectionedAdapter;
import se.ixdazo.sportbladet.util.OddsUtils;
import se.ixdazo.sportbladet.util.PropertiesHelper;

public class MatchesFragment extends SportBaseFragment {

    /**
     * The ordinals 0, 1 and 2 double as ViewPager positions and as indexes into TITLE_STRING_ID.
     * The constant order must therefore match the page order built in DatePagerAdapter and
     * createPageTitles. It is Serializable so it can travel in a fragment's argument Bundle
     * through putSerializable.
     */
    private enum DayType implements Serializable {
        YESTERDAY,
        TODAY,
        TOMORROW
    }

    /**
     * Upper bound for the background loader's wait on tournamentListDownloadedLatch. After the
     * timeout the load carries on without the list and only logs a warning.
     */
    private static final int SECONDS_TO_WAIT_FOR_TOURNAMENT_LIST = 20;

    /**
     * Static so that the static nested MatchDayFragment can reach the image downloader and sports
     * properties. It is assigned in onActivityCreated, before the page fragments are created in
     * setupViewPager.
     */
    private static AbSportApplication application;

    private static final Logger log = Logger.getLogger();
    /**
     * Indexed by DayType ordinal, so its entries follow the yesterday, today, tomorrow order.
     */
    private static int[] TITLE_STRING_ID = new int[]{
        R.string.matches_yesterday, R.string.matches_today, R.string.matches_tomorrow };
    // POLL_TIME_MILLIS time between polling requests in millis
    private static final long POLL_TIME_MILLIS = TimeUnit.SECONDS.toMillis(15);

    private DatePagerAdapter datePagerAdapter;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private ImageView bottomAdButton;

    /**
     * Created with a count of 1 when the tournament list is not yet available. onEventMainThread
     * counts it down and sets the field back to null. The loader thread reads the field once,
     * before it fetches any day.
     */
    private CountDownLatch tournamentListDownloadedLatch;

    /**
     * Set to true by full and initial loads and to false by polls. downloadFailed resets it to
     * false after its toast, so a run of failing loads shows the failure toast once.
     */
    private boolean showToastAtFailure;
    /**
     * Set by setupGui on each applied load. firstTimeLoadingDataToday compares it with today, so
     * the first resume on a new day does a full initial load instead of a reload.
     */
    private Date lastLoadedTimeStamp;

    /**
     * Last JSON text seen per day, written by the loader thread. Poll loads compare against it to
     * skip unchanged days, and downloadFailed empties it.
     */
    private Map<DayType, String> jsonCache = new HashMap<DayType, String>();

    /**
     * Pending ids hold a match requested before today's page had tournaments.
     * loadMatchesForDayInitial consumes them only when both are positive, and the zero defaults
     * mean nothing is pending.
     */
    private int pendingTournamentId;
    private int pendingMatchId;

    /**
     * The host activity, cast in onAttach. It is told about page changes, finished loads and
     * presses of the odds ad button.
     */
    private OnMatchesViewChangeListener callback;
    /**
     * Current pager position, following DayType ordinals.
     */
    protected int currentPage;

    // Used to call onViewChanged on callback when page change
    public interface OnMatchesViewChangeListener {
        void onViewChanged();

        void doneLoadingMatchesFragment();

        void showOddsAdWebView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnMatchesViewChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMatchSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuVisibility(true);
    }

    public MatchesFragment() {

    }

    @Override
    public void onFragmentPause() {
        log.debug("MatchesFragment: onFragmentPause()");
        super.onFragmentPause();
        removePolling();
    }

    @Override
    public void onFragmentResume() {
        log.debug("onFragmentResume");
        super.onFragmentResume();
        if (firstTimeLoadingDataToday()) {
            initialLoadMatchesForAllDays();
        } else {
            performReload();
        }
    }

    public boolean shouldShowOngoingButton() {
        return currentPage == 1; // the current page is today
    }

    private boolean firstTimeLoadingDataToday() {
        return lastLoadedTimeStamp == null || !DateUtils.dateIsToday(lastLoadedTimeStamp);
    }

    private void setCurrentPage(int pagePosition) {
        // Also notifies the host through onViewChanged. Every page change, including the jump to
        // today in onResume, therefore reaches the activity, which can then ask
        // shouldShowOngoingButton.
        currentPage = pagePosition;
        callback.onViewChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_matches, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log.debug("onSaveInstanceState(%s)", outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned before setupWidgets and setupViewPager because the page fragments created there
        // read the static field for images and properties.
        application = getSportApplication();

        setupWidgets();
        setupViewPager();
    }

    public void showMatchInfoFor(int tournamentId, int matchId) {
        // If today's page is missing or has not received tournaments yet, the ids are stored and
        // loadMatchesForDayInitial turns them into a callback run after the next initial load.
        // Otherwise the match opens at once. Ids that match nothing are ignored by
        // displayMatchInfoFromId.
        MatchDayFragment fragment = getMatchDayFragmentForToday();
        if (fragment == null || !fragment.hasTournaments()) {
            log.debug("saving matchId in pending");
            // we have been called before the view is created, save it for later
            pendingTournamentId = tournamentId;
            pendingMatchId = matchId;
        } else {
            log.debug("displaying matchId directly...");
            fragment.displayMatchInfoFromId(tournamentId, matchId);
        }
    }

    /**
     * Starts as true and is set to false at the end of onResume and back to true in onPause.
     * setupPager drops download results that arrive while it is true.
     */
    private boolean isPaused = true;

    @Override
    public void onResume() {
        super.onResume();
        log.debug("onResume");
        doStatisticsRequest("matches");
        // The fragment registers on the event bus before reloading, so a TournamentListReadEvent
        // posted during the load can release the latch the loader thread waits on.
        this.getEventBus().register(this);

        performReload();

        // Both the pager and currentPage are reset to today on every resume. The host hears of it
        // through setCurrentPage even when the pager was already on today.
        viewPager.setCurrentItem(DayType.TODAY.ordinal()); // always start by showing todays page
        setCurrentPage(DayType.TODAY.ordinal());
        isPaused = false;
    }

    @Override
    public void onPause()
    {
        log.debug("MatchesFragment: onPause()");
        // The fragment unregisters from the event bus, marks itself paused and cancels any queued
        // poll before the base class pauses. Results from a load still running are then discarded
        // by setupPager.
        this.getEventBus().unregister(this);
        isPaused = true;
        removePolling();
        super.onPause();
    }

    public void onEventMainThread(TournamentListReadEvent event) {
        // Runs on the main thread. It releases a waiting loader and clears the field, so a later
        // load that still lacks the list creates a fresh latch. Events arriving while no latch
        // exists are ignored.
        if (tournamentListDownloadedLatch != null) {
            log.debug("tournament latch count down");
            tournamentListDownloadedLatch.countDown();
            tournamentListDownloadedLatch = null;
        }
    }

    private MatchDayFragment getMatchDayFragmentForToday() {
        // Returns null until the adapter exists with at least two pages. Today sits at position 1,
        // its DayType ordinal.
        return datePagerAdapter != null && datePagerAdapter.getCount() >= 2 ?
            (MatchDayFragment) datePagerAdapter.getItem(DayType.TODAY.ordinal()) : null;
    }

    protected boolean getShowOnlyOngoingMatches() {
        // Returns false when there is no adapter or no page. Otherwise it reads the flag straight
        // from today's fragment.
        return datePagerAdapter != null && datePagerAdapter.getCount() != 0 ?
                getMatchDayFragmentForToday().onlyShowOngoingMatches : false;
    }

    protected void toggleOnlyOngoingMatches() {
        // Expects setupViewPager to have run, since getMatchDayFragmentForToday returns null
        // before that. Flipping the flag through setOnlyShowOngoingMatches also rebuilds today's
        // list.
        MatchDayFragment todayFragment = getMatchDayFragmentForToday();
        todayFragment.setOnlyShowOngoingMatches(!getShowOnlyOngoingMatches());
    }

    /**
     * One pager page listing the tournaments and matches of a single day. The day type comes from
     * the fragment arguments, data arrives through addTournaments, and updateList turns it into
     * sections of a MatchesListSectionedAdapter.
     */
    public static class MatchDayFragment extends BaseListFragment {

        private static final String DAY_TYPE = "dayType";

        public interface OnMatchSelectedListener {
            void onMatchSelected(Tournament tournament, MatchBasicInfo basicInfo);
        }

        /**
         * The host activity, cast in onAttach. It receives the tournament and basic info of a
         * tapped match.
         */
        private OnMatchSelectedListener callback;
        /**
         * Null means no data has arrived yet, while an empty list means data was loaded with no
         * tournaments. hasTournaments relies on this difference.
         */
        private List<Tournament> tournaments;
        private FollowedTournamentsProperties followedManager;
        /**
         * When true, updateList shows only matches whose status is STARTED.
         */
        private boolean onlyShowOngoingMatches = false;

        public static MatchDayFragment newInstance(DayType dayType, int paddingBottom) {
            // The day type is kept in the arguments Bundle rather than a field, so getDayType
            // still works after the framework recreates the fragment.
            MatchDayFragment fragment = new MatchDayFragment();
            fragment.setPaddingBottom(paddingBottom);
            Bundle args = new Bundle();
            args.putSerializable(DAY_TYPE, dayType);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                callback = (OnMatchSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnMatchSelectedListener");
            }
        }

        @Override
        protected String getAdUrl() {
            return PropertiesHelper.getAdUrl();
        }

        protected ImageDownloader getImageLoader() {
            return application.getImageDownloader();
        }

        private DayType getDayType() {
            return (DayType) getArguments().getSerializable(DAY_TYPE);
        }

        private boolean hasTournaments() {
            return tournaments != null;
        }

        private void setTournaments(List<Tournament> newTournaments) {
            tournaments = newTournaments;
        }

        private List<Tournament> getSortedTournaments() {
            // Returns an empty list before any data arrives. On first use it lazily creates the
            // followed-tournaments manager, then sorts by the ids of followed tournaments through
            // Tournament.sortTournaments.
            if (!hasTournaments()) {
                return Collections.emptyList();
            } else {
                if (followedManager == null) {
                    followedManager = new FollowedTournamentsProperties(getActivity(),
                            application.getSportsProperties());
                }
                return Tournament.sortTournaments(tournaments, followedManager.getTournamentIds());
            }
        }

        public void addTournaments(List<Tournament> newTournaments) {
            // The list is stored even when the list view does not exist yet. The adapter is
            // rebuilt here only when a list view is present.
            setTournaments(newTournaments);
            if (getListView() == null) {
                log.debug("addTournaments: listView is null, not updating");
            } else {
                log.debug("addTournaments: listView is not null, updating");
                updateList();
            }
        }

        private MatchesListSectionedAdapter getAdapter() {
            return (MatchesListSectionedAdapter) getListViewAdapter();
        }

        /**
         * Clears the sectioned adapter, then adds one section per sorted tournament that still has
         * matches after the ongoing filter. Each section gets its own MatchesListAdapter, an odds
         * flag and a country flag URI. The empty-state views are switched afterwards: with the
         * filter on and no STARTED match anywhere, every tournament is skipped, the adapter stays
         * empty and the no-ongoing-matches view is shown.
         */
        public void updateList() {
            if(!isAdded()) return; // no view to work on, don't bother

            getAdapter().clear();

            for (Tournament tournament : getSortedTournaments()) {
                List<Match> matches = getMatchesToShow(tournament.getMatches());
                // Skipping here keeps tournament headers without visible matches out of the list.
                if (matches.isEmpty()) continue;
                MatchesListAdapter adapter = new MatchesListAdapter(
                        getActivity().getBaseContext(), getImageLoader(),
                        new MatchesListAdapter.SelectedMatchListener() {
                            @Override
                            public void matchSelected(Tournament tournament, Match match) {
                                displayMatchInfo(tournament, match);
                            }
                        },
                        application.getSportsProperties(), tournament, matches);
                boolean hasOdds = OddsUtils.hasOdds(
                        application.getSportsProperties().getOddsProviderName(), matches);
                URI flagUri = application.getCountryFlagUriFromImageName(tournament.getCountry());
                getAdapter().addTournamentSection(tournament, adapter, flagUri, hasOdds);
            }

            if (getAdapter().isEmpty()) {
                hideListView();
                hideNoData();
                // The empty message depends on the filter, so an empty filtered list does not
                // claim the day has no matches at all.
                if (onlyShowOngoingMatches) {
                    showNoOngoingMatches();
                    hideNoMatches();
                } else {
                    hideNoOngoingMatches();
                    showNoMatches();
                }
            } else {
                showListView();
                hideNoMatches();
                hideNoOngoingMatches();
                hideNoData();
                getAdapter().notifyDataSetChanged();
            }

            log.debug("addList: adapter for %s, count = %s", getDayType(), getAdapter().getCount());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // The empty-list text is built from the no-matches string plus the lowercased page
            // title of this fragment's day.
            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            log.debug("Creating view for MatchDayFragment = %s", getDayType());
            setMatchesText(container.getContext().getString(R.string.matches_no_matches) + " " +
                    StringUtils.toLowerCase(getString(getStringIdForDayType(getDayType()))));
            return rootView;
        }

        protected void setOnlyShowOngoingMatches(boolean shouldShow) {
            // Rebuilds the list right away, so the toggle takes effect without waiting for a
            // reload.
            onlyShowOngoingMatches = shouldShow;
            updateList();
        }

        private List<Match> getMatchesToShow(List<Match> matches) {
            // With the filter off, the caller's list is returned unchanged. With it on, a new list
            // holding only STARTED matches is returned and the tournament's own list is left
            // untouched.
            if (onlyShowOngoingMatches) {
                List<Match> ongoingMatches = new ArrayList<Match>();
                for (Match match : matches) {
                    if (match.getStatus() == MatchStatus.STARTED) {
                        ongoingMatches.add(match);
                    }
                }
                matches = ongoingMatches;
            }
            return matches;
        }

        private boolean isToday() {
            return getDayType() == DayType.TODAY;
        }

        private boolean isTodayOrTomorrow() {
            return getDayType() == DayType.TODAY || getDayType() == DayType.TOMORROW;
        }

        private boolean showMatchOdds() {
            // Odds are shown for today and tomorrow but not for yesterday. The value is fixed when
            // createListAdapter builds the adapter.
            return isTodayOrTomorrow();
        }

        protected BaseAdapter createListAdapter() {
            return new MatchesListSectionedAdapter(getImageLoader(), showMatchOdds());
        }

        public void displayMatchInfoFromId(int tournamentId, int matchId) {
            // Does nothing unless this page is today and has tournaments. Unknown ids produce null
            // lookups, which displayMatchInfo silently ignores.
            if (isToday() && hasTournaments()) {
                Tournament tournament = getTournamentFromId(tournamentId);
                Match match = getMatchInfoFromId(tournament, matchId);
                displayMatchInfo(tournament, match);
            }
        }

        private Tournament getTournamentFromId(int tournamentId) {
            // Linear search that returns the first tournament with the id, or null. It expects
            // tournaments to be non-null, which displayMatchInfoFromId checks first.
            for (Tournament tournament : this.tournaments) {
                if (tournament.getId() == tournamentId) {
                    return tournament;
                }
            }
            return null;
        }

        private Match getMatchInfoFromId(Tournament tournament, int matchId) {
            if (tournament != null) {
                for (Match match : tournament.getMatches()) {
                    if (match.getId() == matchId) {
                        return match;
                    }
                }
            }
            return null;
        }

        private void displayMatchInfo(Tournament tournament, Match match) {
            // Only a fully resolved pair reaches the host, and the host receives the match's basic
            // info rather than the whole Match.
            if (tournament != null && match != null) {
                callback.onMatchSelected(tournament, match.getBasicInfo());
            }
        }
    }

    /**
     * Lists TV broadcast info delivered by a sticky DownloadedMatchTvInfoEvent. The footer opens a
     * web page in a browser.
     */
    public static class TvListFragment extends BaseListFragment {
        private MatchTvListAdapter listAdapter;
        private MatchesTvSectionedAdapter sectionedAdapter;

        public static TvListFragment newInstance() {
            return new TvListFragment();
        }

        @Override
        public void onResume() {
            super.onResume();
            // registerSticky delivers a sticky event posted before this resume right away, so data
            // loaded while the page was hidden still shows.
            this.getEventBus().registerSticky(this);
        }

        @Override
        public void onPause()
        {
            super.onPause();
            this.getEventBus().unregister(this);
        }

        public void onEventMainThread(DownloadedMatchTvInfoEvent event)
        {
            log.debug("DownloadMatchTvInfoEvent, event = %s", event);
            // An event carrying an error message empties the list instead of keeping stale
            // entries.
            if (event.hasNoErrorMessage()) {
                setMatchTvList(event.getTvInfoList());
            } else {
                setMatchTvList(Collections.<MatchTvInfo>emptyList());
            }
            // Removing the sticky event stops it from being delivered again on the next
            // registerSticky in onResume.
            EventBus.getDefault().removeStickyEvent(event);
        }

        private void setMatchTvList(List<MatchTvInfo> tvInfoList) {
            // The data goes into the inner adapter, but the sectioned wrapper handed to the list
            // is the one notified.
            listAdapter.setMatchTvList(tvInfoList);
            sectionedAdapter.notifyDataSetChanged();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            // The footer is inflated against the list view and added as a list footer, so it
            // scrolls with the entries.
            View footerView = inflater.inflate(R.layout.list_match_tv_section_footer,
                    getListView(), false);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerPressed();
                }
            });
            getListView().addFooterView(footerView);
            return rootView;
        }

        private void footerPressed() {
            Uri uri = Uri.parse(PropertiesHelper.getTvNuUrl());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        protected BaseAdapter createListAdapter() {
            // A reference to the inner adapter is kept because setMatchTvList must update it
            // directly. The list itself gets the sectioned wrapper.
            listAdapter = new MatchTvListAdapter();
            sectionedAdapter = new MatchesTvSectionedAdapter(
                    getString(R.string.matches_today_tv_times_from), listAdapter);
            return sectionedAdapter;
        }

        @Override
        protected String getAdUrl() {
            return PropertiesHelper.getAdUrl();
        }
    }

    /**
     * Creates the three day fragments eagerly in DayType order and returns the same instances from
     * getItem. The outer fragment can therefore reach each page by position. The titles list must
     * have the same size and order.
     */
    private static class DatePagerAdapter extends FragmentPagerAdapter {

        private List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
        private List<String> titles;

        public DatePagerAdapter(FragmentManager fm,
                List<String> aTitles, int fragmentPaddingBottom) {
            super(fm);
            fragments.add(MatchDayFragment.newInstance(DayType.YESTERDAY, fragmentPaddingBottom));
            fragments.add(MatchDayFragment.newInstance(DayType.TODAY, fragmentPaddingBottom));
            fragments.add(MatchDayFragment.newInstance(DayType.TOMORROW, fragmentPaddingBottom));

            titles = aTitles;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment, and
     * polls run there.
     */
    private Handler pollerHandler = new Handler();

    /**
     * Guard that keeps at most one poll queued by setupPolling.
     */
    private boolean pollerPosted;

    private Runnable pollerTask = new Runnable() {
        @Override
        public void run() {
            doPolling();
        }
    };

    private void setupPolling() {
        // Schedules one poll 15 seconds later unless one is already queued. When the fragment is
        // not visible nothing is scheduled, and polling stays stopped until a later finished load
        // calls this again.
        if (!isVisible()) {
            log.debug("Not visible -> stop polling");
        } else {
            if (!pollerPosted) {
                pollerHandler.postDelayed(pollerTask, POLL_TIME_MILLIS);
                pollerPosted = true;
            }
            log.debug("setup poller");
        }
    }

    private void removePolling() {
        // Cancels a queued poll and clears the guard, so the next setupPolling can queue a new
        // one.
        pollerHandler.removeCallbacks(pollerTask);
        pollerPosted = false;
        log.debug("remove poller");
    }

    private void doPolling() {
        // The guard is cleared first so the load started here can queue the next poll when it
        // finishes. The chain is doPolling, then pollingLoadMatchesForToday, the loader thread,
        // DownloadHandler, and setupGui or downloadFailed, which calls setupPolling again. With a
        // load finishing at 0 s, the next poll fires at about 15 s and the one after about 15 s
        // after that poll's load completes.
        pollerPosted = false;
        log.debug("Poll!");
        pollingLoadMatchesForToday();
    }

    // called from handler -> on UI thread
    private void firstCallFailed() {
        // Shows the slow-download toast without touching showToastAtFailure, so a final failure
        // toast can still follow.
        if (showToastAtFailure) {
            displayToast(R.string.download_slow);
        }
    }

    // called from handler -> on UI thread
    private void downloadFailed(boolean initialLoad) {
        // The toast appears at most once, because the flag is turned off after showing it. No-data
        // views replace the lists only on initial loads, so a failed poll keeps the lists already
        // shown. Clearing jsonCache makes the next poll treat every day as changed and re-parse
        // it.
        if (showToastAtFailure) {
            Toast.makeText(getActivity(), R.string.matches_download_failed, Toast.LENGTH_LONG).show();
            showToastAtFailure = false; // done with toasts!
        }
        if (initialLoad) {
            for (MatchDayFragment fragment : getDayFragments()) {
                fragment.showNoDataView();
            }
        }
        jsonCache.clear(); // clear json on failure
        showPager();
        hideProgress();
        setupPolling();
    }

    /**
     * A static class holding a weak reference, so a queued message does not keep a destroyed
     * fragment alive. Messages are handled only while the fragment is resumed and has a view. what
     * is 1 for success with a DownloadResult, -1 when the Runnable handed to JSONFetcher fires,
     * and any other value, 0 as sent here, for failure.
     */
    private static class DownloadHandler extends Handler {

        private WeakReference<MatchesFragment> fragmentRef;
        /**
         * Remembered so that downloadFailed knows whether to replace the lists with no-data views.
         */
        private boolean initialLoad;

        public DownloadHandler(MatchesFragment fragment, boolean initialLoad) {
            this.initialLoad = initialLoad;
            fragmentRef = new WeakReference<MatchesFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MatchesFragment fragment = fragmentRef.get();
            if (fragment == null) {
                log.warn("Got null fragment reference for handler");
            } else if (fragment.isResumed() && fragment.getView() != null) {
                if (msg.what == 1) {
                    // on success, msg.obj is of type DownloadResult
                    fragment.setupPager((DownloadResult) msg.obj);
                } else if (msg.what == -1) {
                    fragment.firstCallFailed();
                } else {
                    // on error, msg.obj is null
                    fragment.downloadFailed(initialLoad);
                }
            }
        }
    }

    /**
     * dayMap holds only the days whose tournaments were rebuilt. callback, if set, runs on the UI
     * thread after the pages are filled.
     */
    private static class DownloadResult {
        public Map<DayType, List<Tournament>> dayMap = new HashMap<DayType, List<Tournament>>();
        public Runnable callback;
    }

    private void setupPager(DownloadResult result) {
        // Results arriving between onPause and onResume are dropped. In that case no poll is
        // scheduled and the host is not told that loading finished.
        if (this.isPaused) {
            log.debug("aborting setup due to paused fragment");
        } else {
            setupGui(result);
            reloadAds();
            callback.doneLoadingMatchesFragment();
        }
    }

    private void reloadAds() {
        for (MatchDayFragment dayFragment : getDayFragments()) {
            dayFragment.reloadAdWebView();
        }
    }

    private void setupGui(final DownloadResult result) {
        // Stamps the load time, gives each day page its tournaments if that day is in the map, and
        // may queue a match requested through the arguments on today's page. It then runs the
        // result callback, hides progress, shows the pager and schedules the next poll. Days left
        // out of the map keep their current lists.
        lastLoadedTimeStamp = new Date();
        for (BaseListFragment daysListFragment : getBaseListFragments()) {
            if (daysListFragment instanceof MatchDayFragment) {
                final MatchDayFragment fragment = (MatchDayFragment)daysListFragment;
                DayType type = fragment.getDayType();
                if (result.dayMap.containsKey(type)) {
                    fragment.addTournaments(result.dayMap.get(type));
                }
                // Arguments may be absent, and getAndClearArgumentValue would fail on a null
                // Bundle.
                if (type == DayType.TODAY && getArguments() != null) {
                    maybeQueueDisplayMatchView(fragment);
                }
            }
        }
        if (result.callback != null) {
            result.callback.run();
        }
        hideProgress();
        showPager();
        setupPolling();
    }

    private void maybeQueueDisplayMatchView(final MatchDayFragment fragment) {
        // Reads "leagueId" and "matchId" and resets them to -1, so later loads do not reopen the
        // same match. The display is posted to run after the current message, once addTournaments
        // has filled today's page.
        final int tournamentId = getAndClearArgumentValue("leagueId");
        final int matchId = getAndClearArgumentValue("matchId");
        if (tournamentId != -1 && matchId != -1) {
            log.debug("display match view for id = %d", matchId);
            // display with a little delay, screen not ready?
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.displayMatchInfoFromId(tournamentId, matchId);
                }
            });
        }
    }

    private Collection<MatchDayFragment> getDayFragments() {
        // Returns an empty collection before the adapter exists and keeps only MatchDayFragment
        // pages.
        List<MatchDayFragment> daysListFragments = new ArrayList<MatchDayFragment>();
        if (datePagerAdapter != null) {
            int count = datePagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = datePagerAdapter.getItem(i);
                if (fragment instanceof MatchDayFragment) {
                    daysListFragments.add((MatchDayFragment) fragment);
                }
            }
        }
        return daysListFragments;
    }

    private Collection<BaseListFragment> getBaseListFragments() {
        // Unlike getDayFragments, this needs the adapter to be set, and it casts every page to
        // BaseListFragment.
        List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
        for (int i = 0, len = datePagerAdapter.getCount(); i < len; i++) {
            fragments.add((BaseListFragment)datePagerAdapter.getItem(i));
        }
        return fragments;
    }


    private int getAndClearArgumentValue(String key) {
        // A missing key yields -1. For example, with leagueId 5 in the arguments the first call
        // returns 5 and stores -1, and a second call returns -1.
        int value = getArguments().getInt(key, -1);
        getArguments().putInt(key, -1);
        return value;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resetChildFragmentManager();
    }

    private static int getStringIdForDayType(DayType dayType) {
        // Maps a day to its title string through its ordinal, so TITLE_STRING_ID must follow
        // DayType order.
        return TITLE_STRING_ID[dayType.ordinal()];
    }

    private void setupWidgets() {
        // The bottom ad button is shown only when an odds provider exists and its image id is
        // non-zero, since a zero id is treated as no image. A tap or a fling on it opens the odds
        // web view through the host. Without an odds provider the button is hidden and gets no
        // touch handling.
        viewPager = (ViewPager) getView().findViewById(R.id.matchesPager);
        tabStrip = (PagerTabStrip) getView().findViewById(R.id.pagerTitleStrip);
        bottomAdButton = (ImageView) getView().findViewById(R.id.matches_ad_bottom_button);
        if (PropertiesHelper.hasOddsProvider()) {
            int bottomAdImage = PropertiesHelper.getOddsBottomImageId();
            if (bottomAdImage == 0) {
                bottomAdButton.setVisibility(View.GONE);
            } else {
                bottomAdButton.setImageResource(bottomAdImage);
                bottomAdButton.setVisibility(View.VISIBLE);
            }

            // setup flinging to show odds
            final GestureDetector gestureScanner = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        bottomAdButtonPressed();
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {
                        bottomAdButtonPressed();
                        return true;
                    }
                });

            bottomAdButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector's result is returned, so the button consumes the touches that
                    // the detector handles.
                    return gestureScanner.onTouchEvent(event);
                }
            });
        } else {
            bottomAdButton.setVisibility(View.GONE);
        }

        tabStrip.setTabIndicatorColorResource(R.color.actionbar_background);
    }

    private void setupViewPager() {
        // Runs only while the pager has no adapter, so a repeated onActivityCreated keeps the
        // existing pages. The offscreen limit equals the page count of 3, so every day page stays
        // alive and keeps its list view for updates and polling.
        if (viewPager.getAdapter() == null) {
            datePagerAdapter = new DatePagerAdapter(getChildFragmentManager(), createPageTitles(),
             getResources().getDimensionPixelSize(R.dimen.bottom_ad_height));
            viewPager.setAdapter(datePagerAdapter);
            viewPager.setCurrentItem(DayType.TODAY.ordinal());
            viewPager.setOffscreenPageLimit(datePagerAdapter.getCount());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Page swipes are reported to the host through setCurrentPage. Scroll
                    // callbacks are left empty.
                    setCurrentPage(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }
    }

    private List<String> createPageTitles() {
        // Builds the titles in the same yesterday, today, tomorrow order that DatePagerAdapter
        // uses for its pages.
        return Arrays.asList(
            getString(getStringIdForDayType(DayType.YESTERDAY)),
            getString(getStringIdForDayType(DayType.TODAY)),
            getString(getStringIdForDayType(DayType.TOMORROW)));
    }

    private void bottomAdButtonPressed() {
        callback.showOddsAdWebView();
    }

    private void hidePager() {
        // Tolerates a pager that is not set up yet. showPager does not check for that.
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    private void showPager() {
        viewPager.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        showTabBarProgress();
    }

    private void hideProgress() {
        hideTabBarProgress();
    }

    @Override
    public void reload() {
        // A full reload of all three days followed by the TV list request.
        performReload();
        requestMatchTvList();
    }

    private void requestMatchTvList() {
    }

    private void performReload() {
        log.debug("reload");
        // After results are applied, this callback scrolls each non-empty day list back to the
        // top.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                for (MatchDayFragment fragment : getDayFragments()) {
                    ListView listView = fragment.getListView();
                    if (listView != null && listView.getCount() > 0) {
                        listView.setSelection(0);
                    }
                }
            }
        };

        showProgress();
        // The Runnable overload marks this as a full load: toasts are enabled and unchanged JSON
        // is parsed again, because the cache comparison applies only to non-initial loads.
        loadMatchesForDay(callback, DayType.values());
    }

    private Date getTimeStampFromDayType(DayType dayType) {
        // Today uses the current instant, while the other days move the calendar one day back or
        // forward. Calendar.add rolls months and years, so yesterday on the first of a month lands
        // on the last day of the previous month.
        Date timeStamp;
        if (dayType == DayType.TODAY) {
            timeStamp = new Date();
        } else {
            Calendar cal = new GregorianCalendar();
            if (dayType == DayType.YESTERDAY) {
                cal.add(Calendar.DATE, -1);
            } else {
                cal.add(Calendar.DATE, 1);
            }
            timeStamp = cal.getTime();
        }
        return timeStamp;
    }

    private String getMatchUrlForDate(DayType dayType) {
        // The URL is the configured base, then "/3/", then the compact year-month-day form of the
        // day's date.
        String url = PropertiesHelper.getMatchesForDateUrl() + "/3/";
        url += DateUtils.getYearMonthDayCompact(getTimeStampFromDayType(dayType));
        return url;
    }

    private void initialLoadMatchesForAllDays() {
        // The pager stays hidden until the first result arrives, and a failure toast is enabled
        // for this load.
        showToastAtFailure = true;
        hidePager();
        loadMatchesForDayInitial(DayType.values());
        requestMatchTvList();
    }

    private void pollingLoadMatchesForToday() {
        // Polls load only today, without a toast or progress. Because initialLoad is false,
        // unchanged JSON is skipped.
        showToastAtFailure = false;
        loadMatchesForDay(DayType.TODAY);
    }

    private void loadMatchesForDayInitial(DayType... dayTypes) {
        // Turns a pending match into a callback that setupGui runs after the pages are filled. The
        // match id is reset to -1, which makes hasPendingMatchView false until a new request
        // arrives.
        Runnable runnable = null;
        if (hasPendingMatchView()) {
            final int tournamentId = pendingTournamentId;
            final int matchId = pendingMatchId;
            pendingTournamentId = 1;
            pendingMatchId = -1;
            runnable = new Runnable() {
                @Override
                public void run() {
                    getMatchDayFragmentForToday().displayMatchInfoFromId(tournamentId, matchId);
                }
            };
        }
        doLoadMatchesForDay(true, runnable, dayTypes);
    }

    private boolean hasPendingMatchView() {
        // Both ids must be positive, so the zero defaults count as no pending request.
        return pendingTournamentId > 0 && pendingMatchId > 0;
    }

    private void loadMatchesForDay(DayType... dayTypes) {
        // Overload used by polling: non-initial, with no callback.
        doLoadMatchesForDay(false, null, dayTypes);
    }

    private void loadMatchesForDay(Runnable runnable, DayType... dayTypes) {
        // Overload used by full reloads: an initial-style load with toasts enabled and a callback.
        showToastAtFailure = true;
        doLoadMatchesForDay(true, runnable, dayTypes);
    }

    private void doLoadMatchesForDay(final boolean initialLoad, final Runnable callback,
            DayType... dayTypes) {
        if (initialLoad) {
            // Progress appears only for initial loads. Polls update quietly.
            showProgress();
        }
        final Handler handler = new DownloadHandler(this, initialLoad);
        final Map<DayType, String> urlMap = new HashMap<DayType, String>();
        for (DayType dayType : dayTypes) {
            urlMap.put(dayType, getMatchUrlForDate(dayType));
        }
        List<Tournament> tournaments = getTournamentWithTeamsListForSport(
                PropertiesHelper.getTournamentsUrl());
        // A latch is created only when the tournament list is not cached and none is already
        // outstanding. Overlapping loads therefore wait on the same latch.
        if (tournaments == null && tournamentListDownloadedLatch == null) {
            log.debug("Setting up count down latch");
            tournamentListDownloadedLatch = new CountDownLatch(1);
        }
        new Thread() {
            @Override
            public void run() {
                waitForTournamentList();
                DownloadResult result = new DownloadResult();
                result.callback = callback;

                boolean hadError = false;

                // HashMap order decides which day is fetched first. Each day is fetched and judged
                // on its own, but one failure marks the whole load as failed.
                for (DayType dayType : urlMap.keySet()) {
                    try {
                        List<Tournament> tournaments = getTournamentListForDay(dayType,
                                urlMap.get(dayType));
                        // Polled days with unchanged JSON (null) are left out of dayMap, so
                        // setupGui leaves those fragments as they are.
                        if (tournaments != null) {
                            result.dayMap.put(dayType, tournaments);
                        }
                    } catch (Exception e) {
                        hadError = true;
                    }
                }
                if (hadError) {
                    handler.sendMessage(handler.obtainMessage(0, null));
                } else {
                    handler.sendMessage(handler.obtainMessage(1, result));
                }
            }

            private void waitForTournamentList() {
                // bad idea: take up a thread that just sits around waiting
                // for other thread to finish before running code
                CountDownLatch latch = tournamentListDownloadedLatch;
                if (latch != null) {
                    try {
                        boolean awaitStatus = latch.await(
                                SECONDS_TO_WAIT_FOR_TOURNAMENT_LIST, TimeUnit.SECONDS);
                        if (!awaitStatus) {
                            log.warn("No tournament data before time out");
                        }
                    } catch (InterruptedException e) {
                        log.warn(e, "Waiting on latch was interrupted");
                    }
                }
            }

            private List<Tournament> getTournamentListForDay(DayType dayType, String urlString)
                    throws Exception {
                List<Tournament> tournaments;

                try {
                    log.debug("Loading match data from url = %s", urlString);
                    String json = getJson(urlString);
                    if (StringUtils.isEmpty(json)) {
                        throw new IOException("Failed to read json data from url = " + urlString);
                    } else {
                        log.debug("Loaded match tournaments");
                        if (!initialLoad && noChangeInJson(json, jsonCache.get(dayType))) {
                            tournaments = null;
                        } else {
                            log.debug("Json changed");
                            jsonCache.put(dayType, json);
                            // The tournament list is read again here, after the wait, so a list
                            // that arrived during the wait is used for filtering.
                            tournaments = onlyUseSportTournaments(
                                    getTournamentWithTeamsListForSport(
                                    PropertiesHelper.getTournamentsUrl()),
                                    Tournament.createTournamentListFromSportJson(
                                    new JSONObject(json), PropertiesHelper.getSportProperties()));
                        }
                    }
                } catch (Exception e) {
                    log.error(e, "Failed to download json data from url = %s", urlString);
                    throw e;
                }
                return tournaments;
            }

            private String getJson(final String url) throws IOException {
                // Fetches without a cache, so the JSONFetcher cache flag is false.
                return getJson(url, null);
            }

            private String getJson(final String url, final Cache cache) throws IOException {
                // The Runnable passed to JSONFetcher sends code -1 to the handler, which only
                // triggers the slow-download toast.
                return JSONFetcher.getJSONString(url,
                        cache, cache != null, new Runnable() {
                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(-1, null));
                            }
                        });
            }

            private List<Tournament> onlyUseSportTournaments(
                    List<Tournament> sportstournaments, List<Tournament> matchesTournaments) {
                List<Tournament> tournaments = new ArrayList<Tournament>();
                for (Tournament tournament : matchesTournaments) {
                    if (sportstournaments.contains(tournament)) {
                        tournaments.add(tournament);
                    }
                }
                return tournaments;
            }

            // An exact string comparison. With no cached text for the day, the comparison is false
            // and the JSON counts as changed.
            private boolean noChangeInJson(String json, String cachedJson) {
                // crappy way of finding identical json, but if changes, will
                // show whatever
                return json.equals(cachedJson);
            }

        }.start();
    }
}
