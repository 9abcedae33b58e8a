/*
 * Shows one team's information as tabbed pages in a ViewPager. The overview page is always there;
 * the table, schedule, roster, news and statistics pages appear only when the downloaded data
 * supports them. onStart triggers a load in which a background thread fetches table, schedule,
 * roster, statistics and news JSON through a cache-backed JSONFetcher. The thread collects the
 * results in one TeamInfo and posts it to a DownloadHandler, which calls dataLoaded or
 * downloadFailed on the main thread. setupViewPager rebuilds the adapter only when the sequence of
 * page classes changes, then hands the same TeamInfo to every page. The isDownloading flag allows
 * one load at a time, and topic events from the event bus feed the team's push-notification
 * configuration.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.android.util.ViewUtils;
import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ArticleEnum;
import se.ixdazo.sportbladet.data.ArticleImage;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.CommonPlayerInfo;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.Game;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Round;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.event.HasTopicEvent;
import se.ixdazo.sportbladet.event.TopicTeamChangedEvent;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.hockey.data.IsaStatisticsItem;
import se.ixdazo.sportbladet.hockey.data.ResultData;
import se.ixdazo.sportbladet.hockey.data.RosterTeam;
import se.ixdazo.sportbladet.hockey.data.TournamentIsaRankingStat;
import se.ixdazo.sportbladet.hockey.footballfield.LineupFactory;
import se.ixdazo.sportbladet.news.NewsListAdapter;
import se.ixdazo.sportbladet.news.NewsSectionFragment;
import se.ixdazo.sportbladet.news.NewsUtils;
import se.ixdazo.sportbladet.result.ResultRankingAssistFragment;
import se.ixdazo.sportbladet.result.ResultRankingDisciplinaryFragment;
import se.ixdazo.sportbladet.result.ResultRankingGoalFragment;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.result.ResultTableFragment;
import se.ixdazo.sportbladet.team.TeamTopicNotificationConfigurationFragment;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchStatusUtils;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.TextViewHelper;
import se.ixdazo.sportbladet.util.TopicsHandler;
import se.ixdazo.sportbladet.util.TopicsManager;

/**
 * This fragment acts as an master view for Team INFO about a certain team.
 */
public class TeamMasterFragment extends BaseFragment implements PlayerSelectedListener {
    private static final Logger log = Logger.getLogger();
    /**
     * Bundle key under which createTeamFragments stores each pager page's tab title; the ranking
     * and ISA pages keep their titles in a field instead.
     */
    private static final String TITLE = "title.string.key";
    private Team team;
    private Tournament tournament;
    private TeamInfoPagerAdapter teamPagerAdapter;

    /**
     * Starts as an empty immutable list, so getCurrentFragmentOrNull returns null before the first
     * load, and the first non-empty page list counts as a changed configuration.
     */
    private List<TeamFragment> teamViews = Collections.emptyList();
    /**
     * Set when a load starts and cleared by DownloadHandler when the result arrives, or by reload;
     * while true, further load requests return at once.
     */
    private boolean isDownloading;
    /**
     * True only between onResume and onPause; reload does nothing outside that window.
     */
    private boolean isActive;
    private TeamInfo teamInfo;
    private TeamOverviewFragment overviewFragment;
    private TeamTableFragment tableFragment;
    private TeamScheduleFragment scheduleFragment;
    private TeamRosterFragment rosterFragment;
    private TeamNewsFragment newsFragment;
    /**
     * Unlike the other pages, the three ranking fragments are created once with this fragment and
     * reused for every load, even when they are not in the pager.
     */
    private TeamRankingGoalFragment goalStatFragment = new TeamRankingGoalFragment();
    private TeamRankingAssistFragment assistStatFragment = new TeamRankingAssistFragment();
    private TeamRankingDisciplinaryFragment disciplinaryStatFragment = new TeamRankingDisciplinaryFragment();
    /**
     * One item per ISA statistics list, built with TeamIsaStatisticsFragment pages; the loading
     * thread fetches them in this order, and position j here always matches position j in
     * TeamInfo.isaStatistics.
     */
    private final IsaStatisticsItem[] isaStatItems = ResultMasterFragment.createIsaStatisticsItems(TeamIsaStatisticsFragment.class);
    private ViewPager viewPager;
    /**
     * Pager indices to return to on Back; showArticleList and showTableView clear it before
     * pushing, so it holds at most one entry.
     */
    private Deque<Integer> pagerIndexBackStack = new java.util.ArrayDeque<Integer>();
    /**
     * Created by the HasTopicEvent handler; until then, TopicTeamChangedEvent does nothing.
     */
    private TopicsHandler handler;
    /**
     * The topic list as received, kept unchanged so configurationHasChanged can compare it with
     * the edited clone in currentTopics.
     */
    private List<Topic> originalTopics;
    private List<Topic> currentTopics;


    @Override
    public void onStart() {
        // The pager is looked up before loading because setupViewPager uses viewPager without a
        // null check; onStart runs after onCreateView, so getView is set.
        log.debug("TeamMasterFragment.onStart()");
        super.onStart();
        setupWidgets();
        loadTeamInfoForCurrentTeamId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Team and tournament come from the "team" and "tournament" arguments; setTeamData can
        // replace them, and the change takes effect on the next load.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        team = getTeamFromArgument();
        tournament = getTournamentFromArgument();
    }

    /**
     * Only stores the values and starts no load; the next call to loadTeamInfoForCurrentTeamId
     * uses them.
     */
    public void setTeamData(Tournament tournament, Team team) {
        log.debug("displaying tournament = %s", tournament);
        log.debug("displaying team = %s", team);
        this.team = team;
        this.tournament = tournament;
    }

    @Override
    public boolean onBackPressed() {
        boolean isConsumed;
        // On the first page, or with nothing recorded, Back goes to the base class. Otherwise the
        // pager returns to the recorded page. Example: from the overview at index 0, "more news"
        // pushes 0 and moves to news; Back then pops 0.
        if (pagerIndexBackStack.isEmpty() || viewPager.getCurrentItem() == 0) {
            isConsumed = super.onBackPressed();
        } else {
            viewPager.setCurrentItem(pagerIndexBackStack.pop());
            isConsumed = true;
        }
        return isConsumed;
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Forwards the resume only to the page currently shown, and only after pages exist.
        TeamFragment currentFragment = getCurrentFragmentOrNull();
        if (currentFragment != null) {
            currentFragment.onFragmentResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teamview, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        log.debug("onResume");
        isActive = true;
        // Registration lets the two onEventMainThread methods receive topic events; onPause undoes
        // it, so events are handled only while resumed.
        getEventBus().register(this);
        doStatisticsRequest("team", team.getId());
    }

    @Override
    public void onPause() {
        // Unregistering and clearing isActive make reload and topic events no-ops while paused.
        getEventBus().unregister(this);
        super.onPause();
        isActive = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resetChildFragmentManager();

    }

    @Override
    public void reload() {
        // Clearing isDownloading lets a new thread start even if an earlier one is still running;
        // each thread then posts its own result to its own handler.
        if (isActive()) {
            isDownloading = false;
            loadTeamInfoForCurrentTeamId();
        }
    }

    public void onEventMainThread(HasTopicEvent hasTopicEvent) {
        // Builds a TopicsHandler and works on a clone of the received topics, so originalTopics
        // keeps the state to compare against.
        handler = new TopicsHandler(getActivity(), getSportProperties(), "2", "YOUR_GCM_SENDER_ID");
        originalTopics = hasTopicEvent.getTopicList();
        currentTopics = TopicsManager.cloneTopics(originalTopics);
        handler.postTopicTeamSelectedEvent(team, currentTopics);
    }

    public void onEventMainThread(TopicTeamChangedEvent event) {
        // New topics are registered only after a HasTopicEvent has set up the handler, and only
        // when the edited clone differs from the original by equals.
        if ((handler != null) && configurationHasChanged()) {
            handler.registerNewConfiguration(currentTopics);
        }
    }

    private boolean configurationHasChanged() {
        return !originalTopics.equals(currentTopics);
    }

    private Team getTeamFromArgument() {
        return (Team) getArguments().getSerializable("team");
    }

    private int getTournamentIdFromArgument() {
        return getArguments().getInt("tournamentId");
    }

    private Tournament getTournamentFromArgument() {
        return (Tournament) getArguments().getSerializable("tournament");
    }

    private Team getTeam() {
        return team;
    }

    private Tournament getTournament() {
        return tournament;
    }

    private boolean isActive() {
        return isActive;
    }

    private void setupWidgets() {
        // The pager lives in the fragment_teamview layout inflated by onCreateView, so this must
        // run after the view exists.
        viewPager = (ViewPager) getView().findViewById(R.id.teamPager);
    }


    private void hideProgress() {
        hideTabBarProgress();
    }

    private void showPager() {
        viewPager.setVisibility(View.VISIBLE);
    }

    private void hidePager() {
        // Null-checked because a load can start before setupWidgets has run.
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    private void showPushConfig() {
        // Posts the event that opens the notification configuration screen for this team, then
        // starts a separate TopicsHandler fetch of topic data.
        getEventBus().post(new TeamTopicNotificationConfigurationFragment.ShowTeamTopicConfigurationEvent(team));
        new TopicsHandler(getActivity(), getSportProperties(), "2", "YOUR_GCM_SENDER_ID").fetchTopicData();
    }

    private void downloadFailed() {
        // The pager stays hidden after a failure, because the load hid it and only setupViewPager
        // shows it again.
        Toast.makeText(getActivity(), R.string.team_download_failed, Toast.LENGTH_LONG).show();
        hideProgress();
    }

    private void dataLoaded(TeamInfo input) {
        setupViewPager(input);
        hideProgress();
    }

    private boolean isIsaTournament() {
        // Picks between the ISA statistics pages and the goal, assist and disciplinary pages, both
        // in the loading thread and in pager setup.
        return tournament.isSecondResolution();
    }

    private void setupViewPager(TeamInfo input) {
        log.debug("initializing pager");
        // Stored before createTeamFragments, which reads teamInfo to decide which pages to create.
        this.teamInfo = input;
        createTeamFragments();
        List<TeamFragment> newTeamViews = setupFragmentViews();
        if (hasViewConfigurationChanged(newTeamViews)) {
            // Read before teamViews is replaced, so the pager can return to the page of the same
            // class in the new list.
            TeamFragment currentFragment = getCurrentFragmentOrNull();
            this.teamViews = newTeamViews;

            // A new adapter is built only when the page classes changed; otherwise the existing
            // pages are reused and only refreshed.
            teamPagerAdapter = new TeamInfoPagerAdapter(getChildFragmentManager(), teamViews);
            viewPager.setAdapter(teamPagerAdapter);
            // With a limit of size minus one, every page stays alive and keeps the data pushed
            // into it. ViewPager raises any value below 1 to 1, so a single page still works.
            viewPager.setOffscreenPageLimit(teamViews.size() - 1);
            if (!isIsaTournament()) {
                // When the ranking pages are rebuilt, they receive the outer fragment and data
                // here, even if a statistics kind is missing and its page is not in the pager.
                goalStatFragment.setOuterFragment(this);
                assistStatFragment.setOuterFragment(this);
                disciplinaryStatFragment.setOuterFragment(this);
                goalStatFragment.reloadData(input, false);
                assistStatFragment.reloadData(input, false);
                disciplinaryStatFragment.reloadData(input, false);
            }

            if (currentFragment != null) {
                // getFragmentIndex matches by class and falls back to 0, so when the previous
                // page's class is gone the pager opens on the overview.
                viewPager.setCurrentItem(getFragmentIndex(currentFragment));
            }
        }
        // Runs on every load, even when the pages did not change, so each page receives the new
        // TeamInfo.
        loadTeamInfoFragments(input);
        if (isIsaTournament()) {
            // ISA pages get their data only here, since their loadTeamInfoData does nothing.
            updateIsaStatistics(input.isaStatistics);
        }
        showPager();
    }

    @Override
    public void displayPlayerInfo(int id, String name, String teamName) {
        // Forwards to the base five-argument overload, filling the extra positions with 0 and an
        // empty string.
        displayPlayerInfo(id, 0, name, teamName, "");
    }

    @Override
    public void displayPlayerInfo(int id, String name, Team team) {
        // With no main activity attached, the tap is ignored.
        if (getMainActivity() != null) {
            getMainActivity().displayIsaPlayerInfo(id, name, team);
        }
    }

    public void showArticle(ArticleInfo articleInfo) {
        // Requires newsFragment, which is null when the loaded data had no news section.
        newsFragment.showArticle(articleInfo);
    }

    private void showArticleList() {
        // Records the page we leave so onBackPressed can return to it; clearing first keeps only
        // that one entry.
        pagerIndexBackStack.clear();
        pagerIndexBackStack.push(viewPager.getCurrentItem());
        viewPager.setCurrentItem(getFragmentIndex(newsFragment));
    }

    private void showTableView() {
        pagerIndexBackStack.clear();
        pagerIndexBackStack.push(viewPager.getCurrentItem());
        viewPager.setCurrentItem(getFragmentIndex(tableFragment));
    }

    private void showMatchInScheduleViewWithoutAnimation(Game game) {
        // Opens the match in the schedule page without switching the pager to it; requires
        // scheduleFragment, which exists only when a schedule was loaded.
        Match match = Match.createMatchFromGame(game);
        scheduleFragment.displayMatchInfo(match);
    }

    private boolean hasViewConfigurationChanged(List<TeamFragment> newTeamViews) {
        // Compares the lists position by position by class, not by instance. Example: [Overview,
        // Table, News] against [Overview, Schedule, News] differs at index 1. New instances of the
        // same classes count as unchanged.
        boolean hasChanged = true;
        if (teamViews.size() == newTeamViews.size()) {
            hasChanged = false;
            int newSize = newTeamViews.size();
            for (int i = 0; (i < newSize) && !hasChanged; ++i) {
                hasChanged = (newTeamViews.get(i).getClass() != teamViews.get(i).getClass());
            }
        }
        return hasChanged;
    }

    private TeamFragment getCurrentFragmentOrNull() {
        // Assumes the pager's current item is a valid index into teamViews.
        return (teamViews.size() == 0) ? null : teamViews.get(viewPager.getCurrentItem());
    }

    private int getFragmentIndex(TeamFragment fragment) {
        // Returns the first page whose class matches, or 0 if none does. All ISA pages share one
        // class, so any of them resolves to the first ISA page.
        int result = 0;
        for (int i = 0, len = teamViews.size(); i < len; ++i) {
            if (teamViews.get(i).getClass() == fragment.getClass()) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void createTeamFragments() {
        // Page fragments are reused across loads when their data is still present and set to null
        // when it is missing, which removes them from setupFragmentViews.
        if (overviewFragment == null) {
            overviewFragment = new TeamMasterFragment.TeamOverviewFragment();
        }
        getOrInitializeBundle(overviewFragment).putString(TITLE, getString(R.string.team_overview));
        getOrInitializeBundle(overviewFragment).putSerializable("tournament", tournament);
        // The table page needs at least one table; a null or empty tableData drops it.
        if ((teamInfo.tableData != null) && !teamInfo.tableData.isEmpty()) {
            if (tableFragment == null) {
                tableFragment = new TeamTableFragment();
            }

            Bundle bundle = getOrInitializeBundle(tableFragment);
            bundle.putString(TITLE, getString(R.string.result_table));
            bundle.putSerializable("tournament", tournament);
            bundle.putString("tournamentName", tournament.getName());
            bundle.putInt("teamId", team.getId());

        } else {
            tableFragment = null;
        }

        // A null schedule means the download failed or returned nothing, so no schedule page is
        // made.
        if (teamInfo.schedule == null) {
            scheduleFragment = null;
        } else {
            if (scheduleFragment == null) {
                scheduleFragment = new TeamScheduleFragment();
            }

            Bundle bundle = getOrInitializeBundle(scheduleFragment);
            bundle.putString(TITLE, getString(R.string.result_schedule));
            bundle.putSerializable("tournament", tournament);
        }

        if (teamInfo.rosterTeam == null) {
            rosterFragment = null;
        } else {
            if (rosterFragment == null) {
                rosterFragment = new TeamRosterFragment();
            }

            Bundle bundle = getOrInitializeBundle(rosterFragment);
            bundle.putString(TITLE, getString(R.string.team_header));

        }

        // An empty or null section name means no news page, even though the loading thread still
        // fetches articles for an empty, non-null name.
        if (StringUtils.isEmpty(teamInfo.newsSection)) {
            newsFragment = null;
        } else {
            if (newsFragment == null) {
                newsFragment = new TeamNewsFragment();
            }
            Bundle bundle = getOrInitializeBundle(newsFragment);
            bundle.putString(TITLE, getString(R.string.team_news));
        }
    }

    private Bundle getOrInitializeBundle(SportBaseFragment fragment) {
        // New fragments have no arguments, so a Bundle is attached before values are put in it;
        // fragments that already have one keep it and gain keys.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        return fragment.getArguments();
    }

    private List<TeamFragment> setupFragmentViews() {
        // Page order is fixed: overview, table, schedule, roster, news, then statistics;
        // getFragmentIndex and the back stack depend on these positions.
        List<TeamFragment> views = new ArrayList<TeamFragment>();
        if (overviewFragment != null) {
            Bundle arguments = overviewFragment.getArguments();
            // The team is placed in each page's arguments because the overview, schedule and
            // roster pages read "team" from there.
            arguments.putSerializable("team", team);
            addFragmentIfNotNull(views, overviewFragment);
        }

        addFragmentIfNotNull(views, tableFragment);

        if (scheduleFragment != null) {
            Bundle arguments = scheduleFragment.getArguments();
            arguments.putSerializable("team", team);
            addFragmentIfNotNull(views, scheduleFragment);
        }

        if (rosterFragment != null) {
            Bundle arguments = rosterFragment.getArguments();
            arguments.putSerializable("team", team);
            addFragmentIfNotNull(views, rosterFragment);
        }

        addFragmentIfNotNull(views, newsFragment);

        if (isIsaTournament()) {
            for (int j = 0, len = isaStatItems.length; j < len; ++j) {
                // The size check skips items whose list is missing; the loading thread adds one
                // entry per item, so normally every item has one.
                if ((teamInfo.isaStatistics.size() > j)) {
                    TournamentIsaRankingStat stat = teamInfo.isaStatistics.get(j);
                    if (stat.hasStatistics()) {
                        // The cast holds because isaStatItems was built with
                        // TeamIsaStatisticsFragment.class.
                        TeamIsaStatisticsFragment fragment = (TeamIsaStatisticsFragment) isaStatItems[j].fragment;
                        fragment.setTitle(getString(isaStatItems[j].titleResourceId));
                        views.add(fragment);
                        isaStatItems[j].fragment.getArguments().putSerializable("tournament", tournament);
                    }
                }
            }
        } else {
            // Each ranking page is added only when statistics loaded and contain that kind of
            // data.
            if ((teamInfo.statistics != null) && teamInfo.statistics.hasGoalScorerStat()) {
                goalStatFragment.setTitle(getString(R.string.result_goal_stat));
                views.add(goalStatFragment);
            }

            if ((teamInfo.statistics != null) && teamInfo.statistics.hasAssistStat()) {
                assistStatFragment.setTitle(getString(R.string.result_assist_stat));
                views.add(assistStatFragment);
            }

            if ((teamInfo.statistics != null) && teamInfo.statistics.hasDisciplinaryStat()) {
                disciplinaryStatFragment.setTitle(getString(R.string.result_discipline_stat));
                views.add(disciplinaryStatFragment);
            }
        }
        return views;
    }

    private void addFragmentIfNotNull(List<TeamFragment> views, TeamFragment fragment) {
        if (fragment != null) {
            views.add(fragment);
        }
    }

    private void loadTeamInfoFragments(TeamInfo input) {
        // Every page gets the same TeamInfo and a reference to this fragment, in pager order.
        for (TeamFragment teamFragment : teamViews) {
            teamFragment.loadTeamInfoData(this, input);
        }
    }

    private void updateIsaStatistics(List<TournamentIsaRankingStat> inputStatistics) {
        // Reloads only statistics that have data, using the same positions setupFragmentViews used
        // when adding the pages.
        for (int j = 0, len = isaStatItems.length; j < len; ++j) {
            if ((inputStatistics.size() > j)) {
                TournamentIsaRankingStat stat = inputStatistics.get(j);
                if (stat.hasStatistics()) {
                    isaStatItems[j].fragment.reloadData(stat, this, false);
                }
            }
        }
    }

    public void loadTeamInfoFromBackend() {
        loadTeamInfoForCurrentTeamId();
    }

    private boolean isTournamentCup() {
        // Returns false, so the table URL is always built and the table is always requested.
        return false;
    }

    private void loadTeamInfoForCurrentTeamId() {
        // Without an activity there is no context for the cache, so the call is dropped.
        if (getActivity() == null) {
            log.info(new Exception(), "activity is null. Cannot initiate load here");
            return;
        }

        if (isDownloading) {
            log.info("Currently downloading, ignoring this call");
            return;
        }
        // Set on the main thread before the worker starts; DownloadHandler clears it on the main
        // thread, so no other thread touches it.
        isDownloading = true;
        hidePager();
        showTabBarProgress();
        // The schedule and roster URLs come from format strings filled with the tournament id and
        // team id.
        final String tableUrl = isTournamentCup() ? "" : PropertiesHelper.getTournamentTableUrl(tournament.getId());
        final String tournamentScheduleUrl = String.format(PropertiesHelper.getTournamentScheduleUrl(), tournament.getId());
        final String rosterTeamUrl = String.format(PropertiesHelper.getRosterTeamUrl(), team.getId());
        final String teamStatUrl = PropertiesHelper.getTeamRankingStatUrl(team.getId());
        // A format string with three slots, filled per ISA item with tournament id, team id and
        // the item's path suffix.
        final String teamRankingBaseUrl = PropertiesHelper.getIsaTeamRankingStatUrl();
        log.debug("Loading table info from url = %s", tableUrl);
        log.debug("Loading schedule info from url = %s", tournamentScheduleUrl);
        log.debug("Loading roster info from url = %s", rosterTeamUrl);
        log.debug("Loading statistics info from url = %s", teamStatUrl);
        log.debug("Loading isa statistics info from url = %s", teamRankingBaseUrl);
        // The context and cache are taken here on the main thread because the worker cannot rely
        // on getActivity.
        final Context context = getActivity().getBaseContext();
        final Cache cache = Cache.getCacheForDir(context.getCacheDir());

        // Created on the calling thread, so handleMessage runs there. The weak reference lets the
        // fragment be collected while the download runs.
        final Handler handler = new DownloadHandler(this);

        new Thread() {
            @Override
            public void run() {
                // Only a table failure aborts the load. The schedule, roster, statistics and news
                // steps log their failures and leave their fields null, which drops those pages.
                TeamInfo data = new TeamInfo();
                data.tournamentList = Arrays.asList(tournament);
                // A null JSON string leaves tableData null and drops the table page. An exception
                // sends message 0, which shows the failure toast, and ends the thread before any
                // other fetch.
                if (StringUtils.isNotEmpty(tableUrl)) {
                    try {
                        String jsonString = JSONFetcher.getJSONString(tableUrl, cache);
                        if (jsonString != null) {
                            JSONObject object = new JSONObject(jsonString);
                            data.tableData = TournamentTable.createTableListFromJson(object);
                        }
                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", tableUrl);
                        handler.sendMessage(handler.obtainMessage(0, null));
                        return;
                    }
                }

                if (StringUtils.isNotEmpty(tournamentScheduleUrl)) {
                    try {
                        log.debug("Loading tournament schedule from url %s", tournamentScheduleUrl);
                        String jsonString = JSONFetcher.getJSONString(tournamentScheduleUrl, cache);
                        if (jsonString != null) {
                            JSONObject object = new JSONObject(jsonString);
                            data.schedule = Schedule.createScheduleListFromJson(object);
                        }
                    } catch (Exception e) {
                        log.warn(e, "Failed to download json data from url = %s", tournamentScheduleUrl);
                    }
                }

                if (StringUtils.isNotEmpty(rosterTeamUrl)) {
                    try {
                        log.debug("Loading roster team info from url %s", rosterTeamUrl);
                        String jsonString = JSONFetcher.getJSONString(rosterTeamUrl, cache);
                        if (jsonString != null) {
                            // The inner catch covers roster parsing that rejects the data; the
                            // outer catch covers download and JSON errors. Both leave rosterTeam
                            // null.
                            try {
                                JSONObject object = new JSONObject(jsonString);
                                data.rosterTeam = RosterTeam.createRosterFromJson(object);
                            } catch (IllegalArgumentException e) {
                                log.error(e, "Failed to parse team roster from url = %s", rosterTeamUrl);
                            }
                        }
                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", rosterTeamUrl);
                    }
                }


                if (isIsaTournament()) {
                    data.isaStatistics = new ArrayList<TournamentIsaRankingStat>();
                    for (IsaStatisticsItem isaStatItem : isaStatItems) {
                        // Records the list size before the fetch, so the placeholder check below
                        // knows whether this item added an entry.
                        final int position = data.isaStatistics.size();
                        // Example: suffix "x" with tournament 5 and team 12 fills the base URL's
                        // slots in the order 5, 12, "x".
                        final String statsUrl = String.format(teamRankingBaseUrl, tournament.getId(), team.getId(), isaStatItem.pathSuffix);
                        try {
                            log.debug("Loading ISA statistics from url %s", statsUrl);
                            String jsonString = JSONFetcher.getJSONString(statsUrl, cache);
                            if (jsonString != null) {
                                JSONObject object = new JSONObject(jsonString);
                                try {
                                    data.isaStatistics.add(TournamentIsaRankingStat.createRankingStatFromJson(object, isaStatItem.isPercentage));
                                } catch (IllegalArgumentException e) {
                                    log.error(e, "Failed to read statistics for tournament %d ", team.getId());
                                }
                            }
                        } catch (Exception e) {
                            log.error(e, "Failed to download json data from url = %s", statsUrl);
                        }
                        // A list that could not be read stays as an empty one, so the later lists
                        // keep their positions.
                        if (data.isaStatistics.size() == position) {
                            data.isaStatistics.add(TournamentIsaRankingStat.createRankingStatFromJson(new JSONObject(), isaStatItem.isPercentage));
                        }
                    }
                } else {
                    try {
                        log.debug("Loading tournament statistics from url %s", teamStatUrl);
                        String jsonString = JSONFetcher.getJSONString(teamStatUrl, cache);
                        // A null response or a rejected parse leaves statistics null, so no
                        // ranking page is added.
                        if (jsonString != null) {
                            JSONObject object = new JSONObject(jsonString);
                            try {
                                data.statistics = TournamentRankingStat.createRankingStatFromJson(object);
                            } catch (IllegalArgumentException e) {
                                log.error(e, "Failed to read statistics for tournament %d ", tournament.getId());
                            }
                        }
                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", teamStatUrl);
                    }
                }

                // The section is derived from the configured news map for this team and
                // tournament; null skips the news fetch.
                data.newsSection = getSection();
                if (data.newsSection != null) {
                    String newsUrl = PropertiesHelper.getSectionUrl(data.newsSection);
                    try {
                        log.debug("Loading first news for url = %s", newsUrl);
                        JSONObject object = JSONFetcher.getObject(newsUrl, cache, true);
                        if (object != null) {
                            ArticleSectionList articleList = ArticleSectionList.createArticleListFromJson(object);
                            // Section filtering and article choice are done by the helper methods
                            // of this anonymous thread, below.
                            List<ArticleSection> sectionList = getNewsSections(articleList.getAllArticleSections());
                            if (!sectionList.isEmpty()) {
                                data.articleList = getTextArticlesFromSectionList(sectionList);
                            }
                        }

                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", newsUrl);
                    }
                }
                // Sent whenever the table step did not fail, even if every other fetch failed;
                // what 1 marks success for DownloadHandler.
                handler.sendMessage(handler.obtainMessage(1, data));
            }

            private List<ArticleSection> getNewsSections(List<ArticleSection> articleList) {
                // A single section is returned unchanged, even without text articles. With more
                // sections, only those holding at least one TEXT article are kept. Example: three
                // sections where only the second has text gives [second].
                List<ArticleSection> result = articleList;
                if (articleList.size() > 1) {
                    result = new ArrayList<ArticleSection>();
                    for (ArticleSection articleSection : articleList) {
                        if (sectionHasTextArticles(articleSection)) {
                            result.add(articleSection);
                        }
                    }
                }

                return result;
            }

            private boolean sectionHasTextArticles(ArticleSection articleSection) {
                boolean result = false;
                // True as soon as one article of type TEXT is found.
                for (ArticleInfo articleInfo : articleSection.getAllArticles()) {
                    if (articleInfo.getType() == ArticleEnum.TEXT) {
                        result = true;
                        break;
                    }
                }
                return result;
            }

            private List<ArticleInfo> getTextArticlesFromSectionList(List<ArticleSection> sectionList) {
                List<ArticleInfo> result;
                // Returns the articles of the first section with a TEXT article, or an empty list
                // when none has one.
                for (ArticleSection articleSection : sectionList) {
                    if (sectionHasTextArticles(articleSection)) {
                        result = articleSection.getArticles();
                        return result;
                    }
                }
                return Collections.emptyList();
            }
        }.start();
    }

    private String getSection() {
        // Looks up the news section name for this team and tournament in the map from
        // PropertiesHelper; may be null.
        return NewsUtils.getSectionFromTeamAndTournament(PropertiesHelper.getNewsSectionMap(), team, tournament);
    }

    private static List<Round> filterTeamRounds(Team team, List<Round> allRounds) {
        // Keeps every round, even one with no game for the team, and rebuilds each with only the
        // team's games. Example: round 5 with seven games, one involving the team, becomes round 5
        // with one game.
        List<Round> result = new ArrayList<Round>(allRounds.size());
        for (Round round : allRounds) {
            List<Game> gameList = new ArrayList<Game>();
            for (Game game : round.getGames()) {
                if (teamIsHomeOrAwayTeam(team, game)) {
                    gameList.add(game);
                }
            }
            result.add(Round.createRound(round.getRound(), gameList));
        }
        return result;
    }

    private static boolean teamIsHomeOrAwayTeam(Team team, Game game) {
        // Matches on team id only.
        return (game.getHomeTeam().getId() == team.getId()) || (game.getAwayTeam().getId() == team.getId());
    }

    /**
     * Contract for every pager page: a tab title, data delivery on each load, arguments and resume
     * forwarding. TeamInfoPagerAdapter casts each page to Fragment, so implementations must also
     * be Fragments.
     */
    private interface TeamFragment {
        String getTitleString();

        void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo input);

        void setArguments(Bundle arguments);

        void onFragmentResume();
    }

    public static class TeamOverviewFragment extends SportBaseFragment implements TeamFragment {

        /**
         * The first article shown in the news preview; showOverviewArticle opens it.
         */
        private ArticleInfo articleInfo;
        private View articleView;
        private TextView titleTextView;
        private TextView descriptionTextView;
        private ImageView imageView;
        /**
         * The outer master fragment, set by loadTeamInfoData; the follow button and the click
         * handlers depend on it being set.
         */
        private TeamMasterFragment fragment;
        private View imageHolder;
        private LayoutInflater inflater;
        private View imageLoaderHolder;
        private ViewGroup matchesItemPlaceholder;
        private ViewGroup tablePositionPlaceHolder;
        private Button followToggleButton;
        private FollowedTeamsProperties followedManager;
        private Button pushTopicConfigButton;
        private ViewGroup newsContainer;


        @Override
        public String getTitleString() {
            return getArguments().getString(TITLE);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created in onCreate, so it is ready before any data delivery or resume refreshes the
            // follow button.
            followedManager = new FollowedTeamsProperties(getActivity(), getSportProperties());
        }

        @Override
        public void loadTeamInfoData(TeamMasterFragment eventFragment, TeamInfo input) {
            // The master must be stored first, because the later steps read its team and
            // tournament.
            this.fragment = eventFragment;
            addNewsArticle(input.articleList);
            addMatches(input.schedule);
            addTables(input.tableData);
            updateFollowedButtonState();
        }

        @Override
        public void onFragmentResume() {
            super.onFragmentResume();
            // Re-reads the followed team ids on every resume.
            updateFollowedButtonState();
        }


        private void addNewsArticle(List<ArticleInfo> articleList) {
            // Only the first article of the list is previewed; an empty or null list hides the
            // news block.
            if ((articleList != null) && !articleList.isEmpty()) {
                newsContainer.setVisibility(View.VISIBLE);
                articleView.setPadding(0, 0, 0, 0);
                articleInfo = articleList.get(0);
                ArticleImage image = articleInfo.getImage();
                if (image != null) {
                    imageHolder.setVisibility(View.VISIBLE);
                    // The image holders are made visible only when the article has an image.
                    imageLoaderHolder.setVisibility(View.VISIBLE);
                    loadImage(imageView, image);
                }
                titleTextView.setText(NewsListAdapter.cleanText(articleInfo.getTitle()));
                titleTextView.setVisibility(View.VISIBLE);

                if (articleInfo.hasDescription()) {
                    descriptionTextView.setText(NewsListAdapter.createDescriptionSpannable(getActivity(), articleInfo));
                    descriptionTextView.setVisibility(View.VISIBLE);
                }

                articleView.invalidate();
            } else if (newsContainer != null) {
                newsContainer.setVisibility(View.GONE);
            }
        }

        private void addTables(List<TournamentTable> input) {
            // Cleared first, so repeated loads do not stack rows.
            tablePositionPlaceHolder.removeAllViews();

            List<TournamentTable> tournamentTableList = ResultTableFragment.sortTablesMostInterestingFirst(input);

            // Tables are shown in the order given by
            // ResultTableFragment.sortTablesMostInterestingFirst; tables that do not contain the
            // team give no row.
            for (TournamentTable tournamentTable : tournamentTableList) {
                View view = createTeamTablePositionView(tournamentTable);
                if (view != null) {
                    tablePositionPlaceHolder.addView(view);
                }
            }
        }

        private void updateFollowedButtonState() {
            // Followed teams get the pink "follows" style; others get the red "follow" style.
            if (isTeamFollowed(fragment.getTeam())) {
                followToggleButton.setText(R.string.team_overview_follows_text);
                followToggleButton.setTextColor(getResources().getColor(R.color.darkestPinkFont));
                followToggleButton.setBackgroundResource(R.drawable.button_pink);
            } else {
                followToggleButton.setText(R.string.team_overview_follow_text);
                followToggleButton.setTextColor(getResources().getColor(R.color.white));
                followToggleButton.setBackgroundResource(R.drawable.button_red);
            }
        }

        private boolean isTeamFollowed(Team team) {
            // Compares the id built by FollowedTeam.getFollowedId with the stored followed ids.
            String teamId = FollowedTeam.getFollowedId(team, getSportProperties());
            return followedManager.getTeamIds().contains(teamId);
        }


        private void loadImage(ImageView imageView, ArticleImage image) {
            // Without an image downloader, no image is loaded.
            if (getImageDownLoader() != null) {
                getImageDownLoader().downloadImage(ImageDownloader.createUri(image.getImageUrl()), imageView, image.getWidth(), image.getHeight());
            }
        }

        private void addMatches(Schedule schedule) {
            if (schedule != null) {
                matchesItemPlaceholder.removeAllViews();
                Team team = (Team) getArguments().getSerializable("team");
                // Filters to the team's rounds, flattens them to games, sorts by date and keeps
                // the last ended game and the next game. The first row keeps its divider; the
                // second row's divider is hidden.
                List<Round> filteredRounds = filterTeamRounds(team, schedule.getRounds());
                List<Game> allGames = roundsToGames(filteredRounds);
                List<Game> games = getLastPlayedAndNextScheduledGame(sortGamesOnMatchDate(allGames));
                if (games.size() >= 1) {
                    matchesItemPlaceholder.addView(createAndPopulateMatchView(games.get(0)));
                } else {
                    log.debug(new Exception(), "filter games len = %d, games len = %d, rounds len = %d", games.size(), allGames.size(), schedule.getRounds().size());
                }

                if (games.size() >= 2) {
                    View view = createAndPopulateMatchView(games.get(1));
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                    matchesItemPlaceholder.addView(view);
                }
            }
        }

        private List<Game> sortGamesOnMatchDate(List<Game> teamGames) {

            // Sorts the given list in place and returns the same list; each game needs a non-null
            // match date.
            Collections.sort(teamGames, new Comparator<Game>() {
                @Override
                public int compare(Game game, Game game2) {
                    return game.getMatchDate().compareTo(game2.getMatchDate());
                }

            });
            return teamGames;
        }

        private View createAndPopulateMatchView(final Game game) {
            View view = inflater.inflate(R.layout.list_item_team_overview_match, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMatchInSchedule(game);
                }
            });
            TextView homeTeamTextView = (TextView) view.findViewById(R.id.homeTeamName);
            ImageView homeTeamImageView = (ImageView) view.findViewById(R.id.homeTeamLogo);
            TextView awayTeamTextView = (TextView) view.findViewById(R.id.awayTeamName);
            ImageView awayTeamImageView = (ImageView) view.findViewById(R.id.awayTeamLogo);
            TextView matchStatusTextView = (TextView) view.findViewById(R.id.matchStatus);
            TextView matchDateTextView = (TextView) view.findViewById(R.id.matchDate);

            loadTeamLogo(homeTeamImageView, game.getHomeTeam());
            loadTeamLogo(awayTeamImageView, game.getAwayTeam());
            homeTeamTextView.setText(game.getHomeTeam().getName());
            awayTeamTextView.setText(game.getAwayTeam().getName());
            // Both names start in regular weight, and only the higher score turns bold, so a tie
            // or a 0-0 unplayed game shows neither bold.
            awayTeamTextView.setTypeface(Typeface.DEFAULT);
            homeTeamTextView.setTypeface(Typeface.DEFAULT);
            if (game.getHomeTeam().getScore() > game.getAwayTeam().getScore()) {
                homeTeamTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (game.getAwayTeam().getScore() > game.getHomeTeam().getScore()) {
                awayTeamTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Games not yet started show both names in the inactive color and the start time
            // instead of a score.
            if (game.getStatus() == MatchStatus.NOT_STARTED) {
                int color = view.getResources().getColor(R.color.match_inactive_team_color);
                homeTeamTextView.setTextColor(color);
                awayTeamTextView.setTextColor(color);
            }
            ViewUtils.setBackgroundResource(matchStatusTextView, MatchStatusUtils.getCenteredBackgroundId(game.getStatus()));
            matchDateTextView.setText(DateUtils.getDayMonYear(game.getMatchDate()));
            if (game.getStatus() == MatchStatus.NOT_STARTED) {
                matchStatusTextView.setText(game.getMatchTime());
            } else {
                matchStatusTextView.setText(game.getHomeTeam().getScore() + " - " + game.getAwayTeam().getScore());
            }
            return view;

        }

        private void showMatchInSchedule(Game game) {
            fragment.showMatchInScheduleViewWithoutAnimation(game);
        }

        private List<Game> getLastPlayedAndNextScheduledGame(List<Game> inputGames) {

            Game prevPlayedGame = null;
            Game nextScheduledGame = null;
            // Walks from the latest game back to the first ended one; each game passed on the way
            // replaces nextScheduledGame. Example: [A ended, B ended, C, D] yields [B, C]. With no
            // ended game, the earliest game is next; with all ended, only the last is returned.
            for (int gameIndex = inputGames.size() - 1; gameIndex >= 0; --gameIndex) {
                Game game = inputGames.get(gameIndex);
                if (game.getStatus() != MatchStatus.ENDED) {
                    nextScheduledGame = game;
                } else {
                    prevPlayedGame = game;
                    break;
                }
            }
            List<Game> result = new ArrayList<Game>();
            if ((prevPlayedGame != null) && (prevPlayedGame.getStatus() == MatchStatus.ENDED)) {
                result.add(prevPlayedGame);
            }

            if (nextScheduledGame != null) {
                result.add(nextScheduledGame);
            }

            return result;
        }

        private List<Game> roundsToGames(List<Round> input) {
            // Concatenates the games of all rounds in round order.
            List<Game> result = new ArrayList<Game>();
            for (Round round : input) {
                result.addAll(round.getGames());
            }
            return result;
        }


        private void loadTeamLogo(ImageView imageView, Team team) {
            String logoUrl;
            // The team's own logo URL wins. Otherwise, in SHL, an own-host URL built from the
            // numeric id is used; elsewhere, the big logo URL for the external id.
            if (StringUtils.isEmpty(team.getLogoImageUrl())) {
                if (isShl()) {
                    logoUrl = PropertiesHelper.getTeamLogoOwnHostUrlForExternalId(Integer.toString(team.getId()));
                } else {
                    logoUrl = PropertiesHelper.getTeamLogoBigUrlForExternalId(team.getExternalId());

                }
            } else {
                logoUrl = team.getLogoImageUrl();
            }
            getImageDownLoader().downloadImage(ImageDownloader.createUri(logoUrl), imageView);
        }

        private boolean isShl() {
            // Reads the tournament that createTeamFragments put in this fragment's arguments and
            // compares its name exactly with "SHL".
            Tournament tournament = (Tournament) getArguments().getSerializable("tournament");
            return "SHL".equals(tournament.getName());
        }

        private View createTeamTablePositionView(TournamentTable table) {
            View view = null;
            // A position of -1 means the team is not in this table, so no row is made. Otherwise
            // the zero-based index is shown plus one: index 0 becomes "1".
            int tablePosition = ResultTableFragment.getTeamTablePosition(fragment.getTeam(), table.getTableData());
            if (tablePosition != -1) {
                view = inflater.inflate(R.layout.list_team_table_position_item, null);
                TextView nameView = (TextView) view.findViewById(R.id.tournamentNameTextView);
                TextView positionView = (TextView) view.findViewById(R.id.tablePositionTextView);

                // An unnamed table is labelled with the master's tournament name.
                if (StringUtils.isEmpty(table.getName())) {
                    nameView.setText(fragment.getTournament().getName());
                } else {
                    nameView.setText(table.getName());
                }
                positionView.setText(Integer.toString(tablePosition + 1));
            }
            return view;
        }

        private void showOverviewArticle() {
            fragment.showArticle(articleInfo);
        }

        private void showArticleList() {
            fragment.showArticleList();
        }

        private void showTable() {
            fragment.showTableView();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Kept because later loads inflate match and table rows with it, after this method has
            // returned.
            this.inflater = inflater;
            View rootView = inflater.inflate(R.layout.fragment_team_overview, container, false);
            rootView.findViewById(R.id.showMoreNews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showArticleList();
                }
            });
            articleView = rootView.findViewById(R.id.articleView);
            newsContainer = (ViewGroup) rootView.findViewById(R.id.newsContainer);
            ViewGroup articleContainer = (ViewGroup) rootView.findViewById(R.id.articleContainer);
            setBackground(articleContainer, container.getResources().getDrawable(R.drawable.list_item_background_light));
            articleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOverviewArticle();
                }
            });

            titleTextView = (TextView) rootView.findViewById(R.id.title);
            TextViewHelper.setCustomFont(container.getContext(), titleTextView);
            descriptionTextView = (TextView) rootView.findViewById(R.id.description);
            imageHolder = rootView.findViewById(R.id.imageHolder);
            imageLoaderHolder = rootView.findViewById(R.id.imageLoaderHolder);
            imageView = (ImageView) rootView.findViewById(R.id.imageView);
            matchesItemPlaceholder = (ViewGroup) rootView.findViewById(R.id.matchesItemPlaceholder);
            tablePositionPlaceHolder = (ViewGroup) rootView.findViewById(R.id.tablePositionItemPlaceholder);
            tablePositionPlaceHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTable();
                }
            });

            followToggleButton = (Button) rootView.findViewById(R.id.followToggleButton);
            followToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollowedState();
                }
            });
            pushTopicConfigButton = (Button) rootView.findViewById(R.id.pushTopicConfigButton);
            // Without GCM support, the push configuration button is removed from the layout.
            if (supportsGcm()) {
                pushTopicConfigButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPushConfig();
                    }
                });
            } else {
                pushTopicConfigButton.setVisibility(View.GONE);
            }
            return rootView;
        }

        private void showPushConfig() {
            fragment.showPushConfig();
        }


        private void toggleFollowedState() {
            // addOrRemoveTeamId is given the followed-id form of the team; the button is then
            // redrawn from the stored state.
            String teamId = FollowedTeam.getFollowedId(fragment.getTeam(), getSportProperties());
            followedManager.addOrRemoveTeamId(teamId);
            updateFollowedButtonState();
        }


        private boolean supportsGcm() {
            boolean result = false;
            // GCMRegistrar.checkDevice throws UnsupportedOperationException when the device cannot
            // use GCM; other exceptions are not caught here.
            try {
                GCMRegistrar.checkDevice(getActivity());
                result = true;
            } catch (UnsupportedOperationException e) {
                // expected
            }
            return result;
        }

    }

    //Fragments inside the pager

    public static class TeamIsaStatisticsFragment extends IsaResultStatisticsFragment implements TeamFragment {
        /**
         * Set by setupFragmentViews from the matching statistics item's title resource.
         */
        private String title;

        @Override
        public String getTitleString() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The data arrives through updateIsaStatistics, which reloads the fragment held in
         * isaStatItems.
         */
        @Override
        public void loadTeamInfoData(TeamMasterFragment eventFragment, TeamInfo input) {
            //assume that stats are already set
        }

    }


    public static class TeamNewsFragment extends NewsSectionFragment implements TeamFragment {

        @Override
        public String getTitleString() {
            return getArguments().getString(TITLE);
        }

        /**
         * Loads the news list itself from the section URL; it does not use the articles already
         * downloaded into TeamInfo.
         */
        @Override
        public void loadTeamInfoData(TeamMasterFragment eventFragment, TeamInfo input) {
            String loadUrl = PropertiesHelper.getSectionUrl(input.newsSection);
            loadSectionListFromUrl(loadUrl);
        }

        public void showArticle(ArticleInfo articleInfo) {
            // Opens the article through the base class's showArticleItem.
            showArticleItem(articleInfo);
        }
    }

    public static class TeamRosterFragment extends PlayerLineupFragment implements TeamFragment {

        private RosterTeam rosterTeam;

        @Override
        public void loadTeamInfoData(TeamMasterFragment eventFragment, TeamInfo input) {
            // The roster is stored before reloading so the reload can build the lineup from it.
            rosterTeam = input.rosterTeam;
            reloadLineup();
        }

        @Override
        public void reloadLineup() {
            // Calls the base reloadLineup only after loadTeamInfoData has stored a roster.
            if (rosterTeam != null) {
                super.reloadLineup();
            }
        }

        @Override
        public String getTitleString() {
            return getArguments().getString(TITLE);
        }

        @Override
        protected View createLineup(Context context) {
            // Builds the lineup for the team in this fragment's arguments and routes player taps
            // to displayPlayerInfo.
            Team team = (Team) getArguments().getSerializable("team");
            return new LineupFactory(context, application, new LineupFactory.SelectedPlayerListener() {
                @Override
                public void displayPlayer(CommonPlayerInfo playerInfo, Team team) {
                    displayPlayerInfo(playerInfo, team);
                }
            }).createLineupView(team, rosterTeam);
        }
    }

    public static class TeamScheduleFragment extends ResultScheduleFragment implements TeamFragment {

        @Override
        public void loadTeamInfoData(TeamMasterFragment eventFragment, TeamInfo input) {
            // Keeps the full schedule's current round but only this team's games. It relies on
            // input.schedule being non-null, which holds because this page exists only when a
            // schedule loaded.
            List<Round> teamRounds = filterTeamRounds((Team) getArguments().getSerializable("team"), input.getSchedule().getRounds());
            reloadData(new ResultData(Schedule.createSchedule(input.getSchedule().getCurrentRound(), teamRounds), input.getTournamentList()));
        }

        @Override
        public String getTitleString() {
            return getArguments().getString(TITLE);
        }

        public void displayMatchInfo(Match match) {
            // Uses the tournament stored in this fragment's arguments by createTeamFragments.
            Tournament tournament = (Tournament) getArguments().getSerializable("tournament");
            displayMatchInfo(tournament, match);
        }
    }

    public static class TeamTableFragment extends ResultTableFragment implements TeamFragment {
        @Override
        public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo input) {
            // The whole TeamInfo is passed, since it implements ResultDownloadData.
            reloadData(input);
        }

        @Override
        public String getTitleString() {
            return getArguments().getString(TITLE);
        }
    }


    /**
     * The ranking pages ignore setArguments, so they keep no argument Bundle and keep their tab
     * title in this field instead of under TITLE.
     */
    public static class TeamRankingGoalFragment extends ResultRankingGoalFragment implements TeamFragment {
        private String title;

        @Override
        public String getTitleString() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void setArguments(Bundle args) {
            // do not want to be adding any tournaments.
        }

        @Override
        public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo input) {
            // The same call setupViewPager makes when it rebuilds the pages, so on such loads
            // these pages receive the data twice.
            reloadData(input, false);
        }

    }

    /**
     * Same arrangement as TeamRankingGoalFragment: title field, ignored arguments, data passed
     * straight to reloadData.
     */
    public static class TeamRankingAssistFragment extends ResultRankingAssistFragment implements TeamFragment {

        private String title;

        @Override
        public String getTitleString() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void setArguments(Bundle args) {
            // do not want to be adding any tournaments.
        }

        @Override
        public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo input) {
            reloadData(input, false);
        }
    }

    /**
     * Same arrangement as TeamRankingGoalFragment, for disciplinary statistics.
     */
    public static class TeamRankingDisciplinaryFragment extends ResultRankingDisciplinaryFragment implements TeamFragment {

        private String title;

        @Override
        public String getTitleString() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void setArguments(Bundle args) {
            // do not want to be adding any tournaments.
        }

        @Override
        public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo input) {
            reloadData(input, false);
        }
    }


    /**
     * Serves the existing page instances from the list instead of creating new ones; a new adapter
     * is built whenever the page classes change.
     */
    private static class TeamInfoPagerAdapter extends FragmentStatePagerAdapter {
        private List<TeamFragment> teamViews;

        public TeamInfoPagerAdapter(FragmentManager fm, List<TeamFragment> teamViews) {
            super(fm);
            this.teamViews = teamViews;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) teamViews.get(position);
        }

        @Override
        public int getCount() {
            return teamViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are shown in upper case.
            return StringUtils.toUpperCase(teamViews.get(position).getTitleString());
        }
    }

    /**
     * Holds the result of one load, filled on the worker thread and read on the main thread after
     * the Message handoff; a null field means that part is missing or failed to load.
     */
    private static class TeamInfo implements ResultDownloadData {
        private List<Tournament> tournamentList;
        private List<TournamentTable> tableData;
        private Schedule schedule;
        private TournamentRankingStat statistics;
        public RosterTeam rosterTeam;
        public String newsSection;
        protected List<ArticleInfo> articleList;
        /**
         * Set only for ISA tournaments, with one entry per statistics item in isaStatItems order.
         */
        public List<TournamentIsaRankingStat> isaStatistics;

        @Override
        public List<Tournament> getTournamentList() {
            return tournamentList;
        }

        @Override
        public List<TournamentTable> getTableData() {
            return tableData;
        }

        @Override
        public Schedule getSchedule() {
            return schedule;
        }

        @Override
        public TournamentRankingStat getStatistics() {
            return statistics;
        }
    }

    private static class DownloadHandler extends Handler {
        private WeakReference<TeamMasterFragment> fragmentRef;

        public DownloadHandler(TeamMasterFragment fragment) {
            this.fragmentRef = new WeakReference<TeamMasterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TeamMasterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                log.warn("Got null fragment %s reference for handler", TeamMasterFragment.class.getName());
            } else {
                // Cleared even when the result is dropped, so the next load can start. Results
                // that arrive while paused or without a view are discarded; onStart loads again.
                fragment.isDownloading = false;
                if (fragment.isResumed() && (fragment.getView() != null)) {
                    // 1 is the success code sent with TeamInfo; any other code, such as the 0 sent
                    // on table failure, shows the failure toast.
                    if (msg.what == 1) {
                        // Without an activity, a successful result is ignored.
                        if (fragment.getSherlockActivity() != null) {
                            fragment.dataLoaded((TeamInfo) msg.obj);
                        }
                    } else {
                        fragment.downloadFailed();
                    }
                }
            }
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        // Used by the overview page to set its article container background.
        view.setBackgroundDrawable(drawable);
    }

}
