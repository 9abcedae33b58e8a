package se.ixdazo.sportbladet.hockey;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.BasicWebViewFragment;
import se.ixdazo.sportbladet.BloggFragment;
import se.ixdazo.sportbladet.SportBaseActivity;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.TopicConfigurationFragment;
import se.ixdazo.sportbladet.TvListFragment;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.DisplayLivePuffEvent;
import se.ixdazo.sportbladet.event.LockedTopicClickEvent;
import se.ixdazo.sportbladet.event.TopicTeamSelectedEvent;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.follow.FollowedSelectedTeamsListAdapter;
import se.ixdazo.sportbladet.follow.FollowedTeamChooserFragment;
import se.ixdazo.sportbladet.follow.FollowedTeamFragment;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.follow.FollowedTournamentChooserFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentTeamChooserFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentTeamSelectorFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.news.NewsArticleFragment;
import se.ixdazo.sportbladet.news.NewsSectionChooserFragment;
import se.ixdazo.sportbladet.news.NewsSectionFragment;
import se.ixdazo.sportbladet.news.RelatedNewsSectionFragment;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.service.CachePolicy;
import se.ixdazo.sportbladet.team.TeamTopicNotificationConfigurationFragment;
import se.ixdazo.sportbladet.team.TeamsFragment;
import se.ixdazo.sportbladet.util.ActionbarSherlockHelper;
import se.ixdazo.sportbladet.util.CustomArrayAdapter;
import se.ixdazo.sportbladet.util.NavigationDrawerExpandableAdapter;
import se.ixdazo.sportbladet.util.NavigationItem;
import se.ixdazo.sportbladet.util.NavigationStack;
import se.ixdazo.sportbladet.util.NewsArticlePresenter;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SideMenuItem;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;
import se.ixdazo.sportbladet.util.URLConnectionHelper;
import se.sifo.analytics.mobileapptagging.android.MobileTaggingFramework;

/**
 * Hosts every screen as a fragment in one container and implements the listener interfaces its
 * fragments call back into; those callbacks, drawer actions and bus events all end in
 * switchToFragment or setupNavigation.
 */
public class MainActivity extends SportBaseActivity 
implements  MatchesFragment.MatchDayFragment.OnMatchSelectedListener,
NewsArticleFragment.OnRelatedNewsArticlesSelectedListener,
ResultsFragment.OnResultSelectedListener,
TeamsFragment.OnTeamSelectedListener,
MatchesFragment.OnMatchesViewChangeListener,
ResultScheduleFragment.OnMatchSelectedFromScheduleListener,
FollowedTournamentTeamSelectorFragment.OnFollowedTournamentTeamSelectedListener,
NewsSectionChooserFragment.OnNewsSectionChooserListener,
MatchMasterFragment.OnResultShortcutSelectedListener
{
	
	/**
	 * Sentinel meaning "no value": it is the default and the cleared value of the intent extras
	 * read by getIntAndClear, and the child position that marks only a drawer group.
	 */
	private static final int NO_CHILD_SELECTED = -1;
	
    private static final Logger log = Logger.getLogger();
	private ActionBar actionBar;
	/**
	 * Mirrors the screens on show: each setupNavigation pushes an item, and useNavigation pops one
	 * when the fragment back stack shrinks; the back-stack count it records is what
	 * backStackChanged compares against.
	 */
	private NavigationStack navigationStack = new NavigationStack();
	/**
	 * Holds the *_FRAGMENT code of the screen last navigated to; refresh support, the
	 * ongoing-matches button, spinner dispatch and several drawer actions branch on it. Because it
	 * is static, it keeps its value across activity instances.
	 */
	private static int currentlySelectedFragment = -1;
	
	/**
	 * Upper bound for the background wait in waitOnInitializationLatch; once it has passed, setup
	 * continues even without the data.
	 */
	private static final int TIME_IN_SECONDS_TO_WAIT_FOR_INITIAL_DOWNLOAD = 20;

	/**
	 * Screen codes: each is stored in a NavigationItem, used as the fragment tag (as a decimal
	 * string) in setupNavigation, and compared with currentlySelectedFragment.
	 */
	private static final int 
	MATCHES_FRAGMENT = 0,
	RESULT_FRAGMENT = 1,
	NEWS_FRAGMENT = 2,
	TV_FRAGMENT = 3,
	BLOGS_FRAGMENT = 4,
	FOLLOWED_TEAMS_FRAGMENT = 5, 
	MATCH_FRAGMENT = 6, 
	ARTICLE_FRAGMENT = 7,
	RELATED_ARTICLES_FRAGMENT = 8,
	RESULTS_FRAGMENT = 9,
	MATCH_FRAGMENT_FROM_RESULT = 10,
	RESULT_FRAGMENT_FROM_RESULTS = 11,
	MATCH_FRAGMENT_FROM_RESULTS = 12,
	TEAMS_FRAGMENT = 13,
	TV_HIGHLIGHT_FRAGMENT = 14,
	INFO_FRAGMENT = 15,
	PLAYER_INFO_FRAGMENT = 16,
	FOLLOWED_TOURNAMENTS_FRAGMENT = 17,
	TOURNAMENTS_TO_FOLLOW_FRAGMENT = 18,
	NEWS_SECTION_CHOOSER_FRAGMENT = 20,
	TOURNAMENT_TEAMS_TO_FOLLOW_FRAGMENT = 21,
	TEAMS_TO_FOLLOW_FRAGMENT = 22,
	TEAMS_TO_SELECT_FRAGMENT = 23,
	TEAM_FRAGMENT = 24,
	ODDS_VIEW_FRAGMENT = 25,
	TOPIC_CONFIGURATION_FRAGMENT = 26;
	
	/**
	 * Lazily built caches over the current tournament list: tournaments by id, and followed-team
	 * wrappers keyed by team id as a string. invalidateCachedTournamentData and
	 * TournamentListReadEvent null them, and they are rebuilt on next access.
	 */
	private SparseArray<Tournament> tournamentMap;
	private Map<String, FollowedTeam> teamIdMap;
	
	/**
	 * Set by onNewIntent and consumed in onResume by handleSavedOnNewIntent.
	 */
	private Intent savedOnNewIntent;
	/**
	 * Copy of an intent naming a pushed news article, kept until navigationStack has a screen the
	 * article can be opened over.
	 */
	private Intent pushedArticle;
	/**
	 * Holds at most one drawer action waiting for the drawer to close; a second press before the
	 * drawer closes replaces the first.
	 */
	private Runnable pendingMenuOperation;
	
	/**
	 * Last spinner or drawer child position; list-mode navigation items are built with it as their
	 * selected entry.
	 */
	private int currentSpinnerSelection;
	private List<ArticleInfo> newsNavigationItems;
	private CustomArrayAdapter navigationAdapter;
	
	/**
	 * Set by onNewsSectionSaved when the chosen sections differ; resetSpinnerNavigation clears it
	 * after selecting entry 0.
	 */
	private boolean newsSectionListChanged;
	/**
	 * True between onPause and onResume; while it is set, continueSetup does nothing and
	 * onNewsSectionSaved skips loading.
	 */
	private boolean isPaused;
	
	private ActionBarDrawerToggle drawerToggle = null;
	private DrawerLayout drawerLayout = null;
	/**
	 * Lets hideTabBarProgress act only after showTabBarProgress has actually run.
	 */
	private boolean tabBarProgressIsShowing;
	
	private MenuItem currentMatchesMenuItem;
	
	/**
	 * Menu ids that onCreateOptionsMenu hides; setHiddenMenuItems replaces the whole set and
	 * unhideMenuItems empties it, and both rebuild the menu.
	 */
	private List<Integer> hiddenMenuItemsIds = new ArrayList<Integer>();
	
	
	// fragment references
	private MatchesFragment matches = null;
	private RelatedNewsSectionFragment relatedArticles = null;
	private NewsArticleFragment newsArticle =  null;
	private NewsSectionFragment news;
	private AboutFragment info = null;
	private TvListFragment tv = null;
	private ResultMasterFragment result = null;
	private ResultsFragment results = null;
	private TeamsFragment teams = null;
	private MatchMasterFragment match = null;
	
	private FollowedTournamentFragment followedTournaments = null;
	private FollowedTeamFragment followedTeams = null;
	private FollowedTeamChooserFragment followedTeamChooser = null;
	private TopicConfigurationFragment topicConfigurationFragment = null;
	private NewsSectionChooserFragment newsSectionChooserFragment = null;
	private TeamMasterFragment teamFragment = null;
	 
	private List<Tournament> followedTournamentsList;
	private List<FollowedTeam> followedTeamsList;

	/**
	 * Counted down once by propertiesUpdated and once per TournamentListReadEvent;
	 * waitOnInitializationLatch returns true once both have happened.
	 */
	private CountDownLatch initializeLatch = new CountDownLatch(2);

	/**
	 * Drawer groups kept as fields so that indexOf on leftMenuItems can find them for selection
	 * marks and for rebuilding children.
	 */
	private SideMenuItem matchesMenuItem,newsMenuItem, resultsMenuItem, teamMenuItem;
	
//------------------------------------------------------------------------------------------------
	
	@Override
	public SportProperties getSportProperties() {
		return PropertiesHelper.getSportProperties();
	}

	/**
	 * Listener for when the properties has been read from the backend
	 */
	private class PropertiesInitializationListener extends PropertiesHelper.OnApplicationPropertiesAdapter {

		/**
		 * The listener registers itself here, so constructing an instance, as onCreate does, is
		 * all it takes to get the callback.
		 */
		public PropertiesInitializationListener() {
			super();
			PropertiesHelper.addListener(this);
		}

		@Override
		public void onPropertiesSetupDone() {
			// onPropertiesSetupDone may be called off the UI thread; runOnUiThread runs the
			// Runnable at once when already on the UI thread and posts it otherwise, so
			// propertiesUpdated always runs there.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					propertiesUpdated();
				}
			});
			
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.debug("MainActivity.onCreate");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; this feature lets
		// showTabBarProgress and hideTabBarProgress toggle the indeterminate progress indicator.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The listener adds itself to PropertiesHelper before the check below reads
		// isPropertiesInitialized.
		new PropertiesInitializationListener();
		
		setContentView(R.layout.activity_dashboard);
		 actionBar = getSupportActionBar();
		 actionBar.setDisplayShowTitleEnabled(false);
		 actionBar.setDisplayShowHomeEnabled(true);
		 setActionBarMode(ActionBar.NAVIGATION_MODE_STANDARD); 
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// findViewsAndSetupUI creates drawerToggle, which the syncState call below needs, along
		// with the empty lists that later code fills.
		findViewsAndSetupUI();
		setupStatisticsFramework();
		
		// Creates a WebView, so it has to run on the UI thread, as onCreate does.
		setupUserAgent();
		
		drawerToggle.syncState();
		
		// Shows the progress indicator, hides menu items and locks both drawers closed while the
		// initial data is awaited.
		showTabBarProgress();
		
		// continue at once if the data is already there, otherwise wait for the background download
		if (propertiesAndTournamentDataDownloaded()) {
			continueSetup();
		} else {
			// properties set up before the listener was added are not announced to it again
			if (PropertiesHelper.isPropertiesInitialized()) {
				propertiesUpdated();
			}
			waitForInitialBackgroundDownload();	
		}
		
	}
	
	/**
	 * True only when the tournament list is non-empty and the properties are ready; if either is
	 * missing, onCreate takes the background wait.
	 */
	private boolean propertiesAndTournamentDataDownloaded() {
		return !getCurrentTournamentList().isEmpty() && PropertiesHelper.isPropertiesInitialized();
	}

	private void waitForInitialBackgroundDownload() {
		// A plain thread keeps the blocking await off the UI thread. Every outcome, whether the
		// count is reached, the 20 seconds pass or the thread is interrupted, ends in
		// continueSetup on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (!waitOnInitializationLatch()) {
						log.warn("Failed to download initial tournament data");
					}
				} catch (InterruptedException e) {
					log.warn(e, "Wait on initialize latch interrupted");
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						continueSetup();						
					}
				});				
			}
		}).start();		
	}
	
	private boolean waitOnInitializationLatch() throws InterruptedException {
		// await returns false when the timeout elapses with the count still above zero, and throws
		// InterruptedException if the thread is interrupted.
		return initializeLatch.await(TIME_IN_SECONDS_TO_WAIT_FOR_INITIAL_DOWNLOAD, TimeUnit.SECONDS);
	}
	
	private void propertiesUpdated() {
		log.debug("propertiesUpdated");
		initializeLatch.countDown();
	}
	
	private void continueSetup() {
		// Setup is skipped when the activity was paused before the wait ended. The order of the
		// steps matters: the root Matches screen is in standard mode, so it is committed before
		// setupNavigationAndSpinnerData creates navigationAdapter, which only list-mode items
		// touch; maybeShowPushedArticle needs a non-empty navigationStack.
		if (!isPaused) {
			createAndSwithToMatchesFragment();
			setupNavigationAndSpinnerData(); // for right and left sliding menu drawers.
			showInstructionsIfNotDone();
			maybeShowPushedArticle();
		}
	}
	
	@Override
	protected void onPause() {
		log.debug("onPause");
		// Unregistering here, and registering again last in onResume, limits bus deliveries to the
		// resumed period; events posted sticky in between are delivered at registerSticky.
		getEventBus().unregister(this);
		isPaused = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		log.debug("onResume");
		doResumeRequests();
		// Reads and clears match ids from the launch intent, so the same intent does not reopen
		// the match on later resumes.
		maybeShowMatchInfo(getIntent());
		onFragmentResumeForActiveFragment();
		// When the helper reports a daily reload, the id maps are dropped and rebuilt from the
		// current tournament list on next access.
		if (PropertiesHelper.reloadOnceADay()) {
			invalidateCachedTournamentData();			
		}
		// Cleared before the saved intent is handled and the bus is registered, so any screen
		// opened from here, and every event handler, sees the resumed state.
		isPaused = false;
		handleSavedOnNewIntent();
		getEventBus().registerSticky(this);
	}

	private void doResumeRequests() {
		requestLivePuffArticle(PropertiesHelper.getLivePuffUrl(), CachePolicy.CACHE_ONE_HOUR);
	}
	
	private void onFragmentResumeForActiveFragment() {
		// Only the top screen gets onFragmentResume; screens hidden beneath it stay paused.
		NavigationItem item = navigationStack.top();
		if (item != null) {
			item.getFragment().onFragmentResume();
		}
	}
	
	private void handleSavedOnNewIntent() {
		if (savedOnNewIntent != null) {
			maybeShowMatchInfo(savedOnNewIntent);
			savedOnNewIntent = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stored here: the platform always pauses the activity before onNewIntent and calls
		// onResume after it, so the match is opened from handleSavedOnNewIntent once the activity
		// is resumed.
		savedOnNewIntent = intent;
	}
	
	private int getIntAndClear(Intent intent, String key) {
		// Example: for an intent carrying leagueId 7, the first call returns 7 and writes -1 back,
		// so every later call returns -1; a missing key also gives -1.
		int value = intent.getIntExtra(key, NO_CHILD_SELECTED);
		intent.putExtra(key, NO_CHILD_SELECTED);
		return value;
	}

	/**
	 * Opens a match only when both ids are present, else the article a news push names (its
	 * "articleId" is a string, "-1" when none).
	 */
	private void maybeShowMatchInfo(Intent intent) {
		int tournamentId = getIntAndClear(intent, "leagueId");
		int matchId = getIntAndClear(intent, "matchId");
		log.debug("maybeShowMatchInfo");
		log.debug("tournamentId = %d", tournamentId);
		log.debug("matchId = %d", matchId);
		// Both ids are needed; a match id alone or a tournament id alone falls through to the
		// article check.
		if (tournamentId != NO_CHILD_SELECTED && matchId != NO_CHILD_SELECTED) {
			displayMatchInfo(tournamentId, matchId);
		} else if (StringUtils.toInteger(intent.getStringExtra("articleId")) > 0) {
			// Copied before articleId is removed from the original, so the copy keeps the id and
			// message while later reads of the original find no article.
			pushedArticle = new Intent(intent);
			intent.removeExtra("articleId");
			maybeShowPushedArticle();
		}
	}

	/**
	 * Opens the pushed article as the news list opens one, once the main screen is set up (on a
	 * new start that comes after onResume, and its root screen would replace the article).
	 */
	private void maybeShowPushedArticle() {
		// pushedArticle is cleared after use, so each push opens one article; if the stack is
		// still empty here, continueSetup calls this again later.
		if (pushedArticle != null && navigationStack.isNotEmpty()) {
			int articleId = StringUtils.toInteger(pushedArticle.getStringExtra("articleId"));
			showArticle(articleId, PropertiesHelper.getArticleUrl(articleId), "push/artikel",
					pushedArticle.getStringExtra("message"));
			pushedArticle = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log.debug("onSaveInstanceState");
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		log.debug("onRestoreInstanceState");
		
	}
	

//------------------------------------------------------------------------------------------------		
	
	private void findViewsAndSetupUI() {
		// The lists start empty so that drawer and spinner code can clear and refill them in place
		// before any data arrives.
		newsNavigationItems = new ArrayList<ArticleInfo>();
		followedTournamentsList = new ArrayList<Tournament>();
		followedTeamsList = new ArrayList<FollowedTeam>();
		
		actionBar.setDisplayHomeAsUpEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Unlocked here, but showTabBarProgress in onCreate locks the drawers again right
		// afterwards.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// An ActionBarDrawerToggle subclass whose open and close callbacks forward to drawerOpened
		// and drawerClosed, where menu items, the spinner and pending drawer actions are handled.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.open, R.string.close) {
			@Override
			public void onDrawerClosed(View view) {
				drawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View view) {
				drawerOpened(view);
			}
			
			
		};
		
		drawerLayout.setDrawerListener(drawerToggle);
		leftMenuListView = (ExpandableListView)findViewById(R.id.leftDrawer);
		rightMenuListView = (ExpandableListView)findViewById(R.id.rightDrawer);

		leftMenuListView.setDividerHeight(1);
		rightMenuListView.setDividerHeight(1);
		
		// Every back-stack change, including the pops queued by cleanPopBackStack, reaches
		// backStackChanged.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				backStackChanged();
			}
		});
	}
	
	private void drawerClosed(View view) {
		log.debug("drawerClosed");
		// Re-enables the home button that drawerOpened disabled for the right drawer; the pending
		// action runs last, so the screen it opens sees the restored menu and spinner.
		actionBar.setHomeButtonEnabled(true);
		unhideSpinner();
		unhideMenuItems();
		performPendingMenuOperation();
	}

	private void drawerOpened(View view) {
		log.debug("onDrawerOpened");
		// With the right drawer open, the settings item stays visible, so pressing it again closes
		// the drawer through onOptionsItemSelected, and home is disabled meanwhile. The left
		// drawer hides all three items.
		if (view == rightMenuListView) {
			setHiddenMenuItems(R.id.action_current_matches, R.id.action_refresh);
			actionBar.setHomeButtonEnabled(false);
		} else {
			setHiddenMenuItems(R.id.action_current_matches, R.id.action_refresh, R.id.action_settings);
		}
		// Standard mode while a drawer is open takes the spinner off the bar; unhideSpinner
		// restores list mode from the top navigation item.
		hideSpinner();
	}
	
	
	private void hideSpinner() {
		log.debug("hideSpinner");
		int navigationMode = actionBar.getNavigationMode();
		if (navigationMode == ActionBar.NAVIGATION_MODE_LIST) {
			setActionBarMode(ActionBar.NAVIGATION_MODE_STANDARD);
			log.debug("setting navigation mode to %d", ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}
	
	private void unhideSpinner() {
		NavigationItem item = navigationStack.top();
		// Only list-mode items need restoring, because hideSpinner only changes the mode from list
		// to standard.
		if (item != null && item.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			log.debug("unhideSpinner: old navigation mode = %d", item.getNavigationMode());
			setActionBarMode(item.getNavigationMode());
		}
	}
	
	@Override
	public void showTabBarProgress() {
		// actionBar is null until onCreate assigns it; in that case nothing happens and
		// tabBarProgressIsShowing stays false.
		if (actionBar != null) {
			setHiddenMenuItems(R.id.action_current_matches, R.id.action_refresh, R.id.action_settings);
			actionBar.setHomeButtonEnabled(false);
			setSupportProgressBarIndeterminateVisibility(true);
			tabBarProgressIsShowing = true;
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void hideTabBarProgress() {
		if (tabBarProgressIsShowing) {
			unhideMenuItems();
			setSupportProgressBarIndeterminateVisibility(false);
			NavigationItem top = navigationStack.top();
			// A top screen flagged no-drawers keeps the drawers locked after loading ends.
			if (top == null || !top.isNoDrawersMode()) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);			
			}
			actionBar.setHomeButtonEnabled(true);
			tabBarProgressIsShowing = false;
		}
	}
	
	private void unhideMenuItems() {
		hiddenMenuItemsIds.clear();
		supportInvalidateOptionsMenu();		
	}
	
	/**
	 * Replaces the hidden set rather than adding to it; the menu rebuild applies it in
	 * onCreateOptionsMenu.
	 */
	private void setHiddenMenuItems(int... ids) {
		hiddenMenuItemsIds.clear();
		for (int id : ids) {
			hiddenMenuItemsIds.add(id);
		}
		supportInvalidateOptionsMenu();
	}


	@Override
	public void onViewChanged() {
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public void doneLoadingMatchesFragment() {
		showInstructionsIfNotDone();	
	}	

	@Override
	public void showOddsAdWebView() {
		doStatisticsRequest("odds");
		NavigationItem item = new NavigationItem(PropertiesHelper.getOddsProviderNameTitle(), ActionBar.NAVIGATION_MODE_STANDARD, new OddsFragment(), ODDS_VIEW_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		item.setAnimationTypes(R.anim.odds_slide_bottom_in, R.anim.nothing, R.anim.nothing, R.anim.odds_slide_bottom_out);
		
		setupNavigation(item);
	}
	
	private void startTopicsSelection() {
		// Stacked without drawers or menu items, like the other settings screens opened from the
		// right drawer.
		topicConfigurationFragment = TopicConfigurationFragment.newInstance("2", "YOUR_PUSH_APP_ID");
		NavigationItem item = new NavigationItem(getString(R.string.push_notifications), ActionBar.NAVIGATION_MODE_STANDARD, topicConfigurationFragment, TOPIC_CONFIGURATION_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}


	private TeamMasterFragment getTeamMasterFragment() {
		teamFragment = new TeamMasterFragment();
		return teamFragment;
	}

	private void startFollowedTeamsSelection() {
		followedTeams = new FollowedTeamFragment();
		NavigationItem item = new NavigationItem(getString(R.string.followed_teams_followed), ActionBar.NAVIGATION_MODE_STANDARD, followedTeams, FOLLOWED_TEAMS_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	private void startFollowedTournamentsSelection() {
		followedTournaments = new FollowedTournamentFragment();
		NavigationItem item = new NavigationItem(getString(R.string.followed_tournaments_followed), ActionBar.NAVIGATION_MODE_STANDARD, followedTournaments, FOLLOWED_TOURNAMENTS_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	/**
	 * Opens the tournament chooser with the id list carried by the event, stacked as a settings
	 * screen.
	 */
	public void onEventMainThread(FollowedTournamentFragment.ShowFollowedTournamentChooserEvent event) {
		FollowedTournamentChooserFragment fragment = new FollowedTournamentChooserFragment();
		fragment.setTournamentIdList(event.getTournamentIdList());
		NavigationItem item = new NavigationItem(getString(R.string.followed_tournaments_add), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TOURNAMENTS_TO_FOLLOW_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}
		
	private void showInstructionsIfNotDone() {
		if (!hasInstructionsBeenShown()) {
			// The overlay activity only starts above API level 10, but the flag is set either way,
			// so the overlay is tried once. This method also runs from doneLoadingMatchesFragment,
			// and the flag keeps the two calls from both starting it.
			if (Build.VERSION.SDK_INT > 10) {
				startActivityForResult(new Intent(this, StartOverlayActivity.class), 654);
			}
			setInstructionsHasBeenShown();
		}
	}

	public void onEventMainThread(FollowedTournamentChooserFragment.TournamentSelectedEvent event) {
		FollowedTournamentTeamChooserFragment fragment = FollowedTournamentTeamChooserFragment.newInstance(event.getTournament());
		NavigationItem item = new NavigationItem(getString(R.string.followed_teams_add), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TEAMS_TO_FOLLOW_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	@Override
	public void onTeamItemSelected(TitleAndImageUrlItem item) {
		// A followed team opens its team screen, a followed tournament opens a team picker for
		// that tournament, and anything else opens the followed-teams settings.
		if (item instanceof FollowedTeam) {
			showTeamInfo((FollowedTeam)item);
		} else if (item instanceof FollowedTournament) {
			selectTeamFromTournament((FollowedTournament) item);
		} else {
			startFollowedTeamsSelection();
		}
	}

	private void selectTeamFromTournament(FollowedTournament followedTournament) {
		FollowedTournamentTeamSelectorFragment fragment = FollowedTournamentTeamSelectorFragment.newInstance(followedTournament);
		NavigationItem item = new NavigationItem(getString(R.string.followed_teams_select), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TEAMS_TO_SELECT_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	public void onEventMainThread(FollowedTeamFragment.ShowFollowedTeamChooserEvent event) {
		followedTeamChooser = new FollowedTeamChooserFragment();
		followedTeamChooser.setTeamIdList(event.getTeamIdList());
		NavigationItem item = new NavigationItem(getString(R.string.followed_teams_add), ActionBar.NAVIGATION_MODE_STANDARD, followedTeamChooser, TOURNAMENT_TEAMS_TO_FOLLOW_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}
	
	private List<ArticleInfo> createNewsNavigationItems() {
		// Keeps the order of the section list, not the order of selection: with selected ids 5 and
		// 2 and sections yielding infos with ids 2, 3 and 5, the result is 2 then 5. A null
		// section list gives an empty list.
		List<ArticleInfo> list = new ArrayList<ArticleInfo>();
		ArticleSectionList sectionList = PropertiesHelper.getNewsSectionList();
		if (sectionList != null) {
			List<Integer> selectedSectionsIds = getAbApplication().getSelectedSectionsIdList();
			// When nothing has been chosen, the preset sections count as chosen.
			if (selectedSectionsIds.isEmpty()) {
				selectedSectionsIds.addAll(PropertiesHelper.getPreSelectedArticleSections());
			}
			
			for (ArticleSection section : sectionList.getAllArticleSections()) {
				for (ArticleInfo articleInfo : section.getArticleSections()) {
					if (selectedSectionsIds.contains(articleInfo.getId())) {
						list.add(articleInfo);
					}
				}
			}
				
		}
		return list;
	}
	
	
	protected AbHockeyApplication getAbHockeyApplication() {
		return (AbHockeyApplication)getApplication();
	}

	@Override
	public void onNewsSectionSaved() {
		List<ArticleInfo> list = createNewsNavigationItems();
		// The comparison uses List.equals, so it is also true when only the order has changed.
		newsSectionListChanged = !list.equals(newsNavigationItems);
		if (newsSectionListChanged) {
			// Cleared and refilled in place rather than reassigned, so every holder of this list
			// object sees the new entries.
			newsNavigationItems.clear();
			newsNavigationItems.addAll(list);
			setLeftMenuChildItems();
			leftSideAdapter.notifyDataSetChanged();
			navigationAdapter.setArray(newsNavigationItems);
			// Loads the first new section into the existing news screen, but only while the
			// activity is resumed.
			if (!isPaused && newsNavigationItems.size() > 0 && news != null) {
				news.loadSectionListFromUrl(newsNavigationItems.get(0).getSectionUrl());
			}
		}
	}


	/**
	 * The reset only happens when onNewsSectionSaved found a different section list and the
	 * spinner is showing. It then selects entry 0, once for each change.
	 */
	@Override
	public void resetSpinnerNavigation() {
		log.debug("resetSpinnerNavigation: on thread = %s", Thread.currentThread().getName());
		// let the current chain of callbacks finish before changing the selected navigation item
		letCurrentCallbackChainFinishAndThenInvoke(new Runnable() {
			
			@Override
			public void run() {
				log.debug("news section list changed = %s", newsSectionListChanged);
				log.debug("action bar navigation mode = %d", actionBar.getNavigationMode());
				if (newsSectionListChanged && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
					newsSectionListChanged = false;
					currentSpinnerSelection = 0;
					actionBar.setSelectedNavigationItem(0);
				}
			}
		});
	}
	
	private void letCurrentCallbackChainFinishAndThenInvoke(Runnable runnable) {
		// new Handler() binds to the calling thread's Looper, so the Runnable runs on that thread
		// after the message being handled now; called from a thread without a Looper, it throws.
		new Handler().post(runnable);
	}

	private void setupNavigationAndSpinnerData() {
		
		// The followed lists are filled first because setLeftMenuGroupParents builds the Results
		// and Team children from them; newsNavigationItems is assigned before createNewsMenuItems
		// reads it.
		setupFollowedTournamentChoosen(new FollowedTournamentsProperties(this, getSportProperties()).getTournamentIds());		
		setupFollowedTeamChoosen(new FollowedTeamsProperties(this, getSportProperties()).getTeamIds());
		
		newsNavigationItems = createNewsNavigationItems();
		
		setLeftMenuGroupParents();
		setRightMenuGroupParents();
		
		leftSideAdapter = new NavigationDrawerExpandableAdapter(leftMenuListView, leftMenuItems, R.id.leftToggleButton, new LeftMenuButtonListener());
		leftMenuListView.setAdapter(leftSideAdapter);
		// Marks the Matches group, matching the root screen that continueSetup has just opened.
		updatedCurrentLeftDrawerSelectionIndicators(leftMenuItems.indexOf(matchesMenuItem), NO_CHILD_SELECTED);
		leftSideAdapter.notifyDataSetChanged();
		
		rightSideAdapter = new NavigationDrawerExpandableAdapter(rightMenuListView, rightMenuItems, R.id.rightToggleButton, new RightMenuButtonListener());
		rightMenuListView.setAdapter(rightSideAdapter);
		rightSideAdapter.notifyDataSetChanged();

		navigationAdapter = new CustomArrayAdapter(this, R.layout.dropdown_item, getAbApplication());
		navigationAdapter.setDropDownViewResource(R.layout.dropdown_list_item);
		// One spinner serves every screen: setupNavigation and the update methods swap its
		// contents, and every pick goes to spinnerItemSelected, which dispatches on
		// currentlySelectedFragment.
		actionBar.setListNavigationCallbacks(navigationAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				return spinnerItemSelected(itemPosition, itemId);
			}

			
		});
	}
	
	private boolean hasPendingMenuOperation() {
		return pendingMenuOperation != null;
	}
	
	private void addPendingMenuOperation(Runnable r) {
		pendingMenuOperation = r;
	}
	
	private void performPendingMenuOperation() {
		// Called from drawerClosed; the queued action runs once and the slot is then emptied.
		if (hasPendingMenuOperation()) {
			log.debug("Performing pending menu operation");
			pendingMenuOperation.run();
			pendingMenuOperation = null;

		}
	}

	private void showArticleFilterActivity() {
		startNewsSectionChooserFragment();
	}
	
	
	private void startNewsSectionChooserFragment() {
		// Uses the same default as createNewsNavigationItems, so the chooser opens with the
		// sections the drawer and spinner show.
		List<Integer> sectionsIdList = getAbApplication().getSelectedSectionsIdList();
		if (sectionsIdList.isEmpty()) {
			sectionsIdList.addAll(PropertiesHelper.getPreSelectedArticleSections());
		}
		newsSectionChooserFragment = new NewsSectionChooserFragment();
		newsSectionChooserFragment.setSelectedSectionsId(sectionsIdList);
		NavigationItem item = new NavigationItem(getString(R.string.choose_news), ActionBar.NAVIGATION_MODE_STANDARD, newsSectionChooserFragment, NEWS_SECTION_CHOOSER_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

		
	private void displayMatchInfo(int tournamentId, int matchId) {
		// When Matches is current, it is asked to show the match in place; otherwise the back
		// stack is cleared and the Matches screen, made root again, gets the two ids as arguments.
		if (currentlySelectedFragment == MATCHES_FRAGMENT) {
			getMatchesFragmentCreateIfNeeded().showMatchInfoFor(tournamentId, matchId);

		} else {
			cleanPopBackStack();
			matches = getMatchesFragmentCreateIfNeeded();
			matches.setArguments(new Bundle());
			matches.getArguments().putInt("leagueId", tournamentId);
			matches.getArguments().putInt("matchId", matchId);
			switchToFragment(matches, MATCHES_FRAGMENT, "Matcher");
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		log.debug("onOptionsItemSelected(%s), id = %d", item.getTitle(), item.getItemId());
		// While a dialog item is on top, every menu item, home included, is swallowed.
		if (navigationStack.isNotEmpty() && navigationStack.top().isDialog()) {
			log.debug("onOptionsItemSelected: is in dialog mode");
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				closeRightDrawer();
			} else {
				openRightDrawer();
			}
			return true;
		} else 	if (item.getItemId() == R.id.action_refresh) {
			// Refresh reloads only screens on the refresh list, and the event then continues to
			// the superclass.
			if (topFragmentHasSupportForRefresh()) {
				reloadTopFragment();
			}
		} else if (item.getItemId() == R.id.action_current_matches) {
			// The icon is updated right after the toggle, because the menu is not rebuilt here.
			matches.toggleOnlyOngoingMatches();
			updateOngoingMatchesMenuItem(matches, currentMatchesMenuItem);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			log.debug("home pressed");
			// With screens stacked, home is handed to the top fragment and the method returns
			// false; on the root screen the drawer toggle opens or closes the left drawer.
			if (navigationStack.stackHasMoreThanOneItem()) {
				navigationStack.top().getFragment().homeButtonPressed();
				return false;
			} else if (drawerToggle.onOptionsItemSelected(ActionbarSherlockHelper.getMenuItem(item))) {
				return true;

			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private static void updateOngoingMatchesMenuItem(MatchesFragment matches,  MenuItem currentMatchesMenuItem) {
		// Both arguments may be null before the menu or the Matches screen exists, and the update
		// is then skipped; the whistle-on icon means only ongoing matches are shown.
		if (matches != null && currentMatchesMenuItem != null) {
			boolean showAllMatchesFilter = matches.getShowOnlyOngoingMatches();
			currentMatchesMenuItem.setIcon(showAllMatchesFilter ? R.drawable.ic_whistle_on : R.drawable.ic_whistle_off);			
		}
	}
	
	private void reloadTopFragment() {
		// Asks the top screen to reload, logging and doing nothing when the stack is empty.
		NavigationItem item = navigationStack.top();
		if (item == null) {
			log.warn("top navigation stack item is null, return");
		} else {
			SportBaseFragment fragment = item.getFragment();
			log.debug("fragment to reload = %s", fragment);
			if (fragment != null) {
				fragment.reload();
			}
		}
	}

	private void cleanPopBackStack() {
		log.debug("Cleaning pop back stack!");
	    // popBackStack only queues the pop, so the entry count does not fall during the loop, and
	    // each pass queues another inclusive pop of all entries.
	    int i = getSupportFragmentManager().getBackStackEntryCount();
	    while (i > 0) {
	        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        i--;
	    }
	    // With the recorded count at zero, backStackChanged sees 0, which is not below 0, when the
	    // queued pops complete; it then does not treat them as a back press, and useNavigation
	    // pops nothing from navigationStack.
	    navigationStack.setBackStackCount(0);	    
	}
	
	private void enableNavigationDrawer() {
		// Root screens show the drawer icon; enableHomeButton shows the up arrow instead on
		// stacked screens.
		drawerToggle.setDrawerIndicatorEnabled(true);
	}
	
	private void enableHomeButton() {
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	
	
	
	private void switchToFragment(SportBaseFragment fragment, int fragmentCode, String breadcrumb) {
		NavigationItem navigationItem = null;
		// Only codes that have a case build an item. MATCHES, RESULTS, NEWS, TV and TEAMS pass
		// false as the last argument and the rest pass true. RESULT_FRAGMENT uses the
		// followed-tournaments spinner when no breadcrumb is given and a titled screen otherwise.
		switch(fragmentCode) {
		case MATCHES_FRAGMENT: 
			navigationItem = new NavigationItem("Matcher", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, false); 
			break;
		case MATCH_FRAGMENT_FROM_RESULT:
			navigationItem = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true); 
			break;
		case MATCH_FRAGMENT_FROM_RESULTS:
			navigationItem = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true); 
			break;
		case MATCH_FRAGMENT:
			navigationItem = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true); 
			break;
		case RESULTS_FRAGMENT:
			navigationItem = new NavigationItem("Resultat", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, false); 
			break;
		case RESULT_FRAGMENT:
			if (breadcrumb == null) {
				navigationItem = new NavigationItem(followedTournamentsList, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_LIST, fragment, fragmentCode, true); 
			} else {
				navigationItem = new NavigationItem(breadcrumb, ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true);
			}
			break;
		case RESULT_FRAGMENT_FROM_RESULTS:
			navigationItem = new NavigationItem(followedTournamentsList, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true); 
			break;
		case NEWS_FRAGMENT:
			// The news item is built from newsNavigationItems with currentSpinnerSelection as its
			// selected entry.
			navigationItem = new NavigationItem(newsNavigationItems, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_LIST, fragment, fragmentCode, false);
			break;
		case RELATED_ARTICLES_FRAGMENT:
			navigationItem = new NavigationItem("Relaterade artiklar", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true);
			navigationItem.setNoDrawersMode();
			navigationItem.setNoOptionsMode();
			break;
		case TV_FRAGMENT:
			navigationItem = new NavigationItem("TV", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, false);
			break;
		case ARTICLE_FRAGMENT:
			navigationItem = new NavigationItem(breadcrumb, ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true);
			navigationItem.setNoDrawersMode();
			navigationItem.setNoOptionsMode();
			break;
		case TEAMS_FRAGMENT:
			navigationItem = new NavigationItem("Lag", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, false); 
			break;
		case INFO_FRAGMENT:
			navigationItem = new NavigationItem("Info", ActionBar.NAVIGATION_MODE_STANDARD, fragment, fragmentCode, true);
			navigationItem.setNoDrawersMode();
			navigationItem.setNoOptionsMode();
			break;
		} 
		setupNavigation(navigationItem);
		supportInvalidateOptionsMenu();

	}
	
	public void backStackChanged() {
		// Example: with a recorded count of 2, a back press leaves the manager reporting 1, so
		// useNavigation(1) restores the screen below; a push from 1 to 2 is only logged. The
		// recorded count is updated in every case.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > navigationStack.getBackStackCount()) {
			log.debug("back stack push");
		} else if (count < navigationStack.getBackStackCount()) {
			log.debug("back stack pop");
			useNavigation(count);
		}
		navigationStack.setBackStackCount(count);
	}

	
	@Override
	public void onBackPressed() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		// With nothing stacked, the default handling runs and leaves the activity.
		if (count == 0) {
			super.onBackPressed();
		} else {
			NavigationItem item = navigationStack.top();
			// The top screen gets the first chance to consume back; if there is no item or it does
			// not consume it, the back stack is popped and backStackChanged restores the screen
			// below.
			if (item == null || !item.onBackPressed()) {
				popBackStack();
			}
			// Clears any progress indicator that the screen being left had started.
			hideTabBarProgress();
		}
	}
	
	
	public void displayPlayerInfo(final TeamPlayer player, final Team team) {
		displayPlayerInfo(player.getPlayerId(), player.getShirtNumber(), player.getName(), team.getName(), team.getExternalId());
	}
	
	@Override
	public void displayPlayerInfo(final int playerId, final int shirtNumber, final String playerFullName, final String teamName, final String teamExternalId) {
		// The player and the team are passed to the dialog fragment as arguments under these keys.
		Bundle arguments = new Bundle();
		arguments.putInt("player.id", playerId);
		arguments.putInt("player.shirt.number", shirtNumber);
		arguments.putString("player.fullname", playerFullName);
		arguments.putString("team.name", teamName);
		arguments.putString("team.external.id", teamExternalId);
		PlayerInfoDialogFragment fragment = new PlayerInfoDialogFragment();
		fragment.setArguments(arguments);
		NavigationItem item = new NavigationItem("Spelarinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, PLAYER_INFO_FRAGMENT, true);
		// As a dialog, setupNavigation keeps the screen below it visible and disables home, and
		// onOptionsItemSelected ignores menu items until the dialog is popped.
		item.setIsDialog();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	public void displayIsaPlayerInfo(int playerId, String playerFullName, Team team) {
		// Passes shirt number 0 and the team's numeric id as text; nothing opens without both a
		// team and a name.
		if (team != null && playerFullName != null) {
			displayPlayerInfo(playerId, 0, playerFullName, team.getName(), Integer.toString(team.getId()));
		}
	}
	
	/**
	 * The single path for opening a screen: the caller builds the item, and the item's flags
	 * decide the transaction type, animations, drawer lock and action-bar mode.
	 */
	private void setupNavigation(NavigationItem navigationItem) {
		log.debug("updating navigation with item = %s", navigationItem );
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Stacked items are added over the current fragment, which is paused and, unless the new
		// item is a dialog, hidden so it can come back unchanged when popped.
		if (navigationItem.isAddToStack()) {
			if (navigationItem.isDialog()) {
				actionBar.setHomeButtonEnabled(false);
			}
			if (navigationItem.isNoDrawersMode()) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);			
			}
			if (navigationItem.hasAnimations()) {
				transaction.setCustomAnimations(navigationItem.getInAnimation(), navigationItem.getOutAnimation(), 
						navigationItem.getPopInAnimation(), navigationItem.getPopOutAnimation());
			} else {
				// Fades in and out in both directions when the item has no animations of its own.
				transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			}
			if (navigationStack.isNotEmpty()) {
				navigationStack.top().getFragment().onFragmentPause();
				if (!navigationItem.isDialog()) {
					transaction.hide(navigationStack.top().getFragment());					
				}
			}
			// The tag is the screen code as a decimal string.
			transaction.add(R.id.main, navigationItem.getFragment(), Integer.toString(navigationItem.getFragmentCode()));
			enableHomeButton();
			log.debug("fragment: adding with animation, fragment = %s", navigationItem.getTitle());
		} else {
			enableNavigationDrawer();
			transaction.replace(R.id.main, navigationItem.getFragment(), Integer.toString(navigationItem.getFragmentCode()));
			log.debug("fragment: replacing without animation");
		}

		if (navigationItem.isAddToStack()) {
			transaction.addToBackStack(navigationItem.getTitle());
		} else {
			// A root item whose code is already in navigationStack is a reused fragment, so it is
			// told to resume. The back stack is then cleared, and its pops are queued before this
			// commit.
			if (navigationStack.containsFragment(navigationItem.getFragmentCode())) {
				navigationItem.getFragment().onFragmentResume();
			}
			cleanPopBackStack();
		}

		try {
			// commitAllowingStateLoss avoids the exception a normal commit throws after
			// onSaveInstanceState; any other IllegalStateException is logged, and the navigation
			// state below is still updated.
			transaction.commitAllowingStateLoss();
		} catch(IllegalStateException e) {
			log.error(e, "Failed to commit transaction.");
		}
		
		// Set before the spinner selection, so that spinnerItemSelected, if it runs, dispatches on
		// the new screen's code.
		setCurrentlySelectedFragment(navigationItem.getFragmentCode());
		setActionBarMode(navigationItem.getNavigationMode());

		if (navigationItem.getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(navigationItem.getTitle());
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
			navigationAdapter.setArray(navigationItem.getTitleList());
			log.debug("Selecting item in spinner = %s", navigationItem.getSelectedTitle());
			actionBar.setSelectedNavigationItem(navigationItem.getSelectedTitle());
		}
		// Pushed last, so during the action-bar updates above, navigationStack.top still returns
		// the previous item.
		navigationStack.push(navigationItem);
	}

	private void setActionBarMode(int mode) {
		log.debug("Setting action bar mode = %d", mode);
		actionBar.setNavigationMode(mode);
	}
	
	/**
	 * Called from backStackChanged after a pop, with the new entry count; it brings
	 * navigationStack and the action bar in step with the screen now showing.
	 */
	private void useNavigation(int backStackTop) {
		// Read before popping, because only then does it tell whether a screen remains beneath the
		// popped one.
		boolean navigationStackHasMoreThanOneItem = navigationStack.stackHasMoreThanOneItem();
		NavigationItem top = navigationStack.pop();
		// A back stack at zero means the root screen is showing again, so every item above the
		// first is discarded.
		if (backStackTop == 0) {
			navigationStack.popOfToFirst(); // Main fragment, pop all
		}
		NavigationItem navigationItem = navigationStack.top();
		
		// fall back to the popped item when the stack is empty
		if (navigationItem == null) {
			navigationItem = top;
		}
		
		if (navigationStackHasMoreThanOneItem) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!navigationItem.isDialog()) {
				actionBar.setHomeButtonEnabled(true);
			}
			if (!navigationItem.isNoDrawersMode()) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);			
			}
			if (navigationItem.hasAnimations()) {
				transaction.setCustomAnimations(navigationItem.getInAnimation(), navigationItem.getOutAnimation(), 
						navigationItem.getPopInAnimation(), navigationItem.getPopOutAnimation());
			} else {
				transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);	
			}
			log.debug("fragment: removing with animation, fragment = %s", top.getTitle());
			// The popped item's fragment is removed in a transaction of its own, using the
			// animations of the item now showing.
			transaction.remove(top.getFragment());
			
			if (top.getFragment() instanceof ResultMasterFragment) {
				log.debug("fragment: nulling 'result'");
				// With result dropped, reloadResultFragment logs and returns instead of using a
				// removed screen.
				result = null;
			}
			
			if (top.getFragment() != null) {
				top.getFragment().onFragmentPause();
			}
			
			try {
				transaction.commitAllowingStateLoss();
			} catch(IllegalStateException e) {
				log.error(e, "Failed to commit transaction.");
			}
		}

		
		log.debug("updating navigation with item = %s", navigationItem );
		// Stacked screens show the up arrow and root screens the drawer icon.
		if (navigationItem.isAddToStack()) {
			enableHomeButton();
		} else {
			enableNavigationDrawer();
		}

		// Menu items come back unless the screen now showing hides all options.
		if (!navigationItem.isNoOptionsMode()) {
			unhideMenuItems();			
		}
		
		setCurrentlySelectedFragment(navigationItem.getFragmentCode());

		setActionBarMode(navigationItem.getNavigationMode());

		if (navigationItem.getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(navigationItem.getTitle());
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
			// The spinner entries are reset, but unlike setupNavigation no entry is selected here.
			navigationAdapter.setArray(navigationItem.getTitleList());
		}
		
		if (navigationItem.getFragment() != null) {
			navigationItem.getFragment().onFragmentResume();
		}
	}

	/**
	 * Public entry for fragments; in list mode the title is hidden and the spinner keeps its
	 * current entries.
	 */
	public void setActionBarForFragment(int actionBarStyle, String title) {
		setActionBarMode(actionBarStyle);

		if (actionBarStyle == ActionBar.NAVIGATION_MODE_STANDARD) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		} else if (actionBarStyle == ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		log.debug("onCreateOptionsMenu");
		
		// The menu is inflated afresh on each supportInvalidateOptionsMenu call, so every
		// visibility rule here is reapplied from the current state.
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		
		// A no-options top item hides every inflated item and skips the finer rules.
		if (navigationStack.isNotEmpty() && navigationStack.top().isNoOptionsMode()) {
			int itemCount = menu.size();
			for (int i=0; i<itemCount; i++) {
				menu.getItem(i).setVisible(false);
			}
		} else {
			for(int hiddenId : hiddenMenuItemsIds) {
				MenuItem menuItem = menu.findItem(hiddenId);
				menuItem.setVisible(false);
			}

			if (!topFragmentHasSupportForRefresh()) {
				menu.findItem(R.id.action_refresh).setVisible(false);	
			}
			
			// Kept for onOptionsItemSelected and updateOngoingMatchesMenuItem, which change its
			// icon without a rebuild.
			currentMatchesMenuItem = menu.findItem(R.id.action_current_matches);

			if (!shouldShowCurrentMatchesMenuItem()) {
				currentMatchesMenuItem.setVisible(false);
			}

			
			updateOngoingMatchesMenuItem(matches, currentMatchesMenuItem);
			

		} 
		return super.onCreateOptionsMenu(menu);
	}
	
	private boolean topFragmentHasSupportForRefresh() {
		// Nine screen codes support refresh; for any other current code the refresh item is
		// hidden.
		return currentlySelectedFragment == MATCH_FRAGMENT || 
				currentlySelectedFragment == RESULT_FRAGMENT ||
				currentlySelectedFragment == NEWS_FRAGMENT ||
				currentlySelectedFragment == MATCHES_FRAGMENT ||
				currentlySelectedFragment == TV_FRAGMENT ||
				currentlySelectedFragment == TEAM_FRAGMENT ||
				currentlySelectedFragment == BLOGS_FRAGMENT ||
				currentlySelectedFragment == MATCH_FRAGMENT_FROM_RESULT ||
				currentlySelectedFragment == MATCH_FRAGMENT_FROM_RESULTS;
	}

	private boolean shouldShowCurrentMatchesMenuItem() {
		boolean show = false;
		// Both checks are needed: the code has to say Matches is current, and the top item has to
		// actually hold a MatchesFragment before the cast.
		if (currentlySelectedFragment == MATCHES_FRAGMENT && !navigationStack.isEmpty() && navigationStack.top().getFragment() instanceof MatchesFragment) {
			MatchesFragment matchesFragment = (MatchesFragment) navigationStack.top().getFragment();
			show = matchesFragment.shouldShowOngoingButton();
		}
		return show;
	}

	
	/**
	 * Called once
	 */
	private void setupStatisticsFramework() {
		MobileTaggingFramework.createInstance(getApplicationContext(), getString(R.string.cpid), 
				getString(R.string.app_identifier));
	}

	private void updateTeamSubMenu() {
		// Followed ids come from the stored properties and are mapped through the team map; then
		// the News, Results and Team children of the drawer are rebuilt.
		setupFollowedTeamChoosen(new FollowedTeamsProperties(getBaseContext(), getSportProperties()).getTeamIds());
		setLeftMenuChildItems();
	}
	
	private void updateTeamFragmentSpinner(FollowedTeamsProperties.TeamAddedEvent event) {
		// Only affects the team screen, which switches to spinner mode and selects the last
		// followed team; that child is also marked in the drawer.
		if (currentlySelectedFragment == TEAM_FRAGMENT) {
			setActionBarForFragment(ActionBar.NAVIGATION_MODE_LIST, null);			
			if (!followedTeamsList.isEmpty()) {
				int index = followedTeamsList.size() - 1;
				setupFollowedTeamsSpinnerListAndSelect(index);
				setDrawerSelectionForMenuItem(teamMenuItem, index);
			}
		}
	}
	
	private void updateTeamFragmentSpinner(FollowedTeamsProperties.TeamRemovedEvent event) {
		if (currentlySelectedFragment == TEAM_FRAGMENT) {
			// The team screen falls back to a standard title, taken from the team map entry under
			// the removed id.
			setActionBarForFragment(ActionBar.NAVIGATION_MODE_STANDARD, getTeamIdMap().get(event.getId()).getTitleString());
		}
	}
	
	private void updateTeamFragmentSpinner() {
		if (currentlySelectedFragment == TEAM_FRAGMENT) {
			setupFollowedTeamsSpinnerListAndSelect(0);
		}
	}

	private void setupFollowedTeamsSpinnerListAndSelect(int index) {
		navigationAdapter.setArray(followedTeamsList);
		
		currentSpinnerSelection = 0;
		// Nothing is selected when the list is empty.
		if (!followedTeamsList.isEmpty()) {
			actionBar.setSelectedNavigationItem(index);
		}
	}
		
	private void updateTournamentSubMenu() {
		setupFollowedTournamentChoosen(new FollowedTournamentsProperties(getBaseContext(), getSportProperties()).getTournamentIds());
		setLeftMenuChildItems();
	}
	
	private void updateTournamentFragmentSpinner() {
		// Only the result screen refills its spinner, then shows the first followed tournament.
		if (currentlySelectedFragment == RESULT_FRAGMENT) {
			navigationAdapter.setArray(followedTournamentsList);
			currentSpinnerSelection = 0;
			if (!followedTournamentsList.isEmpty()) {
				actionBar.setSelectedNavigationItem(0);
			}
		}
	}

	private MatchesFragment getMatchesFragmentCreateIfNeeded() {
		// The Matches fragment is created once and reused for each root Matches screen until
		// onDestroy drops it.
		if (matches == null) {
			matches = new MatchesFragment();
		}
		return matches;
	}
	
	private void createAndSwithToMatchesFragment() {
		switchToFragment(getMatchesFragmentCreateIfNeeded(), MATCHES_FRAGMENT, "Matcher");
	}
	
	private ResultMasterFragment getResultMasterFragment() {
		// Always a new fragment, stored in result, so reloadResultFragment targets the screen
		// created most recently.
		result = new ResultMasterFragment();
		log.debug("fragment: creating new ResultMasterFragment");
		return result;
	}

	private void loadResultFragmentOrSection(int navigationNumber) {
		// Reloads in place when the result screen is current; otherwise opens a new one for the
		// tournament at that position in followedTournamentsList.
		if (currentlySelectedFragment == RESULT_FRAGMENT) {
			reloadResultFragment(navigationNumber);
		} else {
			ResultMasterFragment fragment = getResultMasterFragment();
			Bundle arguments = new Bundle();
			Tournament tournament = followedTournamentsList.get(navigationNumber);
			arguments.putSerializable("tournament", tournament);
			fragment.setArguments(arguments);
			switchToFragment(fragment, RESULT_FRAGMENT, null);
		}
	}
	
	private void loadResultFragment(int navigationNumber) {
		ResultMasterFragment fragment = getResultMasterFragment();
		Bundle arguments = new Bundle();
		Tournament tournament = followedTournamentsList.get(navigationNumber);
		arguments.putSerializable("tournament", tournament);
		fragment.setArguments(arguments);
		switchToFragment(fragment, RESULT_FRAGMENT, null);
	}

	private void showResultFragment(int navigationNumber) {
		// On the result screen with its spinner showing, selecting the entry lets
		// spinnerItemSelected reload it. Otherwise a Results list becomes the root, loading
		// silently, unless it is already current, and the result is pushed over it. For example,
		// from Matches, drawer child 2 leaves Results beneath the result for followed tournament
		// 2, so back returns to the list.
		if (currentlySelectedFragment == RESULT_FRAGMENT && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setSelectedNavigationItem(navigationNumber);
		} else {
			if (currentlySelectedFragment != RESULTS_FRAGMENT) {
				cleanPopBackStack();
				showResultsFragmentSilientLoading();
			}
			loadResultFragment(navigationNumber);
		}
	}

/**
 * An open article clears the back stack and drops the news fragment so a fresh one is made; a
 * fresh one loads the section the spinner selects. Otherwise the existing fragment is reused
 * with the new default section and reloaded.
 */
private void loadNewsFragmentOrSection(int navigationNumber) {
	ArticleInfo articleInfo = newsNavigationItems.get(navigationNumber);
	// Already on news: the section is loaded and the spinner kept in step.
	if (currentlySelectedFragment == NEWS_FRAGMENT) {
		news.loadSectionListFromUrl(articleInfo.getSectionUrl());
		if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setSelectedNavigationItem(navigationNumber);
		}
	} else {
		if (currentlySelectedFragment == ARTICLE_FRAGMENT) {
			cleanPopBackStack();
			news = null;
		}
		
		
		if (news == null) {
			news = new NewsSectionFragment();
		} else {
			news.setDefaultSectionUrl(articleInfo.getSectionUrl());
			news.reload();
		}
		switchToFragment(news, NEWS_FRAGMENT, "Alla nyheter");
	}
}
	private void setupUserAgent() {		
		// A throwaway WebView supplies the platform's default user-agent string for
		// URLConnectionHelper and is destroyed at once.
		WebView view = new WebView(this);
		String userAgent = view.getSettings().getUserAgentString();	
		URLConnectionHelper.setUserAgent(userAgent);
		view.destroy();
		log.debug("Setting user agent to %s", userAgent);
	}
	
	private void setupFollowedTeamChoosen(List<String> followedTeamsId) {
		// Keeps the order of the properties; ids missing from the team map, such as a team absent
		// from every current tournament, are dropped, and null gives an empty list.
		followedTeamsList.clear();
		if (followedTeamsId != null) {
			// maps ids from the properties to the known followed teams
			for(String id : followedTeamsId) {
				if (getTeamIdMap().containsKey(id)) {
					followedTeamsList.add(getTeamIdMap().get(id));					
				}
			}
		}
	}

	private Tournament getTournament(int id) {
		return getTournamentMap().get(id);
	}
	
	private void setupFollowedTournamentChoosen(List<Integer> followedTournamentsId) {
		// Same for tournaments: unknown ids drop out because getTournament returns null for them.
		followedTournamentsList.clear();
		if (followedTournamentsId != null) {
			// maps ids from the properties to the known tournaments
			for(int id : followedTournamentsId) {
				Tournament tournament = getTournament(id);
				if (tournament != null) {
					followedTournamentsList.add(tournament);
				}
			}
		}
	}
	
	private SparseArray<Tournament> getTournamentMap() {
		// Built on first use after creation or invalidation, so it reflects the tournament list
		// current at that moment.
		if (tournamentMap == null) {
			tournamentMap = createTournamentMap();
		}
		return tournamentMap;
	}
	
	private SparseArray<Tournament> createTournamentMap() {
		SparseArray<Tournament> map = new SparseArray<Tournament>();
		for(Tournament item : getCurrentTournamentList()) {
			map.put(item.getId(), item);
		}
		return map;
	}
	
	private Map<String, FollowedTeam> getTeamIdMap() {
		if (teamIdMap == null) {
			createTeamMaps();
		}
		return teamIdMap;
	}
	
	private void createTeamMaps() {
		Map<String, FollowedTeam> teamIdMap = new HashMap<String, FollowedTeam>();
		// Keyed by team id as a string; a team in two tournaments keeps the entry of the
		// tournament iterated last, because put overwrites.
		for(Tournament tournament : getCurrentTournamentList()) {
			for (Team item : tournament.getTeams()) {
				FollowedTeam team = FollowedTeam.createFollowedTeamFromTeam(tournament, item, false, getSportProperties());
				teamIdMap.put(Integer.toString(item.getId()), team);
			}
		}
		// Assigned only after the map is complete.
		this.teamIdMap = teamIdMap;
	}
	
	/**
	 * Delivered on the posting thread, so it may run off the UI thread. The maps are only nulled
	 * here, on the UI thread, and rebuilt on next use; the latch gets its second count.
	 */
	public void onEvent(TournamentListReadEvent event) {
		log.debug("Tournament list read. Invalidating tournament list based maps");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				teamIdMap = null;
				tournamentMap = null;
			}
		});
		initializeLatch.countDown();
	}
	
	public void onEventMainThread(TopicTeamSelectedEvent event) {
		showTeamTopicConfigurationFragment(event.getTeam(), event.getTopicGroups());
		// Removing the sticky event keeps the next registerSticky in onResume from delivering it
		// again and reopening the screen.
		getEventBus().removeStickyEvent(event);
	}
	

	
	public void onEventMainThread(TeamTopicNotificationConfigurationFragment.ShowTeamTopicConfigurationEvent event) {
		showTeamTopicConfigurationFragment(event.getTeam());
		// Removed for the same reason, so the configuration screen opens once per event.
		getEventBus().removeStickyEvent(event);
	}
	
	public void onEventMainThread(LockedTopicClickEvent event) {
		// Only logged; nothing opens.
		log.debug("locked topic clicked");
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamAddedEvent event) {
		// Drawer children are rebuilt first, then the team screen's spinner is updated from the
		// refreshed followedTeamsList.
		updateTeamSubMenu();
		updateTeamFragmentSpinner(event);
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamRemovedEvent event) {
		updateTeamSubMenu();
		updateTeamFragmentSpinner(event);
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamsSetEvent event) {
		updateTeamSubMenu();
		updateTeamFragmentSpinner();
	}

	public void onEventMainThread(FollowedTournamentsProperties.TournamentAddedEvent event) {
		// An added tournament only rebuilds the drawer; the result spinner is refreshed on
		// TournamentsSetEvent.
		updateTournamentSubMenu();
	}

	public void onEventMainThread(FollowedTournamentsProperties.TournamentsSetEvent event) {
		updateTournamentSubMenu();
		updateTournamentFragmentSpinner();
	}

	private void showTeamTopicConfigurationFragment(Team team) {
		TeamTopicNotificationConfigurationFragment fragment = new TeamTopicNotificationConfigurationFragment();
		// Stacked without drawers or menu items, titled with the team name.
		NavigationItem item = new NavigationItem(team.getName(), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TEAMS_TO_FOLLOW_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}
	
	private void showTeamTopicConfigurationFragment(Team team, List<TopicGroup> topicGroup) {
		log.debug("team = %s, topicGroup = %s", team, topicGroup);
		// Posted sticky before the screen exists, so the topic groups stay on the bus for the
		// fragment to receive when it registers.
		getEventBus().postSticky(new TeamTopicNotificationConfigurationFragment.TeamTopicGroupsUpdateEvent(topicGroup));
		TeamTopicNotificationConfigurationFragment fragment = new TeamTopicNotificationConfigurationFragment();
		NavigationItem item = new NavigationItem(team.getName(), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TEAMS_TO_FOLLOW_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
		
	}
	
	private List<Tournament> getTournamentList() {
		List<Tournament> list = getTournamentListForSport(PropertiesHelper.getTournamentsUrl());
		if (list == null) {
			list = Collections.emptyList();
		}
		return list;
	}
	
	private void invalidateCachedTournamentData() {
		log.debug("invalidate cached tournament data");
		// Rebuilt lazily by getTournamentMap and getTeamIdMap.
		tournamentMap = null;
		teamIdMap = null;
	}
	
	@Override
	public void onDestroy() {
		// Drops the cached fragment references held by this activity.
		news = null;
		newsArticle = null;
		relatedArticles = null;
		matches = null;
		match = null;
		results = null;
		teams = null;
		result = null;
		tv = null;
		info = null;
		super.onDestroy();
	}
	
//==========================================================================================================================
// Implemented fragment listener interfaces

	@Override
	public void onMatchSelected(Tournament tournament, MatchBasicInfo matchInfo) {
		showMatchForId(tournament, matchInfo);
	}

	private void showMatchForId(Tournament tournament, MatchBasicInfo matchInfo) {
		// A new match screen each time, with the match and its tournament serialized into its
		// arguments.
		match  = new MatchMasterFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("matchInfoKey", matchInfo);
		bundle.putSerializable("league", tournament);
		match.setArguments(bundle);
		switchToFragment(match, MATCH_FRAGMENT, "Matchinfo");
	}

	public void onEventMainThread(NewsArticlePresenter.LoadBloggArticleEvent event) {
		BaseArticleInfo articleInfo = event.getArticleInfo();
		// Blog posts open as a stacked web-view screen without drawers or menu items.
		setupNavigation(createBloggNavigationItem(articleInfo.getTitle(), articleInfo.getLinkUrl()));
	}

	public void onEventMainThread(NewsArticlePresenter.LoadLivePuffArticleEvent event) {
		BaseArticleInfo articleInfo = event.getArticleInfo();
		// Live-puff links leave the app and open in an external browser.
		showUrlInExternalBrowser(articleInfo.getLinkUrl());
	}

	private NavigationItem createBloggNavigationItem(String title, String url) {
		BloggFragment bloggFragment = new BloggFragment();
		Bundle arguments = new Bundle();
		arguments.putString("webviewBloggUrl", url);
		bloggFragment.setArguments(arguments);
		NavigationItem item = new NavigationItem(title, ActionBar.NAVIGATION_MODE_STANDARD, bloggFragment, BLOGS_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		return item;
	}
	
	public void onEventMainThread(NewsArticlePresenter.LoadArticleListEvent event) {
		ArticleInfo articleInfo = event.getArticleInfo();
		TvListFragment fragment = new TvListFragment();
		// A new TV list for that section is stacked over the current screen, without drawers or
		// menu items.
		fragment.setDefaultSectionUrl(articleInfo.getSectionUrl());
		NavigationItem item = new NavigationItem(articleInfo.getTitle(), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TV_HIGHLIGHT_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	public void onEventMainThread(NewsArticlePresenter.LoadArticleEvent event) {
		BaseArticleInfo articleInfo = event.getArticleInfo();
		String title;
		// The title is a fixed string on the team and related-articles screens and the article's
		// own title elsewhere; it becomes the breadcrumb of the article screen.
		if (currentlySelectedFragment == TEAM_FRAGMENT) {
			title = getString(R.string.team_news);
		} else if (currentlySelectedFragment == RELATED_ARTICLES_FRAGMENT) {
			title = "Relaterade artiklar";
		} else {
			title = articleInfo.getTitle();
		}
		showArticle(articleInfo.getId(), articleInfo.getUrl(), event.getCategoryPrefix(), title);
	}

	/** Opens an article screen over the current one, the news list's and a news push's way. */
	private void showArticle(int articleId, String articleUrl, String categoryForStatistics, String title) {
		// The category string goes to the article fragment for statistics; ARTICLE_FRAGMENT items
		// hide the drawers and menu items.
		Bundle bundle = new Bundle();
		bundle.putInt("articleId", articleId);
		bundle.putString("articleUrl", articleUrl);
		bundle.putString("categoryForStatistics", categoryForStatistics);
		newsArticle = new NewsArticleFragment();	
		newsArticle.setArguments(bundle);
		switchToFragment(newsArticle, ARTICLE_FRAGMENT, title);
	}

	public void onEventMainThread(DisplayLivePuffEvent event) {
		NewsArticlePresenter presenter = new NewsArticlePresenter(getBaseContext(), "livePuff");
		presenter.showArticleItem(event.getLivePuffArticleInfo().getArticleInfo());
	}

	@Override
	public void onRelatedNewsArticledSelected() {
		relatedArticles = new RelatedNewsSectionFragment();
		switchToFragment(relatedArticles, RELATED_ARTICLES_FRAGMENT, "Relaterade artiklar");
	}

	@Override
	public void onResultSelected(final FollowedTournament tournament) {
		// Id 0 marks the manage entry, which opens the followed-tournaments settings.
		if (tournament.getId() == 0) { // manage sections item
			startFollowedTournamentsSelection();
		} else {
			log.debug("tournament selected = %s", tournament);
			String breadCrumb = tournament.getName();
			currentSpinnerSelection = getSelectedIndex(followedTournamentsList, tournament.getId());
			log.debug("onResultSelected: selected index = %d", currentSpinnerSelection);
			// For a tournament not followed (index -1), a titled non-spinner result screen opens;
			// getResultMasterFragment runs as the argument, so result already holds the new screen
			// when reloadResultFragment loads the tournament, and only the Results group is
			// marked. Followed tournaments take the spinner path.
			if (currentSpinnerSelection == -1) {
				switchToFragment(getResultMasterFragment(),	RESULT_FRAGMENT, breadCrumb);
				reloadResultFragment(tournament);
				setResultDrawerSelection();
			} else {
				loadResultFragmentOrSection(currentSpinnerSelection);
			}
		}
	}

	@Override
	public void onResultShortcutSelected(int tournamentId) {
		// Non-positive ids do nothing; the shortcut screen is stacked without drawers or menu
		// items and is flagged shortcutInvoked.
		if (tournamentId > 0) {
			ResultMasterFragment fragment = new ResultMasterFragment();
			
			Tournament tournament = getTournament(tournamentId);
			Bundle arguments = new Bundle();
			arguments.putSerializable("tournament", tournament);
			arguments.putBoolean("shortcutInvoked", true);
			fragment.setArguments(arguments);
			NavigationItem navigationItem = new NavigationItem(tournament.getName(), ActionBar.NAVIGATION_MODE_STANDARD, fragment, RESULT_FRAGMENT, true); 
			navigationItem.setNoDrawersMode();
			navigationItem.setNoOptionsMode();
			setupNavigation(navigationItem);
		}
	}

	@Override
	public void onFollowedTournamentTeamSelected(FollowedTeam team) {
		showTeamInfo(team);
	}

	@Override
	public void showTeamFromMatch(Tournament tournament, Team team) {
		showTeamInfo(tournament, team, false);
	}

	private void showTeamInfo(FollowedTeam team) {
		// indexOf gives -1 for a team that is not followed, which makes showTeamInfo use a plain
		// titled screen instead of the spinner.
		this.currentSpinnerSelection = this.followedTeamsList.indexOf(team);
		showTeamInfo(team.getTournament(), team.getTeam(), this.currentSpinnerSelection != -1);
	}


	private void showTeamInfo(Tournament tournament, Team team, boolean userFollowedTeam) {
		
		TeamMasterFragment fragment = getTeamMasterFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("team", team);
		bundle.putSerializable("tournament", tournament);
		fragment.setArguments(bundle);
		
		NavigationItem navigationItem;
		// Followed teams get the followed-teams spinner at currentSpinnerSelection; other teams
		// get a title with the team name.
		if (userFollowedTeam) {
			navigationItem = new NavigationItem(followedTeamsList, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_LIST, fragment, TEAM_FRAGMENT, true); 
		} else {
			navigationItem = new NavigationItem(team.getName(), ActionBar.NAVIGATION_MODE_STANDARD, fragment, TEAM_FRAGMENT, true);
		}

		setupNavigation(navigationItem);
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Does not add to back stack
	 */
	private void reloadTeamFragment(int navigationItemPosition) {
		if (teamFragment == null) {
			log.warn(new Exception(), "result is null at this call, returning");
		} else {
			// Updates the existing team screen in place with the team at that position and reloads
			// it from the backend.
			FollowedTeam team = followedTeamsList.get(navigationItemPosition);
			teamFragment.setTeamData(team.getTournament(), team.getTeam());
			teamFragment.loadTeamInfoFromBackend();
		}
	}
		
	private void showTeamFragment(int navigationItemPosition) {
		// Mirrors showResultFragment: in spinner mode only the selection changes; otherwise a
		// Teams list becomes the root, unless it is current, and the team is pushed over it.
		if (currentlySelectedFragment == TEAM_FRAGMENT && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			navigationAdapter.setArray(followedTeamsList);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setSelectedNavigationItem(navigationItemPosition);
		} else {
			if (currentlySelectedFragment != TEAMS_FRAGMENT) {
				cleanPopBackStack();
				showTeamsFragmentSilentLoading();
			}
			showTeamInfo(followedTeamsList.get(navigationItemPosition));
		}
	}


	/**
	 * Does not add to back stack
	 */
	private void reloadResultFragment(int navigationItemPosition) {
		if (result == null) {
			log.warn(new Exception(), "result is null at this call, returning");
		} else {
			// Updates the existing screen in place; no navigation happens.
			result.setTournament(followedTournamentsList.get(navigationItemPosition));
			loadResultView();
		}
	}

	private void reloadResultFragment(FollowedTournament tournament) {
		if (result == null) {
			log.warn(new Exception(), "result is null at this call, returning");
		} else {
			result.setTournament(tournament.getTournament());
			loadResultView();
		}
	}


	private void loadResultView() {
		result.loadTournamentInfoFromBackend();		
	}
	
	
	
	
	private int getSelectedIndex(List<Tournament> followedTournaments, int tournamentId) {
		// Linear search by id: for ids 3, 8 and 12, id 8 gives 1 and id 5 gives -1.
		for (int i=0, n = followedTournaments.size(); i<n; i++ ) {
			if (tournamentId == followedTournaments.get(i).getId()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onMatchSelectedFromSchedule(Tournament tournament, MatchBasicInfo match, boolean invokedFromShortcut) {
		log.debug("currentSelectedFragment = %d", currentlySelectedFragment);
		int goingToFragment;
		// Schedule taps from a result opened through the Results list keep the "from results"
		// code; all others use the "from result" code.
		if (currentlySelectedFragment == RESULT_FRAGMENT_FROM_RESULTS) {
			goingToFragment = MATCH_FRAGMENT_FROM_RESULTS;
		} else {
			goingToFragment = MATCH_FRAGMENT_FROM_RESULT;
		}

		MatchMasterFragment selectedMatch = new MatchMasterFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("invokedFromResult", true);
		bundle.putSerializable("league", tournament);
		bundle.putSerializable("matchInfoKey", match);

		selectedMatch.setArguments(bundle);

		// From a shortcut, the match is stacked without drawers or menu items; otherwise
		// switchToFragment builds its item.
		if (invokedFromShortcut) {
			NavigationItem navigationItem = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, selectedMatch, MATCH_FRAGMENT_FROM_RESULT, true);
			navigationItem.setNoDrawersMode();
			navigationItem.setNoOptionsMode();
			setupNavigation(navigationItem);
		} else {
			switchToFragment(selectedMatch, goingToFragment, null);
		}
		setActionBarForFragment(ActionBar.NAVIGATION_MODE_STANDARD, "Matchinfo");
	}
	

//==========================================================================================================================	
// Drawer menu
	
	private void setLeftMenuGroupParents() {
		// The group order here is the order of leftMenuItems, whose positions onLeftGroupClick and
		// onLeftMenuChildClick receive; Matches, TV and Blogs get no children.
		newsMenuItem = new SideMenuItem("Nyheter", createNewsMenuItems(), new Runnable() {
			@Override
			public void run() {
				showNewsFragment();
			}
		});

		matchesMenuItem = new SideMenuItem("Matcher", new Runnable() {
			@Override
			public void run() {
				showMatchesFragment();
			}
		});
		
		resultsMenuItem = new SideMenuItem("Resultat", createResultMenuItems(), new Runnable() {
			@Override
			public void run() {
				showResultsFragment();
			}
		});

		teamMenuItem = new SideMenuItem("Lag", createTeamMenuItems(), new Runnable() {
			@Override
			public void run() {
				showTeamsFragment();
			}
		});
		
		SideMenuItem tvMenuItem = new SideMenuItem("TV", new Runnable() {
			@Override
			public void run() {
				showTvFragment();
			}
		});
		
		SideMenuItem bloggarMenuItem = new SideMenuItem("Bloggar", new Runnable() {
			@Override
			public void run() {
				showBlogsFragment();
			}
		});

		leftMenuItems.clear();
		
		leftMenuItems.add(newsMenuItem);
		leftMenuItems.add(matchesMenuItem);
		leftMenuItems.add(resultsMenuItem);
		leftMenuItems.add(teamMenuItem);
		leftMenuItems.add(tvMenuItem);
		leftMenuItems.add(bloggarMenuItem);

	}
	
	private void setRightMenuGroupParents() {
		// Five right-drawer groups; only settings has children, and tapping the settings group
		// itself also opens the followed-tournaments settings.
		SideMenuItem settingMenuItem = new SideMenuItem("Inställningar", createSettingsMenuItems(), new Runnable() {
			@Override
			public void run() {
				startFollowedTournamentsSelection();
			}
		});
		
		SideMenuItem notificationsMenuItem = new SideMenuItem(getString(R.string.push_notifications), new Runnable() {		
			@Override
			public void run() {
				startTopicsSelection();
			}
		});
		
		SideMenuItem infoMenuItem = new SideMenuItem("Info om appen", new Runnable() {		
			@Override
			public void run() {
				showAppInfo();
			}
		});
		
		SideMenuItem tipsaMenuItem = new SideMenuItem("Tipsa om appen", new Runnable() {		
			@Override
			public void run() {
				startRecommendActivity();
			}
		});
		
		SideMenuItem feedbackMenuItem = new SideMenuItem("Feedback om appen", new Runnable() {		
			@Override
			public void run() {
				startFeedbackActivity();
			}
		});

		rightMenuItems.clear();

		rightMenuItems.add(settingMenuItem);
		rightMenuItems.add(notificationsMenuItem);
		rightMenuItems.add(infoMenuItem);
		rightMenuItems.add(tipsaMenuItem);
		rightMenuItems.add(feedbackMenuItem);

	}

	private List<SideMenuItem> createSettingsMenuItems() {
		// Three fixed settings children: followed tournaments, followed teams and the news section
		// filter.
		return Arrays.asList(
				new SideMenuItem(getString(R.string.followed_tournaments), new Runnable() {
					@Override
					public void run() {
						startFollowedTournamentsSelection();
					}
				}),
				new SideMenuItem(getString(R.string.followed_teams), new Runnable() {
					@Override
					public void run() {
						startFollowedTeamsSelection();
					}
				}),
				new SideMenuItem("Filtrera nyhetssektioner", new Runnable() {							
					@Override
					public void run() {
						showArticleFilterActivity();
					}
				}));
	}
	
private List<SideMenuItem> createNewsMenuItems() {
	List<SideMenuItem> list = new ArrayList<SideMenuItem>();
	for (final ArticleInfo item : newsNavigationItems) {
		SideMenuItem menuItem = new SideMenuItem(item.getTitleString(), new Runnable() {
			@Override
			public void run() {
				// The position is looked up at tap time, so it follows the list as it is then.
				loadNewsFragmentOrSection(newsNavigationItems.indexOf(item));
			}
		});
		list.add(menuItem);
	}
	return list;
}
	
	
	private List<SideMenuItem> createResultMenuItems() {
		List<SideMenuItem> list = new ArrayList<SideMenuItem>();
		// With nothing followed, a single child opens the chooser instead.
		if (followedTournamentsList.isEmpty()) {
			list = createEmptyFollowedTournamentList();
		} else {
			int index = 0;
			for (Tournament team : followedTournamentsList) {
				// Each child stores its position, which matches the spinner position because both
				// come from followedTournamentsList.
				list.add((createFollowedTournament(team, index++)));		
			}			
		}
		return list;
	}
	

	private List<SideMenuItem> createTeamMenuItems() {
		List<SideMenuItem> list = new ArrayList<SideMenuItem>();
		if (followedTeamsList.isEmpty()) {
			list = createEmptyFollowedTeamsList();
		} else {
			int index = 0;
			for (FollowedTeam team : followedTeamsList) {
				// The tournament name is added only when sameTeamNameAlreadyExists reports another
				// followed team with the same name.
				boolean showTournamentName = FollowedSelectedTeamsListAdapter.sameTeamNameAlreadyExists(team, followedTeamsList);
				list.add((createFollowedTeam(team, index++, showTournamentName)));		
			}			
		}
		return list;
	}
	
	private List<SideMenuItem> createEmptyFollowedTournamentList() {
		return Arrays.asList(new SideMenuItem(getString(R.string.followed_tournaments_add_button), new Runnable() {
			@Override
			public void run() {
				startFollowedTournamentsSelection();
			}
		}));
	}
	
	private SideMenuItem createFollowedTournament(Tournament tournament, final int spinnerIndex) {
		return new SideMenuItem(tournament.getTitleString(), new Runnable() {
			@Override
			public void run() {
				showResultFragment(spinnerIndex);
			}
		});
	}
	

	private List<SideMenuItem> createEmptyFollowedTeamsList() {
		return Arrays.asList(new SideMenuItem(getString(R.string.followed_teams_add_button), new Runnable() {
					@Override
					public void run() {
						startFollowedTeamsSelection();
					}
				}));
	}

	private SideMenuItem createFollowedTeam(FollowedTeam team, final int spinnerIndex, boolean showTournamentName) {
		return new SideMenuItem(team.getTitleString(), (showTournamentName ? team.getTournament().getName() : null), new Runnable() {
			@Override
			public void run() {
				showTeamFragment(spinnerIndex);
			}
		});
	}


	private void setLeftMenuChildItems() {
		// Refills in place the children of the three data-driven groups, then notifies the
		// adapter.
		newsMenuItem.getChildren().clear();
		newsMenuItem.getChildren().addAll(createNewsMenuItems());

		resultsMenuItem.getChildren().clear();
		resultsMenuItem.getChildren().addAll(createResultMenuItems());

		teamMenuItem.getChildren().clear();
		teamMenuItem.getChildren().addAll(createTeamMenuItems());
		
		leftSideAdapter.notifyDataSetChanged();
	}
	
	private void onLeftMenuChildClick(int groupPosition, int childPosition) {
		// The child position is also the spinner position, so it is stored before the action runs,
		// and the action builds spinner items from currentSpinnerSelection.
		updatedCurrentLeftDrawerSelectionIndicators(groupPosition, childPosition);
		currentSpinnerSelection = childPosition;
		leftMenuItems.get(groupPosition).getChildren().get(childPosition).getActionCommand().run();
	}
	
	private void closeLeftDrawer() {
		drawerLayout.closeDrawer(Gravity.LEFT);	
		log.debug("closing left drawer");
	}
	
	private void closeRightDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
		log.debug("closing right drawer");
	}

	private void openRightDrawer() {
		drawerLayout.openDrawer(Gravity.RIGHT);
		log.debug("opening right drawer");
	}

	
	private void onLeftGroupClick(int groupPosition) {
		
		// Runs the action first, then marks only the group.
		leftMenuItems.get(groupPosition).getActionCommand().run();
		updatedCurrentLeftDrawerSelectionIndicators(groupPosition, NO_CHILD_SELECTED);
	}
	
	
	

	private void showTvFragment() {
		// Created once with the latest-TV URL and reused afterwards.
		if (tv == null) {
			tv = new TvListFragment();
			tv.setDefaultSectionUrl(PropertiesHelper.getLatestTvUrl());
		}
		
		switchToFragment(tv, TV_FRAGMENT, "TV");
	}

	private void showBlogsFragment() {
		
		// A fresh news fragment on each visit, used as a root screen with the BLOGS_FRAGMENT code.
		NewsSectionFragment blog = new NewsSectionFragment();
		
		NavigationItem navigationItem = new NavigationItem("Bloggar", ActionBar.NAVIGATION_MODE_STANDARD, blog, BLOGS_FRAGMENT, false);
		setupNavigation(navigationItem);
		// loaded after the screen is committed, so the list arrives when the screen is shown
		blog.loadSectionListFromUrl(PropertiesHelper.getBlogsUrl());
	}
	
	private void setCurrentlySelectedFragment(int pos) {
		log.verbose("setting currently selected fragment = %d", pos);
		currentlySelectedFragment = pos;
	}

	private void onRightGroupClick(int groupPosition) {
		rightMenuItems.get(groupPosition).getActionCommand().run();
	}

	private void onRightMenuChildClick(int groupPosition, int childPosition) {
		rightMenuItems.get(groupPosition).getChildren().get(childPosition).getActionCommand().run();
	}
	
	private void showAppInfo() {
		if (info == null) {
			info = new AboutFragment();
		}

		// Clears stacked screens before pushing the info screen, so back from it returns to the
		// root.
		cleanPopBackStack();
		switchToFragment(info, INFO_FRAGMENT, "Information");
		doStatisticsRequest("info/omappen");
	}

	private void showTeamsFragmentSilentLoading() {
		TeamsFragment fragment = getTeamsFragment();
		// The flag goes into the cached fragment's own argument bundle, which getTeamsFragment
		// creates once.
		fragment.getArguments().putBoolean("silentLoading", true);
		setupTeamsFragment(fragment);
	}
	
	
	private void showTeamsFragment() {
		setupTeamsFragment(getTeamsFragment());
	}

	private TeamsFragment getTeamsFragment() {
		// Created once with an empty argument bundle, so callers can put flags into getArguments()
		// without a null check.
		if (teams == null) {
			teams = new TeamsFragment();
			teams.setArguments(new Bundle());
		}
		return teams;
	}
	
	

	private void showMatchesFragment() {
		switchToFragment(getMatchesFragmentCreateIfNeeded(), MATCHES_FRAGMENT, "Matcher");
	}


	private void setupTeamsFragment(TeamsFragment teams) {
		NavigationItem navigationItem = new NavigationItem("Lag", ActionBar.NAVIGATION_MODE_STANDARD, teams, TEAMS_FRAGMENT, false);
		setupNavigation(navigationItem);
		supportInvalidateOptionsMenu();
	}
	
	
	
	
	private void showResultsFragmentSilientLoading() {
		ResultsFragment fragment = getResultsFragment();
		fragment.getArguments().putBoolean("silentLoading", true);
		setupResultsFragment(fragment);
	}
	
	
	private void showResultsFragment() {
		setupResultsFragment(getResultsFragment());
	}
	

	private void showNewsFragment() {
		// With no sections chosen, a toast says so instead of an empty screen opening.
		if (newsNavigationItems.size() == 0) {
			displayLongToast(R.string.news_no_sections_choosen);
		} else {
			currentSpinnerSelection = 0;
			loadNewsFragmentOrSection(0);
		}
	}
	
	private ResultsFragment getResultsFragment() {
		if (results == null) {
			results = new ResultsFragment();
			results.setArguments(new Bundle());
		}
		return results;
	}

	
	private void setupResultsFragment(ResultsFragment results) {
		NavigationItem navigationItem = new NavigationItem("Resultat", ActionBar.NAVIGATION_MODE_STANDARD, results, RESULTS_FRAGMENT, false);
		setupNavigation(navigationItem);
		supportInvalidateOptionsMenu();
	}
	

	
	private void updatedCurrentLeftDrawerSelectionIndicators(int groupPosition, int childPosition) {
		// Marks exactly the given group and, when childPosition is not -1, that one child; a group
		// position of -1 clears all marks. Nothing happens before the adapter exists.
		if (!leftMenuItems.isEmpty()) {
			if (leftSideAdapter != null) {
				for (int i=0; i<leftMenuItems.size(); i++) {
					SideMenuItem parent = leftMenuItems.get(i);
					parent.setSelected(i == groupPosition);
					List<SideMenuItem> children = parent.getChildren();
					for(int j=0; j<children.size(); j++) {
						SideMenuItem child = children.get(j);
						child.setSelected(i == groupPosition && j == childPosition);
					}
				}
				leftSideAdapter.notifyDataSetChanged();				
			}
		}
	}



	private class RightMenuButtonListener implements NavigationDrawerExpandableAdapter.MenuButtonListener {
		
		// Child
		@Override
		public void onMenuButtonPressed(final int groupPosition, final int childPosition) {
			// Pressing a drawer entry only queues its action and closes the drawer; drawerClosed
			// then runs the action.
			addPendingMenuOperation(new Runnable() {
				@Override
				public void run() {
					onRightMenuChildClick(groupPosition, childPosition);
				}
			});
			closeRightDrawer();
		}
		
		// Group
		
		@Override
		public void onMenuButtonPressed(final int groupPosition) {
			addPendingMenuOperation(new Runnable() {
				@Override
				public void run() {
					onRightGroupClick(groupPosition);
				}
			});
			closeRightDrawer();
		}
	}
	
	

	private class LeftMenuButtonListener implements NavigationDrawerExpandableAdapter.MenuButtonListener {
		
		// Child
		
		@Override
		public void onMenuButtonPressed(final int groupPosition, final int childPosition) {
			// Same for the left drawer: the action runs from drawerClosed once the drawer has
			// closed.
			addPendingMenuOperation(new Runnable() {
				@Override
				public void run() {
					onLeftMenuChildClick(groupPosition, childPosition);
				}
			});
			closeLeftDrawer();
		}
		
		// Group
		
		@Override
		public void onMenuButtonPressed(final int groupPosition) {
			addPendingMenuOperation(new Runnable() {
				@Override
				public void run() {
					onLeftGroupClick(groupPosition);
				}
			});
			closeLeftDrawer();
		}
	}
	
//==============================================================================================	
	
	private boolean spinnerItemSelected(int itemPosition, long itemId) {
		// Returns whether the pick was handled; positions past the end of a followed list, and
		// picks on any other screen, report false.
		boolean handled = true;

		log.debug("spinnerItemSelected(%d, %d)", itemPosition, itemId);
		currentSpinnerSelection = itemPosition;
		if (currentlySelectedFragment == NEWS_FRAGMENT) {
			ArticleInfo articleInfo = newsNavigationItems.get(itemPosition);
			// a section the news screen already has (from a drawer tap) is not downloaded again
			if (!articleInfo.getSectionUrl().equals(news.getSectionUrl())) {
				news.loadSectionListFromUrl(articleInfo.getSectionUrl());
			}
			setDrawerSelectionForMenuItem(newsMenuItem, itemPosition);
		} else if (currentlySelectedFragment == RESULT_FRAGMENT) {
						
			if (itemPosition < followedTournamentsList.size()) {
				reloadResultFragment(actionBar.getSelectedNavigationIndex());
				setDrawerSelectionForMenuItem(resultsMenuItem, itemPosition);
			} else {
				log.debug("navigationItemSelected: itemPosition = %d", itemPosition);
				log.debug("navigationItemSelected: followedTournamentsList size = %d", followedTournamentsList.size());
				handled = false;
			} 			
		} else if (currentlySelectedFragment == TEAM_FRAGMENT) {
			if (itemPosition < followedTeamsList.size()) {			
				reloadTeamFragment(actionBar.getSelectedNavigationIndex());
				setDrawerSelectionForMenuItem(teamMenuItem, itemPosition);
			} else {
				log.debug("navigationItemSelected: itemPosition = %d", itemPosition);
				log.debug("navigationItemSelection: followedTeamsList size = %d", followedTeamsList.size());
				handled = false;
			} 			
		} else {
			handled = false;
		}
		return handled;
	}


	private void setDrawerSelectionForMenuItem(SideMenuItem menuItem, int childIndex) {
		// indexOf finds the group among leftMenuItems; a missing group gives -1, which clears
		// every mark.
		int groupIndex = leftMenuItems.indexOf(menuItem);
		updatedCurrentLeftDrawerSelectionIndicators(groupIndex, childIndex);
		
	}
	
	@Override
	public void setResultDrawerSelection() {
		// Public hook that marks only the Results group, with no child.
		setDrawerSelectionForMenuItem(resultsMenuItem, NO_CHILD_SELECTED);
	}

	@Override
	public void setTeamDrawerSelection() {
		setDrawerSelectionForMenuItem(teamMenuItem, NO_CHILD_SELECTED);
	}

	private void startRecommendActivity() {
		String emailtitle = getString(R.string.info_recommend_chooser_title);
		String emailsubject = getString(R.string.info_recommend_subject);
		String emailtext = getString(R.string.info_recommend_body);
		String url = getString(R.string.infoUrl);
		// The body resource is a format string into which the info URL is inserted; the text goes
		// both into EXTRA_TEXT and into sms_body for messaging apps.
		String send_string = String.format(emailtext, url);

		Intent share = new Intent(android.content.Intent.ACTION_SEND);	 
		share.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		share.putExtra(android.content.Intent.EXTRA_SUBJECT,emailsubject);
		share.putExtra(android.content.Intent.EXTRA_TEXT, send_string);	 
		share.putExtra("sms_body", send_string);
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, emailtitle));
		doStatisticsRequest("info/tipsa");
	}

	private void startFeedbackActivity() {
		String chooserTitle = getString(R.string.info_feedback_chooser_title);
		String emailAddress = getString(R.string.info_feedback_email);
		String subject = getString(R.string.info_feedback_subject);
		String body = getString(R.string.info_feedback_body);

		Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + emailAddress));

		// The message/rfc822 type and the address array target email apps in the chooser.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] {emailAddress});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT,    body);
		startActivity(Intent.createChooser(emailIntent, chooserTitle));
		doStatisticsRequest("info/synpunkter");
	}

	/**
	 * Public and static so the framework can recreate it through its no-argument constructor; it
	 * shows the odds URL on a gray background.
	 */
	public static class OddsFragment extends BasicWebViewFragment {
		@Override
		protected String getUrl() {
			return PropertiesHelper.getOddsUrl();
		}

		@Override
		protected int getBackgroundColor() {
			return getResources().getColor(R.color.oddset_background_gray);
		}
	}

}
