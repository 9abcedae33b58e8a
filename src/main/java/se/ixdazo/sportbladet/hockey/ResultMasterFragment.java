/*
 * Downloads a tournament's table, schedule and player statistics and shows each available one as a
 * page in a swipeable pager with a tab strip. loadTournamentInfoFromBackend builds the URLs on the
 * calling thread and fetches each source on a new background thread through a disk cache. It wraps
 * the results in a ResultData and posts it to a DownloadHandler, which calls setupPager on the
 * handler's thread to build the page list and feed data to each child fragment. The tournament
 * lives in the arguments bundle and must be set before any load. The backgroundLoading flag keeps
 * a second load from starting until the current one has been handled.
 */
package se.ixdazo.sportbladet.hockey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.hockey.data.IsaStatisticsItem;
import se.ixdazo.sportbladet.hockey.data.ResultData;
import se.ixdazo.sportbladet.hockey.data.TournamentIsaRankingStat;
import se.ixdazo.sportbladet.result.ResultRankingAssistFragment;
import se.ixdazo.sportbladet.result.ResultRankingDisciplinaryFragment;
import se.ixdazo.sportbladet.result.ResultRankingGoalFragment;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.result.ResultTableFragment;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * Hosts one reusable child fragment per result view; the same instances are refilled on every
 * reload instead of being recreated.
 */
public class ResultMasterFragment extends BaseFragment {

    private static final Logger log = Logger.getLogger();

    /**
     * Set true when a download thread starts and cleared once its result is handled or dropped;
     * while true, loadTournamentInfoFromBackend returns at once, so repeated onResume or reload
     * calls do not start parallel downloads.
     */
    private boolean backgroundLoading;

    private TextView noTournamentDataTextView;
    private ResultPagerAdapter datePagerAdapter;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;

    /**
     * resultViews and viewTitles are parallel lists: index i is both a page and its tab title.
     * createResultsFragments rebuilds both on each setupPager.
     */
    private List<Fragment> resultViews;
    private List<String> viewTitles;
    private ResultData resultData;

    /**
     * Created once with this fragment and kept, so a later reload hands new data to the same page
     * instances the pager already holds.
     */
    private ResultTableFragment tableFragment = new ResultTableFragment();
    private ResultScheduleFragment scheduleFragment = new ResultScheduleFragment();
    private ResultRankingGoalFragment goalStatFragment = new ResultRankingGoalFragment();
    private ResultRankingAssistFragment assistStatFragment = new ResultRankingAssistFragment();
    private ResultRankingDisciplinaryFragment disciplinaryStatFragment = new ResultRankingDisciplinaryFragment();

    /**
     * Order matters: item i matches entry i of resultData.getIsaStatistics(), because the download
     * loop fetches and stores the lists in this same order.
     */
    private final IsaStatisticsItem[] isaStatItems;

    public ResultMasterFragment() {
        isaStatItems = createIsaStatisticsItems(IsaResultStatisticsFragment.class);
    }

    /**
     * Builds the five ISA statistic entries, each with a title and header resource; the last one
     * is a percentage item. The fragment class is a parameter, so a caller can build the same set
     * around another IsaResultStatisticsFragment subclass.
     */
    public static IsaStatisticsItem[] createIsaStatisticsItems(Class<? extends IsaResultStatisticsFragment> fragment) {
        return new IsaStatisticsItem[] {
            IsaStatisticsItem.createItem("1", R.string.result_points_league_points, R.string.result_points_league_points_header,
                fragment),
            IsaStatisticsItem.createItem("5", R.string.result_points_league_shots,R.string.result_points_league_shots_header,
                fragment),  
            IsaStatisticsItem.createItem("4", R.string.result_points_league_assists, R.string.result_points_league_assists_header,
                fragment),
            IsaStatisticsItem.createItem("2", R.string.result_points_league_penalty, R.string.result_points_league_penalty_header,
                fragment),
            IsaStatisticsItem.createPercentageItem("3", R.string.result_points_league_saves,R.string.result_points_league_saves_header,				
                    fragment)};
    }

    @Override
    public void onDestroy() {
        log.debug("Setting static fragment reference to null");
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("ResultMasterFragment.onCreate()");
        super.onCreate(savedInstanceState);

        // Registers for options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void reload() {
        // Loading needs the activity for its cache directory and for getString later, so a reload
        // while detached is skipped.
        if (getActivity() == null) {
            log.warn("reload called when not in active state, return");
            return;
        }
        loadTournamentInfoFromBackend();
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        // The home button leaves this screen by popping the back stack rather than navigating up.
        popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_result, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        log.debug("ResultMasterFragment.onStart()");
        // The view fields are looked up here, before onResume can start a download, because
        // setupPager and the show and hide helpers use them.
        setupWidgets();
    }

    @Override
    public void onResume() {
        log.debug("ResultMasterFragment.onResume()");
        super.onResume();
        // Loading calls getTournament().getId(), which would throw a NullPointerException without
        // a tournament, so nothing is fetched until setTournament has been called.
        if (getTournament() != null) {
            loadTournamentInfoFromBackend();
            doStatisticsRequest("results", getTournament().getId());
        }
    }

    private void setupWidgets() {
        viewPager = (ViewPager) getView().findViewById(R.id.resultsPager);
        tabStrip = (PagerTabStrip) getView().findViewById(R.id.pagerTitleStrip);

        noTournamentDataTextView = (TextView) getView().findViewById(R.id.noTournamentDataTextView);
    }

    private void setBackgroundLoadingDone() {
        backgroundLoading = false;
    }

    /**
     * Shows a long toast, then the no-data text in place of the pager, and stops the progress
     * indicator.
     */
    private void downloadFailed() {
        Toast.makeText(getActivity(), R.string.results_download_failed, Toast.LENGTH_LONG).show();
        showNoData();
        hidePager();
        hideLoader();
    }

    /**
     * Runs on the handler's thread with the downloaded data. With nothing to show it displays the
     * no-data text; otherwise it builds the pages and fills each child. Example: a league with a
     * non-empty table, a schedule and only goal statistics gets pages Table, Schedule and Goals,
     * and an offscreen limit of 2.
     */
    private void setupPager(ResultData resultData) {

        this.resultData = resultData;

        if (!hasData()) {
            showNoData();
            hidePager();
            hideLoader();
            setBackgroundLoadingDone();
        } else {

            try {
                // Both children receive the current tournament before any page is created, whether
                // or not they end up in the pager.
                addArguments(tableFragment);
                addArguments(scheduleFragment);

                createResultsFragments();

                datePagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
                datePagerAdapter.setViewData(resultViews, viewTitles);
                viewPager.setAdapter(datePagerAdapter);
                // Keeping every other page alive means each child stays created while it is
                // reloaded below. If the list were empty the limit would be -1, which ViewPager
                // replaces with its default of 1.
                viewPager.setOffscreenPageLimit(resultViews.size() - 1);

                tabStrip.setTabIndicatorColorResource(R.color.actionbar_background);

                viewPager.setCurrentItem(0);

                // Both overloads forward player taps from a statistics page back to this fragment,
                // which passes them on to the main activity.
                PlayerSelectedListener playerSelectedListener = new PlayerSelectedListener() {
                    @Override
                    public void displayPlayerInfo(int playerId, String playerName, String teamName) {
                            ResultMasterFragment.this.displayPlayerInfo(playerId, playerName, teamName);
                    }

                    @Override
                    public void displayPlayerInfo(int playerId, String playerFullName, Team team) {
                            ResultMasterFragment.this.displayPlayerInfo(playerId, playerFullName, team);
                    }
                };

                if (isIsaFormat()) {
                    int isaStatItemCount = isaStatItems.length;
                    for (int i = 0; i < isaStatItemCount; ++i) {
                        // The size check guards against a statistics list shorter than the item
                        // array; only lists with content are loaded, matching the pages
                        // createResultsFragments added.
                        if (resultData.getIsaStatistics().size() > i) {
                            TournamentIsaRankingStat stat = resultData.getIsaStatistics().get(i);
                            if (stat.hasStatistics()) {
                                isaStatItems[i].fragment.reloadData(stat, playerSelectedListener, true);
                            }
                        }
                    }
                } else {
                    goalStatFragment.setOuterFragment(playerSelectedListener);
                    assistStatFragment.setOuterFragment(playerSelectedListener);
                    disciplinaryStatFragment.setOuterFragment(playerSelectedListener);

                    goalStatFragment.reloadData(resultData, true);
                    assistStatFragment.reloadData(resultData, true);
                    disciplinaryStatFragment.reloadData(resultData, true);
                }

                // Cups have no table URL, so their table data is null and no table page exists to
                // fill.
                if (!isTournamentCup()) {
                    tableFragment.reloadData(resultData);
                }

                scheduleFragment.reloadData(resultData);
                hideLoader();

                // Tells the pager to refresh its pages once every child has its data.
                datePagerAdapter.notifyDataSetChanged();

            } catch (IllegalArgumentException e) {
                // The error is only logged; the pager is still shown below and the flag cleared,
                // so a later reload can try again.
                log.debug(e, "Failed to setup view pager");
            }
            showPager();
            setBackgroundLoadingDone();
        }

    }

    /**
     * Copies the tournament, its name, its country and the shortcut flag into the child's
     * arguments. A null name or country is only logged and stored as null. An existing bundle is
     * filled in place, since the support library rejects setArguments on a fragment that is
     * already active.
     */
    private void addArguments(Fragment f) {
        if (f.getArguments() == null) {
            f.setArguments(new Bundle());
        }
        if (getTournamentName() == null) {
            log.debug("tournament name is null!!");
        }
        if (getCountryName() == null) {
            log.debug("country name is null!!");
        }
        f.getArguments().putSerializable("tournament", getTournament());
        f.getArguments().putString("tournamentName", getTournamentName());
        f.getArguments().putString("tournamentCountryName", getCountryName());
        f.getArguments().putBoolean("shortcutInvoked", isInvokedFromShortcut());
    }

    /**
     * When this is true the ISA path is taken in the download, in page building and in hasData.
     */
    private boolean isIsaFormat() {
        return getTournament().isSecondResolution();
    }

    private void showPager() {
        viewPager.setVisibility(View.VISIBLE);
    }

    private void hidePager() {
        viewPager.setVisibility(View.GONE);
    }

    /**
     * The loader is the tab bar's progress indicator, shown when a download starts.
     */
    private void hideLoader() {
        hideTabBarProgress();
    }

    private void showLoader() {
        showTabBarProgress();

    }

    private void hideNoData() {
        noTournamentDataTextView.setVisibility(View.GONE);
    }

    private void showNoData() {
        noTournamentDataTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the fragment loads. Keeping it in the arguments lets the tournament
     * survive recreation, because the fragment manager saves and restores the arguments bundle.
     */
    public void setTournament(Tournament tournament) {
        getOrCreateArguments().putSerializable("tournament", tournament);
    }

    private Tournament getTournament() {
        // Returns null if setTournament was never called; the getters below then throw a
        // NullPointerException, and only onResume checks for that.
        return (Tournament) getOrCreateArguments().getSerializable("tournament");
    }

    private boolean isInvokedFromShortcut() {
        // A missing key reads as false.
        return getOrCreateArguments().getBoolean("shortcutInvoked");
    }

    private int getTournamentId() {
        return getTournament().getId();
    }

    private String getTournamentName() {
        return getTournament().getName();
    }

    private String getCountryName() {
        return getTournament().getCountry();
    }

    private boolean isTournamentCup() {
        return getTournament().isCup();
    }

    /**
     * Creates the bundle only when none exists, because calling setArguments again on an active
     * fragment can throw.
     */
    private Bundle getOrCreateArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /**
     * Pages are added in a fixed order: table, schedule, then statistics. Each title is added
     * together with its fragment so the indexes stay aligned. A table page needs a non-empty list,
     * a schedule page only a non-null schedule. In ISA format each added statistics fragment also
     * gets the tournament arguments.
     */
    private void createResultsFragments() {
        this.viewTitles = new ArrayList<>();
        this.resultViews = new ArrayList<>();

        if (resultData.getTableData() != null && !resultData.getTableData().isEmpty()) {
            viewTitles.add(getString(R.string.result_table));
            resultViews.add(tableFragment);
        }

        if (resultData.getSchedule() != null) {
            viewTitles.add(getString(R.string.result_schedule));
            resultViews.add(scheduleFragment);
        }

        if (isIsaFormat()) {
            int isaStatItemCount = isaStatItems.length;
            for (int i = 0; i < isaStatItemCount; ++i) {
                if (resultData.getIsaStatistics().size() > i) {
                    TournamentIsaRankingStat stat = resultData.getIsaStatistics().get(i);
                    if (stat.hasStatistics()) {
                        this.viewTitles.add(getString(isaStatItems[i].titleResourceId));
                        this.resultViews.add(isaStatItems[i].fragment);
                        addArguments(isaStatItems[i].fragment);
                    }
                }
            }
        } else {
            if (resultData.getStatistics() != null && resultData.getStatistics().hasGoalScorerStat()) {
                viewTitles.add(getString(R.string.result_goal_stat));
                resultViews.add(goalStatFragment);
            }

            if (resultData.getStatistics() != null && resultData.getStatistics().hasAssistStat()) {
                viewTitles.add(getString(R.string.result_assist_stat));
                resultViews.add(assistStatFragment);
            }

            if (resultData.getStatistics() != null && resultData.getStatistics().hasDisciplinaryStat()) {
                viewTitles.add(getString(R.string.result_discipline_stat));
                resultViews.add(disciplinaryStatFragment);
            }
        }
    }

    /**
     * True as soon as any one source can fill a page. The ISA lists are checked only in ISA format
     * and only when no other source has data. Example: ISA format, no table or schedule, lists
     * [empty, one with rows] gives true from the second list.
     */
    private boolean hasData() {

        boolean hasData = false;

        if (resultData != null) {
            if (resultData.getTableData() != null && !resultData.getTableData().isEmpty()) {
                hasData = true;
            } else if (resultData.getSchedule() != null) {
                hasData = true;
            } else if (resultData.getStatistics() != null && resultData.getStatistics().hasGoalScorerStat()) {
                hasData = true;
            } else if (resultData.getStatistics() != null && resultData.getStatistics().hasAssistStat()) {
                hasData = true;
            } else if (resultData.getStatistics() != null && resultData.getStatistics().hasDisciplinaryStat()) {
                hasData = true;
            } else if (isIsaFormat() && resultData.getIsaStatistics() != null) {
                for (TournamentIsaRankingStat stat : resultData.getIsaStatistics()) {
                    if (stat.hasStatistics()) {
                        hasData = true;
                    }
                }
            }
        }
        return hasData;
    }

    private void displayPlayerInfo(int playerId, String playerFullName, String teamName) {
        // Delegates to the five-argument overload, passing 0 and an empty string as the extra
        // arguments.
        displayPlayerInfo(playerId, 0, playerFullName, teamName, "");
    }

    public void displayPlayerInfo(int playerId, String playerFullName, Team team) {
    	// Does nothing when there is no main activity, as happens after the fragment is detached.
    	if ( getMainActivity() != null ) {
            getMainActivity().displayIsaPlayerInfo(playerId, playerFullName, team);
        }
    }


    /**
     * Everything that needs the fragment or its activity is read here, on the calling thread,
     * before the thread starts. Returns at once if a load is still running or the fragment is not
     * added.
     */
    public void loadTournamentInfoFromBackend() {
        if (backgroundLoading) {
            return;
        }

        if (!isAdded()) {
            log.debug("loadTournamentInfoFromBackend: not added");
            return;
        }

        backgroundLoading = true;

        log.debug("loadTournamentInfoFromBackend");

        // Hides both the pager and the no-data text while loading, so only the progress indicator
        // is visible.
        hidePager();
        hideNoData();

        showLoader();

        final int tournamentId = getTournamentId();

        final String tableUrl;
        // A cup gets an empty table URL, which makes the thread skip the table request.
        if (isTournamentCup()) {
            tableUrl = "";
        } else {
            tableUrl = PropertiesHelper.getTournamentTableUrl(getTournamentId());
        }

        // The schedule URL is a format string filled with the id. The old base URL is formatted
        // later, once per ISA item, with the id and that item's pathSuffix.
        final String tournamentScheduleUrl = String.format(PropertiesHelper.getTournamentScheduleUrl(), tournamentId);
        final String tournamentStatUrl = PropertiesHelper.getTournamentRankingStatUrl(tournamentId);
        final String oldTournamentBaseUrl = PropertiesHelper.getTournamentOldRankingStatUrl();

        // Taken now, while getActivity() is known to be non-null, because the activity may be gone
        // by the time the thread runs.
        final Cache cache = Cache.getCacheForDir(getActivity().getCacheDir());

        // The handler is bound to the looper of the thread calling this method, so its
        // handleMessage and the view updates in setupPager run there.
        final Handler handler = new DownloadHandler(this);

        // Each source is fetched and parsed on its own. A download or parse error only logs and
        // leaves that value null, and the remaining requests still run.
        new Thread() {
            public void run() {

                List<TournamentTable> tableData = null;
                Schedule scheduleData = null;
                TournamentRankingStat rankingStatData = null;

                JSONObject json;

                List<TournamentIsaRankingStat> isaRankingStatData = null;

                if (StringUtils.isNotEmpty(tableUrl)) {
                    try {
                        log.debug("Loading result table from url %s", tableUrl);
                        String jsonString = JSONFetcher.getJSONString(tableUrl, cache);
                        // A null response leaves the data null, so its page is left out.
                        if (jsonString != null) {
                            json = new JSONObject(jsonString);
                            try {
                                tableData = TournamentTable.createTableListFromJson(json);
                            } catch (IllegalArgumentException e) {
                                log.error(e, "Failed to read tournament table for tournament url %s ", tableUrl);
                            }
                        }
                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", tableUrl);
                    }
                }

                try {
                    log.debug("Loading tournament schedule from url %s", tournamentScheduleUrl);
                    String jsonString = JSONFetcher.getJSONString(tournamentScheduleUrl, cache);
                    if (jsonString != null) {
                        json = new JSONObject(jsonString);
                        try {
                            scheduleData = Schedule.createScheduleListFromJson(json);
                        } catch (IllegalArgumentException e) {
                            log.error(e, "Failed to read schedule for tournament %d ", getTournamentId());
                        }
                    }

                } catch (Exception e) {
                    log.error(e, "Failed to download json data from url = %s", tournamentScheduleUrl);
                }


                if (isIsaFormat()) {
                    isaRankingStatData = new ArrayList<>();
                    int isaStatItemCount = isaStatItems.length;
                    // Example with five items where item 1 fails: after item 0 the list size is 1,
                    // so item 1 adds an empty entry at index 1 and items 2 to 4 land at indexes 2
                    // to 4.
                    for (int i = 0; i < isaStatItemCount; ++i) {
                        IsaStatisticsItem item = isaStatItems[i];
                        String statUrl = String.format(oldTournamentBaseUrl, tournamentId, item.pathSuffix);
                        try {
                            log.debug("Loading ISA statistics from url %s", statUrl);
                            String jsonString = JSONFetcher.getJSONString(statUrl, cache);
                            if (jsonString != null) {
                                json = new JSONObject(jsonString);
                                try {
                                    isaRankingStatData.add(TournamentIsaRankingStat.createRankingStatFromJson(json, item.isPercentage));
                                } catch (IllegalArgumentException e) {
                                    log.error(e, "Failed to read statistics for tournament %d ", getTournamentId());
                                }
                            }
                        } catch (Exception e) {
                            log.error(e, "Failed to download json data from url = %s", statUrl);
                        }
                        // A list that could not be read stays as an empty one, so the later lists
                        // keep their positions.
                        if (isaRankingStatData.size() == i) {
                            // Reaching here with size equal to i means this item added nothing.
                            isaRankingStatData.add(TournamentIsaRankingStat.createRankingStatFromJson(new JSONObject(), item.isPercentage));
                        }
                    }
                } else {

                    try {
                        log.debug("Loading tournament statistics from url %s", tournamentStatUrl);
                        String jsonString = JSONFetcher.getJSONString(tournamentStatUrl, cache);
                        if (jsonString != null) {
                            json = new JSONObject(jsonString);
                            try {
                                rankingStatData = TournamentRankingStat.createRankingStatFromJson(json);
                            } catch (IllegalArgumentException e) {
                                log.error(e, "Failed to read statistics for tournament %d ", getTournamentId());
                            }
                        }
                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", tournamentStatUrl);
                    }
                }

                // In ISA format rankingStatData stays null; otherwise isaRankingStatData stays
                // null.
                ResultData resultData = new ResultData(tableData, scheduleData, rankingStatData, isaRankingStatData);

                // Always sent with what 1. Delivery runs setupPager on the handler's thread
                // instead of this worker thread.
                Message msg = handler.obtainMessage(1, resultData);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * getItem returns the prepared instances instead of creating new ones, so the pages are the
     * same fragments that setupPager refills. Both lists start empty, so the count is 0 until
     * setViewData is called.
     */
    private static class ResultPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> resultViews = Collections.emptyList();
        private List<String> viewTitles = Collections.emptyList();

        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ResultPagerAdapter(FragmentManager fm, List<Fragment> resultViews, List<String> viewTitles) {
            super(fm);

            this.resultViews = resultViews;
            this.viewTitles = viewTitles;
        }

        /**
         * Keeps the given list references as they are and refreshes the pager; the two lists must
         * have the same length and order.
         */
        public void setViewData(List<Fragment> resultViews, List<String> viewTitles) {
            this.resultViews = resultViews;
            this.viewTitles = viewTitles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            return resultViews.get(i);
        }

        @Override
        public int getCount() {
            return resultViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are shown in upper case.
            return StringUtils.toUpperCase(viewTitles.get(position));
        }

    }

    /**
     * Holds the fragment only weakly, so a message still queued from the download does not keep a
     * destroyed fragment in memory.
     */
    private static class DownloadHandler extends Handler {

        private WeakReference<ResultMasterFragment> fragmentRef;

        public DownloadHandler(ResultMasterFragment activity) {
            fragmentRef = new WeakReference<ResultMasterFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage collected; the result is then dropped.
            ResultMasterFragment activity = fragmentRef.get();
            if (activity == null) {
                log.warn("Got null activity %s reference for handler", ResultMasterFragment.class.getName());
                return;
            }

            // A hidden fragment drops the result but clears the flag, so the next onResume or
            // reload starts a fresh download.
            if (!activity.isVisible()) {
                activity.setBackgroundLoadingDone();
                return;
            }

            if (msg.what == 1) {
                // setupPager needs an activity for getString and the child fragment manager.
                if (activity.getActivity() != null) {
                    activity.setupPager((ResultData) msg.obj);
                }
            } else {
                // Any other message code is treated as a failed download.
                activity.setBackgroundLoadingDone();
                activity.downloadFailed();

            }
        }
    }

}
