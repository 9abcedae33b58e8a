/*
 * Shows one hockey match: a header with team names, score and status above a pager of tabs, kept
 * current by downloading the match JSON. A resume reads the match, tournament and flags from the
 * fragment arguments and starts an initial load. A background thread fetches and parses the data
 * and posts a typed message to DownloadHandler, which calls matchLoaded, noNewData or
 * downloadFailed on the UI thread. matchLoaded works out which tab fragments the data supports,
 * rebuilds the pager only when that tab list changed, and hands the data to the adapter's
 * fragments. While the match date is today, each load that finishes with data or with no change
 * schedules one more fetch 15 seconds later, and onPause cancels it. The host activity must
 * implement OnResultShortcutSelectedListener.
 */
package se.ixdazo.sportbladet.hockey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.Event;
import se.ixdazo.sportbladet.data.Goal;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.MatchInfo;
import se.ixdazo.sportbladet.data.Odds;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.MatchEventsSectionedAdapter;
import se.ixdazo.sportbladet.util.MatchGoalListAdapter;
import se.ixdazo.sportbladet.util.MatchHighlightListAdapter;
import se.ixdazo.sportbladet.util.MatchOddsListAdapter;
import se.ixdazo.sportbladet.util.MatchStatisticsListAdapter;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.PropertiesHelper;

public class MatchMasterFragment extends BaseFragment {
	private static final Logger log = Logger.getLogger();
	/**
	 * Delay between the end of one load and the next fetch: 15000 ms.
	 */
	private static final long POLL_TIME_MILLIS = TimeUnit.SECONDS.toMillis(15L);
	public final static String MATCH_ID = "matchId";
	public final static String MATCH_INFO = "matchInfoKey";
	public final static String MATCH_TOURNAMENT = "league";
	public final static String MATCH_TOURNAMENT_ID = "leagueId";
	public final static String MATCH_TOURNAMENT_NAME = "leagueName";
	public final static String INVOKED_FROM_RESULT = "invokedFromResult";

	/**
	 * Shortest time in milliseconds an initial load takes; a faster load sleeps for the rest
	 * before it reports.
	 */
	private static final long FAKE_WORK_TIME = 500;
	protected static Bitmap homeLogoBitmap;
	protected static Bitmap awayLogoBitmap;
	private boolean isActive;
	private TextView homeTeamName;
	private TextView awayTeamName;
	private TextView homeTeamScore;
	private TextView awayTeamScore;
	private TextView scoreDivider;
	private TextView matchStatus;
	private ImageView bottomAdButton;
	/**
	 * Match from the latest successful parse, null until then; team taps, the today check and the
	 * live statistics tab read it.
	 */
	private Match lastMatchData;
	private int matchId;
	private Handler pollerHandler;
	private String tournamentName;
	private int tournamentId;
	private boolean invokedFromResult;
	private Tournament tournament;
	private ImageView homeTeamLogo;
	private ImageView awayTeamLogo;
	/**
	 * When true, the next onResume skips its reload once and clears the flag, leaving isActive and
	 * polling as onPause left them.
	 */
	private boolean doNotReloadOnResume;
	private MatchHighLightsFragment highLightsFragment;
	private MatchGoalFragment goalFragment;
	private MatchEventFragment eventFragment;
	private MatchNoDataFragment noDataFragment;
	private MatchStatisticsFragment statisticsFragment;
	private PlayerLineupFragment lineupFragment;
	private MatchWebviewFragment liveTableFragment;
	private MatchWebviewFragment liveStatisticsFragment;
	/**
	 * Starts as an immutable empty list and is replaced once by a filled list; while it stays
	 * empty, each load tries to build it again.
	 */
	private List<MatchWebviewFragment> coverItLiveFragments = Collections.emptyList();
	/**
	 * hasMatchViewConfigurationChanged compares the new tab list against this adapter to decide
	 * whether the pager is rebuilt.
	 */
	private MatchInfoPagerAdapter matchPagerAdapter;
	private ViewPager viewPager;
	private OnResultShortcutSelectedListener callback;

	/**
	 * Cache match info so that we can drop the data set if it has not changed
	 */
	private String cachedMatchInfoJson;

	/**
	 * Callbacks to the host for the tournament results shortcut, a tapped team and the odds ad
	 * button.
	 */
	public interface OnResultShortcutSelectedListener {
		public void onResultShortcutSelected(int tournamentId);
		public void showTeamFromMatch(Tournament tournament, Team team);
		public void showOddsAdWebView();
	}

	/**
	 * Fails at once, with a message naming the required interface, when the host activity does not
	 * implement OnResultShortcutSelectedListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			callback = (OnResultShortcutSelectedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ OnResultShortcutSelectedListener.class.getName());
		}
	}

	/**
	 * Views are looked up here because onCreateView has already inflated the layout, and onResume,
	 * which comes next, writes match details into them.
	 */
	@Override
	public void onStart() {
		log.debug("MatchMasterFragment.onCreate()");
		super.onStart();
		setupWidgets();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void homeButtonPressed()
	{
		super.homeButtonPressed();
		popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_match, container, false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		log.debug("onResume");
		// A skipped resume keeps the views and data as they were and starts no load.
		if(doNotReloadOnResume) {
			doNotReloadOnResume = false;
		}
		else {
			// Clearing the cache makes the next response get parsed and shown even if it equals
			// the one seen before the pause.
			cachedMatchInfoJson = "";
			doStatisticsRequest("match", matchId);
			isActive = true;
			// Basic info from the arguments fills the header at once, before any download
			// finishes.
			MatchBasicInfo info = getMatchBasicInfoFromArgument();
			matchId = info.getId();
			setupBasicMatchInfo(info);
			invokedFromResult = getInvokedFromResultFromArgument();
			// The tournament may be absent; tournamentId and tournamentName then keep their
			// earlier values, 0 and null on a new instance.
			tournament = getTournamentFromArgument();
			if(tournament != null) {
				tournamentId = tournament.getId();
				tournamentName = tournament.getName();
			}
			// Shows the loader and starts the first fetch.
			initialLoadMatchInfoForCurrentMatchId();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the pending poll; a download already running still posts its result, which
		// DownloadHandler drops while the fragment is not resumed.
		removePolling();
		isActive = false;
	}

	/**
	 * Does nothing while paused; otherwise the pending poll is removed first so only this forced
	 * load schedules the next one.
	 */
	@Override
	public void reload() {
		if(isActive()) {
			removePolling();
			initialLoadMatchInfoForCurrentMatchId();
		}
	}

	private MatchBasicInfo getMatchBasicInfoFromArgument()
	{
		return (MatchBasicInfo) getArguments().getSerializable(MATCH_INFO);
	}

	/**
	 * Writes the latest basic info into the host activity's intent under MATCH_INFO.
	 */
	private void storeMatchBasicInfoInIndent(MatchBasicInfo info)
	{
		getActivity().getIntent().putExtra(MATCH_INFO, info);
	}

	/**
	 * Bundle.getInt gives 0 when the argument is absent.
	 */
	int getTournamentIdFromArgument()
	{
		return getArguments().getInt(MATCH_TOURNAMENT_ID);
	}

	Tournament getTournamentFromArgument()
	{
		return (Tournament) getArguments().getSerializable(MATCH_TOURNAMENT);
	}

	String getTournamentNameFromArgument()
	{
		return getArguments().getString(MATCH_TOURNAMENT_NAME);
	}

	private boolean getInvokedFromResultFromArgument() {
		return getArguments().getBoolean(INVOKED_FROM_RESULT);
	}

	private boolean isActive() {
		return isActive;
	}

	/**
	 * Binds the header views and wires taps: each team view opens that team, and the odds ad
	 * button reacts to a tap or a fling through a GestureDetector.
	 */
	private void setupWidgets() {
		viewPager = (ViewPager)getView().findViewById(R.id.matchesPager);
		// Team views
		View homeTeamView = getView().findViewById(R.id.homeTeamView);
		homeTeamLogo = (ImageView) getView().findViewById(R.id.homeTeamLogo);
		homeTeamName = (TextView) getView().findViewById(R.id.homeName);
		homeTeamScore = (TextView) getView().findViewById(R.id.homeScore);
		scoreDivider = (TextView) getView().findViewById(R.id.teamScoreDivider);
		matchStatus = (TextView) getView().findViewById(R.id.matchStatus);
		View awayTeamView = getView().findViewById(R.id.awayTeamView);
		awayTeamLogo = (ImageView) getView().findViewById(R.id.awayTeamLogo);
		awayTeamName = (TextView) getView().findViewById(R.id.awayName);
		awayTeamScore = (TextView) getView().findViewById(R.id.awayScore);
		final GestureDetector gestureScanner = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				bottomAdButtonPressed();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				bottomAdButtonPressed();
				return true;
			}
		});
		// OddsAd
		bottomAdButton = (ImageView) getView().findViewById(R.id.matches_ad_bottom_button);
		// Without an odds provider the button is hidden and gets no touch listener; with one, a
		// bottom image id of 0 hides it as well, though the listener is still set.
		if(PropertiesHelper.hasOddsProvider()) {
			int id = PropertiesHelper.getOddsBottomImageId();
			if(id == 0) {
				bottomAdButton.setVisibility(View.GONE);
			}
			else {
				bottomAdButton.setImageResource(id);
				bottomAdButton.setVisibility(View.VISIBLE);
			}
			// The detector's listener returns true for tap and fling, so both gestures open the
			// odds ad.
			bottomAdButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return gestureScanner.onTouchEvent(motionEvent);
				}
			});
		}
		else {
			bottomAdButton.setVisibility(View.GONE);
		}
		homeTeamView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				homeTeamPressed();
			}
		});
		awayTeamView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				awayTeamPressed();
			}
		});
	}

	private void homeTeamPressed() {
		// Ignored until a match has been parsed, since the team objects come from lastMatchData.
		if(lastMatchData != null)
			callback.showTeamFromMatch(tournament, lastMatchData.getHomeTeam());
	}

	private void awayTeamPressed() {
		if(lastMatchData != null)
			callback.showTeamFromMatch(tournament, lastMatchData.getAwayTeam());
	}

	private void bottomAdButtonPressed() {
		callback.showOddsAdWebView();
	}
	
	/**
	 * Posts one delayed poll; the chain goes on only because matchLoaded and noNewData call this
	 * again after each load, so a failed or dropped load ends it until the next resume or reload.
	 * The Handler binds to the calling thread's Looper, the UI thread for every caller here.
	 */
	private void initiatePolling() {
		if(pollerHandler == null) {
			pollerHandler = new Handler();
		}
		pollerHandler.postDelayed(pollerTask, POLL_TIME_MILLIS);
		log.debug("setup poller");
	}

	/**
	 * Nulling the handler makes the next initiatePolling create a fresh one.
	 */
	private void removePolling() {
		if(pollerHandler != null) {
			pollerHandler.removeCallbacks(pollerTask);
		}
		pollerHandler = null;
		log.debug("remove poller");
	}

	/**
	 * One shared Runnable, so removeCallbacks finds and cancels the instance that was posted.
	 */
	private final Runnable pollerTask = new Runnable()
	{
		public void run() {
			doPolling();
		}
	};

	/**
	 * A poll is a non-initial load: the loader stays hidden, a null response counts as no new data
	 * and cover-it-live data is not fetched.
	 */
	private void doPolling() {
		log.debug("Poll!");
		loadMatchInfoForCurrentMatchId();
	}

	private void hideLoader() {
		hideTabBarProgress();
	}

	private void showLoader() {
		showTabBarProgress();
	}

	public static Bitmap getHomeLogoBitmap() {
		return homeLogoBitmap;
	}

	protected static Bitmap getAwayLogoBitmap() {
		return awayLogoBitmap;
	}
	
	private void downloadFailed() {
		// The next load that gets the data of the last good load shows it again.
		cachedMatchInfoJson = "";
		Toast.makeText(getActivity(),
				R.string.match_download_failed,
				Toast.LENGTH_LONG).show();
		// Replaces every tab with a single LoadFailedFragment page; no poll is scheduled here, so
		// updates stop until the next resume or reload.
		setupLoadFailedViewPager();
		hideLoader();
	}

	/**
	 * The response matched the cache, so the views keep what they show; only the next poll is
	 * scheduled and, for an initial load, the loader hidden.
	 */
	private void noNewData(MatchInfo matchInfo) {
		setupPollingIfMatchIsToday();

		if(matchInfo.initialLoad)
			hideLoader();
	}

	/**
	 * False before the first parse, so no poll is scheduled until a match is known.
	 */
	private boolean isMatchToday() {
		return lastMatchData != null && DateUtils.dateIsToday(lastMatchData.getMatchDate());
	}

	private void setupPollingIfMatchIsToday() {
		if(isMatchToday()) { // Only check on today
			initiatePolling();
		}
	}

	/**
	 * lastMatchData must be set before setupViewPager, because building the live statistics tab
	 * reads it. A MatchInfo without a match changes nothing and schedules no poll.
	 */
	private void matchLoaded(MatchInfo matchInfo) {
		if(matchInfo != null) {
			if(matchInfo.match != null) {
				lastMatchData = matchInfo.match;
				setupViewPager(matchInfo);
				Match match = matchInfo.match;
				
				storeMatchBasicInfoInIndent(matchInfo.match.getBasicInfo());
				
				log.debug("Match loaded = %s", match);

				setupMatchInfo(match);
				setupTeamLogos(match.getBasicInfo());
				setupPollingIfMatchIsToday();
			}
		}

		// Only initial loads showed the loader, so only they hide it.
		if(matchInfo != null && matchInfo.initialLoad)
			hideLoader();
	}

	private void setupMatchInfo(Match match) {
		setupBasicMatchInfo(match.getBasicInfo());
		setupMatchStatus(match);
	}

	/**
	 * Not started shows the start time or date; started shows the period and clock from the events
	 * when the tournament has second resolution; any other status shows its upper-cased name.
	 */
	private void setupMatchStatus(Match match) {
		MatchStatus status = match.getStatus();
		if(status == MatchStatus.NOT_STARTED) {
			matchStatus.setText(getStartString(match.getMatchDate()));
		}
		else if(status == MatchStatus.STARTED) {
			if(hasSecondResolution()) {
				matchStatus.setText(getStatusTextFromEvents(match.getEvents()));
			}
			else {
				matchStatus.setText(StringUtils.toUpperCase(getString(status.getNameId())));
			}
		}
		else {
			matchStatus.setText(StringUtils.toUpperCase(getString(status.getNameId())));
		}
	}

	/**
	 * Uses the first event of the list; an empty list gives an empty status. Period 2 at 754
	 * seconds gives the period-2 name, a line break, then 12:34.
	 */
	private String getStatusTextFromEvents(List<Event> events) {
		String text;
		if(events.isEmpty()) {
			text = "";
		}
		else {
			Event e = events.get(0);
			String periodName = createPeriodName(e.getMatchPeriod());
			String timestamp = formatTimestamp(e.getMatchMinute());
			text = periodName + "\n" + timestamp;
		}
		return text;
	}

	/**
	 * Splits a count of seconds into minutes and seconds: 754 gives 12:34 and 3605 gives 60:05, as
	 * minutes are not capped.
	 */
	private String formatTimestamp(int rawSeconds) {
		final int minutes = rawSeconds / 60;
		final int seconds = rawSeconds % 60;

		return formatInteger(minutes) + ":" + formatInteger(seconds);
	}

	/**
	 * Pads to at least two digits: 5 becomes 05, while 125 stays 125.
	 */
	@SuppressLint("DefaultLocale")
	private String formatInteger(long intValue) {
		return String.format("%02d", intValue);
	}

	/**
	 * Periods up to 3 get the prefix and the number, such as the prefix followed by 2; any period
	 * above 3 gets the overtime string. Zero or negative values still take the prefix branch.
	 */
	String createPeriodName(int period) {
		 return period <= 3 ? (getString(R.string.match_period_prefix) + " " + period) : getString(R.string.match_period_overtime);
	}

	/**
	 * A match today shows only its time of day; any other date shows an upper-cased day and month.
	 */
	private String getStartString(Date matchDate) {
		return DateUtils.dateIsToday(matchDate) ?
				DateUtils.getHourMinute(matchDate) :
				StringUtils.toUpperCase(DateUtils.getDayMon(matchDate));
	}

	/**
	 * A null argument leaves the header as it is; otherwise names, both scores and the versus
	 * divider are set.
	 */
	private void setupBasicMatchInfo(MatchBasicInfo basicInfo) {
		if(basicInfo != null) {
			homeTeamName.setText(basicInfo.getHomeTeam().getName());
			awayTeamName.setText(basicInfo.getAwayTeam().getName());
			setScore(homeTeamScore, basicInfo.getCurrentHomeScore());
			setScore(awayTeamScore, basicInfo.getCurrentAwayScore());
			scoreDivider.setText(R.string.match_versus);
		}
	}

	private void setupTeamLogos(MatchBasicInfo basicInfo) {
		loadTeamLogo(homeTeamLogo, basicInfo.getHomeTeam());
		loadTeamLogo(awayTeamLogo, basicInfo.getAwayTeam());
	}

	/**
	 * Case-insensitive match on the tournament name; false when there is no tournament.
	 */
	private boolean isShl() {
		return tournament != null && "SHL".equalsIgnoreCase(tournament.getName());
	}

	/**
	 * Without a tournament the status clock is not shown.
	 */
	boolean hasSecondResolution() {
		return tournament == null ? false : tournament.isSecondResolution();
	}

	private void loadTeamLogo(ImageView imageView, Team team) {
		getImageDownLoader().downloadImage(ImageDownloader.createUri(getTeamLogo(team)), imageView);
	}

	/**
	 * Prefers the team's own logo URL; otherwise SHL teams are looked up by their id and other
	 * teams by their external id, so an SHL team with id 7 and no logo URL uses the own-host URL
	 * built from "7".
	 */
	private String getTeamLogo(Team team) {
		String logo;
		if(StringUtils.isNotEmpty(team.getLogoImageUrl()))
			logo = team.getLogoImageUrl();
		else
			logo = isShl() ?
					PropertiesHelper.getTeamLogoOwnHostUrlForExternalId(Integer.toString(team.getId())) :
					PropertiesHelper.getTeamLogoBigUrlForExternalId(team.getExternalId());

		return logo;
	}

	/**
	 * A fresh one-page adapter; the next successful load then sees a different count or ID and
	 * rebuilds the full tab set.
	 */
	private void setupLoadFailedViewPager() {
		List<BaseMatchFragment> fragments = new ArrayList<BaseMatchFragment>();
		BaseMatchFragment failureFragment = LoadFailedFragment.createMatchFragment(getActivity(), tournamentName);
		fragments.add(failureFragment);
		matchPagerAdapter = new MatchInfoPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(matchPagerAdapter);
	}
	
	/**
	 * Fragments are created first, then listed in tab order; the pager is replaced only if that
	 * list differs from the adapter's, and the tab the user was on is restored by ID. Data is then
	 * pushed to the adapter's fragments.
	 */
	private void setupViewPager(MatchInfo matchInfo) {
		log.debug("initializing pager");

		createMatchFragments(matchInfo);
		List<BaseMatchFragment> fragmentViews = setupFragmentViews();

		if(hasMatchViewConfigurationChanged(fragmentViews)) {
			BaseMatchFragment currentFragment = getCurrentFragmentOrNull();
			matchPagerAdapter = new MatchInfoPagerAdapter(getChildFragmentManager(), fragmentViews);
			viewPager.setAdapter(matchPagerAdapter);
			// A limit of size - 1 asks the pager to keep every page instantiated, not only the
			// neighbours of the current one.
			viewPager.setOffscreenPageLimit(fragmentViews.size() - 1);

			if(currentFragment != null) {
				viewPager.setCurrentItem(getFragmentIndex(currentFragment));
			}
		}

		loadMatchInfoFragments(matchInfo);
	}

	/**
	 * Rebuild when there is no adapter, the count differs, or any position holds a fragment with
	 * another or a null ID. Old tabs events, statistics against new events, statistics, lineup
	 * differ in count; events, lineup against events, statistics differ at position 1.
	 */
	private boolean hasMatchViewConfigurationChanged(List<BaseMatchFragment> items) {
		if(matchPagerAdapter == null || matchPagerAdapter.getCount() != items.size())
			return true;
		else {
			final int n = items.size();
			for(int i = 0; i < n; i++) {
				BaseMatchFragment newFragment = items.get(i);
				BaseMatchFragment oldFragment = matchPagerAdapter.getBaseMatchFragment(i);
				if(!sameFragment(newFragment, oldFragment)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A null ID on either side counts as different, which forces a rebuild.
	 */
	private boolean sameFragment(BaseMatchFragment newFragment, BaseMatchFragment oldFragment) {
		String newId = newFragment.getFragmentIdString();
		String oldId = oldFragment.getFragmentIdString();
		return (newId == null || oldId == null) ? false : newId.equals(oldId);
	}

	/**
	 * Null when there is no adapter or it is empty; otherwise the fragment at the pager's current
	 * position, read from the old adapter before it is replaced.
	 */
	private BaseMatchFragment getCurrentFragmentOrNull() {
		log.debug("getCurrentFragmentOrNull");
		BaseMatchFragment currentFragment;
		if(matchPagerAdapter == null || matchPagerAdapter.getCount() == 0)
			currentFragment = null;
		else
			currentFragment = matchPagerAdapter.getBaseMatchFragment(viewPager.getCurrentItem());
		return currentFragment;
	}

	/**
	 * Finds the position of the fragment with the same ID in the new adapter, falling back to the
	 * first tab when that one is gone.
	 */
	private int getFragmentIndex(BaseMatchFragment fragment) {
		String fragmentId = fragment.getFragmentIdString();
		final int n = matchPagerAdapter.getCount();
		for(int i = 0; i < n; i++) {
			if(fragmentId.equals(matchPagerAdapter.getBaseMatchFragment(i).getFragmentIdString()))
				return i;
		}
		return 0;
	}

	/**
	 * Highlights, events and goals fragments are made once and then kept, while statistics and
	 * lineup get a new instance on every load that has that data. A new instance with the same ID
	 * does not make hasMatchViewConfigurationChanged rebuild, so the pager keeps the earlier one.
	 * The goals tab is only created while there are no events, and the no-data tab only when
	 * neither events nor goals fragments exist.
	 */
	private void createMatchFragments(MatchInfo matchInfo) {
		final Match match = matchInfo.match;
		if(match.hasHighLights() && highLightsFragment == null) {
			highLightsFragment =
					MatchHighLightsFragment.newInstance(
							getActivity(),
							tournamentName,
							tournamentId,
							invokedFromResult);
		}
		if(match.hasEvents() && eventFragment == null) {
			eventFragment =
					MatchEventFragment.newInstance(getActivity());
			// The events list reads this padding in onCreateView, so it has to be set before the
			// fragment's view is created.
			eventFragment.setPaddingBottom(getResources().getDimensionPixelSize(R.dimen.bottom_ad_height));
		}
		if(!match.hasEvents() && match.hasGoals() && goalFragment == null) {
			goalFragment =
					MatchGoalFragment.newInstance(getActivity(), tournamentName, tournamentId, invokedFromResult);
		}
		if(match.hasStatistics()) {
			statisticsFragment =
					MatchStatisticsFragment.newInstance(getActivity());
		}
		if(match.hasTeamPlayers()) {
			lineupFragment =
					PlayerLineupFragment.newInstance(getActivity(), tournamentName);
		}
		
		setupLiveTable();

		setupLivePlayerStatistics();
		
		setupCoverItLiveFragments(matchInfo);

		if(eventFragment == null && goalFragment == null){
			noDataFragment =
					MatchNoDataFragment.newInstance(
							getActivity(),
							tournamentName,
							tournamentId,
							invokedFromResult);
		}
		else {
			noDataFragment = null;
		}
	}

	/**
	 * Built once from the list filled on the initial load; each entry is used both as the address
	 * to load and as the fragment ID, with the same title string for every page.
	 */
	private void setupCoverItLiveFragments(MatchInfo matchInfo) {
		if(coverItLiveFragments.isEmpty()) {
			final List<MatchWebviewFragment> fragments = new ArrayList<MatchWebviewFragment>(matchInfo.coverItLiveUrls.size());
			final String titleFormat = getString(R.string.match_cover_it_live);
			for(String url : matchInfo.coverItLiveUrls) {
				fragments.add(MatchWebviewFragment.newInstance(url, titleFormat, url));
			}

			coverItLiveFragments = fragments;
		}
	}

	/**
	 * The live table tab exists only while the properties give a non-empty URL for this
	 * tournament; an existing fragment is kept rather than recreated, so its page stays stable.
	 */
	private void setupLiveTable() {
		final String liveTableUrl = PropertiesHelper.getLiveTableUrl(tournamentId);
		log.debug("Live Table url = %s", liveTableUrl);
		if(liveUrlIsActive(liveTableUrl)) {
			if(liveTableFragment == null) {
				final String titleString = getString(R.string.match_live_table);
				// The title also serves as the fragment ID, so the ID does not change across
				// loads.
				liveTableFragment = MatchWebviewFragment.newInstance(liveTableUrl, titleString, titleString);
			}
		}
		else {
			liveTableFragment = null;
		}
	}
	
	/**
	 * Needs a non-empty URL, a started or ended match, and a match date that is not too old; if
	 * any of these fails, the tab is dropped from the next tab list.
	 */
	private void setupLivePlayerStatistics() {
		final String liveStatisticsUrl = PropertiesHelper.getLivePlayerStatisticsUrl(
				tournamentId,
				lastMatchData.getHomeTeam(),
				lastMatchData.getAwayTeam());
		log.debug("Live Player Statistics url = %s", liveStatisticsUrl);
		if(liveUrlIsActive(liveStatisticsUrl)
				&& matchIsStartedOrEnded()
				&& matchIsNotTooOld()) {
			if(liveStatisticsFragment == null) {
				final String titleString = getString(R.string.match_live_statistics);
				liveStatisticsFragment = MatchWebviewFragment.newInstance(liveStatisticsUrl, titleString, titleString);
			}
		}
		else {
			liveStatisticsFragment = null;
		}
	}

	/**
	 * Live statistics are shown for today's match, or for yesterday's match until noon
	 */
	private boolean matchIsNotTooOld() {
		// Yesterday's match is still shown at 11:30 today and no longer at 12:00.
		return DateUtils.dateIsToday(lastMatchData.getMatchDate()) ||
				DateUtils.dateIsYesterday(lastMatchData.getMatchDate()) && currentTimeIsBeforeNoon();
	}

	private boolean currentTimeIsBeforeNoon() {
		// Hour of day from 0 to 23 on the current time; 11 passes the check and 12 fails it.
		int hour = DateUtils.getCalendar(DateUtils.getTodaysDateAndTime()).get(Calendar.HOUR_OF_DAY);
		return 	hour < 12;
	}

	private boolean matchIsStartedOrEnded() {
		return  lastMatchData != null &&
				(lastMatchData.getStatus() == MatchStatus.STARTED ||
				lastMatchData.getStatus() == MatchStatus.ENDED);
	}
	
	/**
	 * Any non-empty string counts as an active live URL.
	 */
	private boolean liveUrlIsActive(String url) {
		return StringUtils.isNotEmpty(url);
	}
	
	/**
	 * The order of these calls is the tab order: no data, highlights, events, goals, cover-it-live
	 * pages, live table, live statistics, statistics, lineup.
	 */
	private List<BaseMatchFragment> setupFragmentViews() {
		List<BaseMatchFragment> items = new ArrayList<BaseMatchFragment>();
		addFragmentIfNotNull(items, noDataFragment);
		addFragmentIfNotNull(items, highLightsFragment);
		addFragmentIfNotNull(items, eventFragment);
		addFragmentIfNotNull(items, goalFragment);

		for(MatchWebviewFragment fragment : coverItLiveFragments) {
			items.add(fragment);
		}

		addFragmentIfNotNull(items, liveTableFragment);
		addFragmentIfNotNull(items, liveStatisticsFragment);
		addFragmentIfNotNull(items, statisticsFragment);
		addFragmentIfNotNull(items, lineupFragment);

		return items;
	}

	private void addFragmentIfNotNull(List<BaseMatchFragment> items, BaseMatchFragment fragment) {
		if(fragment != null)
			items.add(fragment);
	}

	/**
	 * Data goes to the adapter's fragments rather than to the fields, so after an unchanged check
	 * it is the existing pages that get updated.
	 */
	private void loadMatchInfoFragments(MatchInfo matchInfo) {
		final int n = matchPagerAdapter.getCount();
		for(int i = 0; i < n; i++) {
			matchPagerAdapter.getBaseMatchFragment(i).loadMatchInfoData(this, matchInfo);
		}
	}

	
	protected void showResultForTournament(int newTournamentId)
	{
		callback.onResultShortcutSelected(newTournamentId);
	}
	
	private void setScore(TextView scoreView, int score) {
		scoreView.setText(Integer.toString(score));
	}

	/**
	 * Shows the loader first; the initial flag makes the thread fetch cover-it-live data, pad
	 * short loads and treat a null response as a failure.
	 */
	private void initialLoadMatchInfoForCurrentMatchId() {
		showLoader();
		loadMatchInfoForCurrentMatchId(true);
	}

	private void loadMatchInfoForCurrentMatchId() {
		loadMatchInfoForCurrentMatchId(false);
	}

	private void loadMatchInfoForCurrentMatchId(final boolean initialLoad) {
		// The match id is appended after a slash to the configured match details URL, so match 42
		// is loaded from that URL followed by /42.
		final String matchInfoUrl = PropertiesHelper.getMatchDetailsUrl() + "/" + matchId;

		log.debug("Loading match info for match id = %d from url = %s", matchId, matchInfoUrl);
		if(StringUtils.isEmpty(matchInfoUrl)) {
			log.warn("Section Url is empty");
		}
		else {
			// Created on the calling UI thread, so messages sent from the worker are handled
			// there.
			final Handler handler = new DownloadHandler(this);
			// Network access and JSON parsing run on this new thread; results reach the UI only
			// through the handler.
			new Thread() {
				@Override
				public void run() {
					MatchInfo info = new MatchInfo();
					info.initialLoad = initialLoad;
					// Message types read by DownloadHandler: 1 is a parsed new match, 2 is a
					// response identical to the cached one (or a poll's null response), and 0 (or
					// anything else) is a failure.
					int messageType = 1;
					long startTime = System.currentTimeMillis();
					try {
						String matchJsonString = JSONFetcher.getJSONString(matchInfoUrl);
						if(matchJsonString == null) {
							// A null response is reported as a failure on the initial load. On a
							// poll it counts as no new data, so polling goes on.
							Message msg = handler.obtainMessage(initialLoad ? 0 : 2, info);
							handler.sendMessage(msg);
							return;
						}
						else if(changeInJson(matchJsonString, cachedMatchInfoJson)) {
							// The cache is updated before parsing; a response equal to it skips
							// the parse and is reported as type 2 with no match.
							cachedMatchInfoJson = matchJsonString;
							JSONObject matchJsonObject =  new JSONObject(matchJsonString);
							// Parsed with the sport properties and the key set of the statistics
							// map.
							info.match = Match.createMatchFromJson(matchJsonObject, PropertiesHelper.getSportProperties(), PropertiesHelper.getMatchStatisticsMap().keySet());		
						}
						else {
							messageType = 2;
						}
					} catch (Exception e) {
						log.error(e, "Failed to download json data from url = %s", matchInfoUrl);
						// A failure message carries no MatchInfo; downloadFailed does not read
						// one.
						Message msg = handler.obtainMessage(0, null);
						handler.sendMessage(msg);
						return;
					}

					// Cover-it-live data is gathered only on the initial load; polls leave
					// coverItLiveUrls unset.
					if(initialLoad) {
						List<String> byLines = new ArrayList<String>();
			    		// Keys are looked up by the current tournament id; a tournament without
			    		// keys leaves the list empty.
			    		List<Integer> keys = PropertiesHelper.getCoverItLiveKeys().get(tournamentId);
			    		if(keys != null){
			    			for(Integer key : keys){
			    				String url = PropertiesHelper.getCoverItLiveUrl(key);
			    				log.debug("Loaded cover it live url = %s", url);
			    				// A key whose fetch or parse throws is logged and skipped, so the
			    				// remaining keys still load.
			    				try {
			    					String articleJsonString = JSONFetcher.getJSONString(url);
			    					JSONObject articleJsonObject =  new JSONObject(articleJsonString);
			    					Article article = Article.createArticleFromJson(articleJsonObject);
			    					// Each article's byline, passed through StringUtils.deamp, is
			    					// what ends up in coverItLiveUrls.
			    					byLines.add(StringUtils.deamp(article.getByline()));
			    				} catch (Exception e) {
			    					log.error(e, "Failed to download json data from url = %s", url);
			    				}
			    			}
			    		}
			    		info.coverItLiveUrls = byLines;

						// With the 500 ms minimum, a load that took 200 ms sleeps another 300 ms,
						// while one that took 600 ms does not sleep.
						fakeWorkIfTooFast(startTime);
					}

					Message msg = handler.obtainMessage(messageType, info);
					handler.sendMessage(msg);
					return;
				}

				private void fakeWorkIfTooFast(long startTime) {
					long currentTimeMillis = System.currentTimeMillis();
					long workTime = FAKE_WORK_TIME - (currentTimeMillis - startTime);
					if(workTime > 0) {
						sleepDuration(workTime);
					}
				}

				private void sleepDuration(long workTime) {
					try {
						// An interrupt just ends the wait early and the message is still sent.
						sleep(workTime);
					} catch (InterruptedException e) {
					}
				}

				// A null cache counts as changed; otherwise any difference in the raw string,
				// whitespace included, causes a new parse.
				private boolean changeInJson(String newString, String oldString) {
					if(oldString == null) {
						log.debug("new string is null");
						return true;
					}
					else {
						return !newString.equals(oldString);
					}
				}

			}.start();
		}
	}
	
	/**
	 * Delivers download results to the fragment on the UI thread
	 */
	private static class DownloadHandler extends Handler {
		/**
		 * Held weakly, so a queued message does not keep a destroyed fragment alive.
		 */
		private final WeakReference<MatchMasterFragment> fragmentRef;

		public DownloadHandler(MatchMasterFragment activity) {
			this.fragmentRef = new WeakReference<MatchMasterFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MatchMasterFragment fragment = fragmentRef.get();
			if (fragment == null)
			{
				log.warn("Got null activity %s reference for handler", MatchMasterFragment.class.getName());
			}
			else if(fragment.isResumed() && fragment.getView() != null){
				if(msg.what == 1) {
					if (fragment.getSherlockActivity() != null)
					{
						fragment.matchLoaded((MatchInfo) msg.obj);
					}
				}
				else if (msg.what == 2) {
					if (fragment.getSherlockActivity() != null)
					{
						fragment.noNewData((MatchInfo) msg.obj);
					}
				}
				else {
					// Any other message type, 0 included, is a failure; this branch does not check
					// getSherlockActivity.
					fragment.downloadFailed();
				}
			}
		}
	}

	/**
	 * Status tab used when there are neither events nor goals: a countdown to the start, match
	 * details, odds and a shortcut to the tournament results.
	 */
	public static class MatchNoDataFragment extends BaseMatchFragment {
		private LinearLayout countDownView;
		private TextView infoTextView;
		private TextView daysTextView;
		private TextView hoursTextView;
		private TextView minutesTextView;
		private TextView secondsTextView;
		private Timer timer;
		private MatchInfoView matchInfoView;
		private LinearLayout oddsView;
		private ImageView oddsLogoView;
		private LinearLayout oddsContents;
		private Match match;

		/**
		 * The class name is stored as the fragment ID, so any two instances count as the same tab
		 * in sameFragment.
		 */
		public static MatchNoDataFragment newInstance(Context context, String tournamentName, int tournamentId, boolean invokedFromResult) {
			MatchNoDataFragment fragment = addTitle(context, R.string.match_status, new MatchNoDataFragment());
			fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, tournamentName);
			fragment.getArguments().putInt(MATCH_TOURNAMENT_ID, tournamentId);
			fragment.getArguments().putBoolean(INVOKED_FROM_RESULT, invokedFromResult);
			return fragment;
		}

		/**
		 * Rebuilds the odds rows from scratch; with no odds for the provider the list is hidden
		 * and the odds logo shows only if an odds provider exists, otherwise the rows are shown
		 * and the logo hidden.
		 */
		private void updateContents() {
			if(match != null) {
				matchInfoView.setMatchInfo(match);
				oddsContents.removeAllViews();
				List<Odds> odds = getOddsForGivenProvider(match.getOdds());
				if(odds.isEmpty()) {
					this.oddsView.setVisibility(View.GONE); 
					if(!PropertiesHelper.hasOddsProvider()) {
						this.oddsLogoView.setVisibility(View.GONE); 
					}
					else {
						this.oddsLogoView.setVisibility(View.VISIBLE); 
					}
				}
				else {
					int prematchBannerId = PropertiesHelper.getOddsPrematchBannerId();
					MatchOddsListAdapter adapter = new MatchOddsListAdapter(odds, prematchBannerId);
					final int n = adapter.getCount();
					for(int i = 0; i < n; i++) {
						oddsContents.addView(adapter.getView(i, null, oddsContents));
					}

					this.oddsView.setVisibility(View.VISIBLE);
					this.oddsLogoView.setVisibility(View.GONE); 
				}
			}
		}

		/**
		 * Stores the match and refreshes the views if they exist; otherwise onCreateView applies
		 * it through updateContents.
		 */
		@Override
		public void loadMatchInfoData(MatchMasterFragment matchTabsActivity, MatchInfo matchInfo) {
			super.loadMatchInfoData(matchTabsActivity, matchInfo);
			match = matchInfo.match;

			if(oddsContents != null && getActivity() != null) {
				updateContents();
			}
		}

		/**
		 * Stops the timer so no ticks run while paused.
		 */
		@Override
		public void onPause() {
			super.onPause();
			pauseCounter();
		}

		/**
		 * The timer starts in both cases; when the start time has already passed, its first tick
		 * stops it again.
		 */
		@Override
		public void onResume() {
			super.onResume();
			setupCounter();
			if(hasMatchStartTimePassed(match)) {
				matchStartTimeHasPassed();
			}
			else {
				adjustCountDownLayout(countDownView);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			log.debug("onCreateView");
			View rootView = inflater.inflate(R.layout.fragment_match_no_data, container, false);
			countDownView = (LinearLayout) rootView.findViewById(R.id.countDownView);
			daysTextView = (TextView) rootView.findViewById(R.id.daysCountDown);
			infoTextView = (TextView) rootView.findViewById(R.id.textInfo);
			hoursTextView = (TextView) rootView.findViewById(R.id.hoursCountDown);
			minutesTextView = (TextView) rootView.findViewById(R.id.minutesCountDown);
			secondsTextView = (TextView) rootView.findViewById(R.id.secondsCountDown);
			oddsView = (LinearLayout)rootView.findViewById(R.id.oddsView);
			oddsLogoView = (ImageView)rootView.findViewById(R.id.oddsLogo);
			oddsContents = (LinearLayout)rootView.findViewById(R.id.oddsContents);

			View tableShortCut = rootView.findViewById(R.id.resultAndTableShortCut);
			boolean invokedFromResult = getArguments().getBoolean(INVOKED_FROM_RESULT);
			if(invokedFromResult) {
				tableShortCut.setVisibility(View.GONE);
			}
			else {
				tableShortCut.setVisibility(View.VISIBLE);
				tableShortCut.setOnClickListener(new TableShortCutListener());
			}
			String tournamentName = getArguments().getString(MATCH_TOURNAMENT_NAME);
			matchInfoView = new MatchInfoView(rootView, tournamentName);
			OddsListener listener = new OddsListener();
			this.oddsView.setOnClickListener(listener);
			this.oddsLogoView.setOnClickListener(listener); 
			int id = PropertiesHelper.getOddsBannerId();
			if(id == 0) {
				oddsLogoView.setVisibility(View.GONE);
			}
			else {
				oddsLogoView.setImageResource(id);
			}

			updateContents();
			return rootView;
		}

		private void adjustCountDownLayout(final ViewGroup view) {
			// The digits are filled in first, so the next layout gives the children their widths.
			updateCounter();
			// The listener removes itself on its first call, so spacing and reveal happen once per
			// resume.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout() {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					equallySpaceChildren(view);
					makeCountDownViewVisible();
				}
			});
		}

		/**
		 * Posted to the view's queue, so the visibility change runs after the layout callback
		 * returns.
		 */
		private void makeCountDownViewVisible() {
			countDownView.post(new Runnable()
			{
				public void run() {
					countDownView.setVisibility(View.VISIBLE);
					infoTextView.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * Every child gets the width of the widest one: children 40, 52 and 48 px wide all become
		 * 52 px. One params object is shared by all of them.
		 */
		private void equallySpaceChildren(ViewGroup viewGroup) {
			final int maxWidth = getMaxChildWidth(viewGroup);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			final int n = viewGroup.getChildCount();
			for(int i = 0; i < n; i++) {
				View child = viewGroup.getChildAt(i);
				child.setLayoutParams(params);
			}
		}

		/**
		 * Returns 0 for a group with no children or before any layout has given them widths.
		 */
		private static int getMaxChildWidth(ViewGroup viewGroup) {
			int maxWidth = 0;
			final int n = viewGroup.getChildCount();
			for(int i = 0; i < n; i++) {
				View child = viewGroup.getChildAt(i);
				if(child.getWidth() > maxWidth)
					maxWidth = child.getWidth();
			}

			return maxWidth;
		}

		/**
		 * Ticks at once and then every second on the Timer's own thread; does nothing while a
		 * timer is already running.
		 */
		private void setupCounter() {
			if(timer == null) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						increment();
					}
				}, 0, TimeUnit.SECONDS.toMillis(1));
			}
		}

		/**
		 * False while no match is known yet.
		 */
		private boolean hasMatchStartTimePassed(Match match) {
			return match != null && match.getMatchDate().getTime() < System.currentTimeMillis();
		}

		/**
		 * A cancelled Timer cannot take new tasks, so it is dropped and setupCounter makes a new
		 * one.
		 */
		private void pauseCounter() {
			if(timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

		/**
		 * Runs on the timer thread, so the view update is posted to the UI thread.
		 */
		private void increment() {
			daysTextView.post(new Runnable()
			{
				public void run(){
					updateCounter();
				}
			});
		}

		private void matchStartTimeHasPassed() {
			countDownView.setVisibility(View.INVISIBLE);
			infoTextView.setText(R.string.match_info_missing);
		}

		/**
		 * Once the start time passes, the countdown hides itself and stops the timer on that tick.
		 */
		private void updateCounter() {
			if(hasMatchStartTimePassed(match)) {
				matchStartTimeHasPassed();
				pauseCounter();
			}
			else {
				long durationMillis = getDurationMillis(match);
				Duration duration = splitDurationMillis(durationMillis);
				setInteger(daysTextView, duration.days);
				setInteger(hoursTextView, duration.hours);
				setInteger(minutesTextView, duration.minutes);
				setInteger(secondsTextView, duration.seconds);
			}
		}

		/**
		 * Milliseconds left until the start; 0 without a match, which shows all digits as 00.
		 */
		private long getDurationMillis(Match match) {
			return match == null ? 0 : match.getMatchDate().getTime() - System.currentTimeMillis();
		}

		/**
		 * Each unit is carried into the next: 93784000 ms gives 93784 s, then 1563 min and 4 s,
		 * then 26 h and 3 min, then 1 day and 2 h, shown as 01 02 03 04.
		 */
		private Duration splitDurationMillis(long durationMillis) {
			long second = 1000;

			Duration duration = new Duration();
			duration.seconds = (durationMillis / second);
			duration.minutes = (duration.seconds / 60);
			duration.seconds = duration.seconds % 60;
			duration.hours = (duration.minutes / 60);
			duration.minutes = duration.minutes % 60;
			duration.days = (duration.hours / 24);
			duration.hours = duration.hours % 24;

			return duration;
		}

		/**
		 * Pads each part to two digits, so 4 becomes 04.
		 */
		@SuppressLint("DefaultLocale")
		private void setInteger(TextView dayView, long value) {
			dayView.setText(String.format("%02d",value));
		}

		/**
		 * After splitting, hours run 0 to 23 and minutes and seconds 0 to 59 for non-negative
		 * input; days are not capped.
		 */
		private static class Duration {
			long days;
			long hours;
			long minutes;
			long seconds;
		}


		
		/**
		 * Opens the results for the tournament id stored in the arguments, 0 if it is absent.
		 */
		private void showResultsView() {
			int id = getArguments().getInt(MATCH_TOURNAMENT_ID);
			showResultForTournament(id);
		}
		
		private class TableShortCutListener implements View.OnClickListener  {

			@Override
			public void onClick(View view) {
				showResultsView();
			}
		}
	}

	/**
	 * Wraps the match details block found under the given view; the no-data tab and the highlights
	 * footer both use it.
	 */
	private static class MatchInfoView {
		private final String tournamentName;
		private final TextView matchNameTextView;
		private final TextView matchDateTextView;
		private final View matchVenueView;
		private final TextView matchVenue;
		private final View matchRefereeView;
		private final TextView matchReferee;

		public MatchInfoView(View view, String tournamentName) {
			this.tournamentName = tournamentName;
			matchNameTextView = (TextView) view.findViewById(R.id.matchInfoMatchName);
			matchDateTextView = (TextView) view.findViewById(R.id.matchInfoMatchDate);
			matchVenueView = view.findViewById(R.id.matchInfoVenueView);
			matchVenue = (TextView) view.findViewById(R.id.matchInfoVenue);
			matchRefereeView = view.findViewById(R.id.matchInfoRefereeView);
			matchReferee = (TextView) view.findViewById(R.id.matchInfoReferee);
		}

		/**
		 * A null match leaves the views untouched; the venue and referee rows are hidden when the
		 * match has none.
		 */
		public void setMatchInfo(Match match) {
			if(match != null) {
				matchNameTextView.setText(formatMatchRoundName(match));
				matchDateTextView.setText(DateUtils.getFullDateHourMinute(match.getMatchDate()));
				matchReferee.setText(match.getReferee());
				if(match.hasVenue()) {
					matchVenue.setText(match.getVenue());
					matchVenueView.setVisibility(View.VISIBLE);
				}
				else {
					matchVenueView.setVisibility(View.GONE);
				}

				if(match.hasReferee()) {
					matchReferee.setText(match.getReferee());
					matchRefereeView.setVisibility(View.VISIBLE);
				}
				else {
					matchRefereeView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * A round of -1 shows only the tournament name; round 12 appends ", Omgång 12".
		 */
		private String formatMatchRoundName(Match match) {
			return match.getRound() == -1 ?
					tournamentName :
					tournamentName + ", Omgång " + match.getRound();
		}
	}

	/**
	 * Highlights tab: highlight events in period sections above a footer with match details, odds
	 * and the results shortcut.
	 */
	public static class MatchHighLightsFragment extends BaseMatchFragment {
		protected MatchEventsSectionedAdapter adapter;
		protected Match match;
		protected ListView listView;
		/**
		 * Set when data arrives before the list exists; onStart applies it.
		 */
		private boolean pendingUpdate;
		private MatchInfoView matchInfoView;
		private LinearLayout oddsView;
		private ImageView oddsLogoView;
		private LinearLayout oddsContents;

		public static MatchHighLightsFragment newInstance(Context context, String tournamentName, int tournamentId, boolean invokedFromResult) {
			MatchHighLightsFragment fragment = addTitle(context, R.string.match_highlights, new MatchHighLightsFragment());
			fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
			fragment.getArguments().putInt(MATCH_TOURNAMENT_ID, tournamentId);
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, tournamentName);
			fragment.getArguments().putBoolean(INVOKED_FROM_RESULT, invokedFromResult);
			return fragment;
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment matchTabsActivity, MatchInfo matchInfo) {
			super.loadMatchInfoData(matchTabsActivity, matchInfo);
			match = matchInfo.match;

			if(listView != null && getActivity() != null) {
				updateListView();
			}
			else {
				pendingUpdate = true;
			}
		}

		/**
		 * Whether the list sat at its first row is read before clearing and restored after the
		 * refill, so a reader further down keeps the position.
		 */
		protected void updateListView() {
			if(match == null) {
				log.debug("match is null, return from list update");
			}
			else {
				boolean atTop = isAtTop();
				adapter.clear();
				Set<Integer> periods = match.getHighlightPeriodNumberList();
				for(int period : periods) {
					List<Event> periodHiglights = match.getHighlightsForPeriod(period);
					// Periods without highlights get no section header.
					if(!periodHiglights.isEmpty())
						adapter.addSection(createPeriodName(period), new MatchHighlightListAdapter(periodHiglights, hasSecondsEvents()));
				}

				adapter.notifyDataSetChanged();
				if(atTop)
					listView.setSelection(0);
				
				updateMatchInfo();
			}
		}

		/**
		 * Odds rows are shown only before the start time and when the provider has odds; otherwise
		 * the odds list is hidden and the logo shown if an odds provider exists.
		 */
		protected void updateMatchInfo() {
			matchInfoView.setMatchInfo(match);
			List<Odds> odds = getOddsForGivenProvider(match.getOdds());
			if(shouldShowOddsForCurrentDayView(match) && !odds.isEmpty()) {
				this.oddsView.setVisibility(View.VISIBLE);
				oddsContents.removeAllViews();
				int prematchBannerId = PropertiesHelper.getOddsPrematchBannerId();
				MatchOddsListAdapter adapter = new MatchOddsListAdapter(odds, prematchBannerId);
				final int n = adapter.getCount();
				for(int i = 0; i < n; i++) {
					oddsContents.addView(adapter.getView(i, null, oddsContents));
				}
			}
			else {
				this.oddsView.setVisibility(View.GONE); 
				if(PropertiesHelper.hasOddsProvider()) {
					this.oddsLogoView.setVisibility(View.VISIBLE); 
				}
			}
		}
		
		/**
		 * True only while the start time is still in the future.
		 */
		private static boolean shouldShowOddsForCurrentDayView(Match match) {
			Date matchTime = match.getBasicInfo().getMatchDate();
			Date now = new Date();
			return matchTime.after(now);
		}

		private boolean isAtTop() {
			return listView.getFirstVisiblePosition() == 0;
		}

		/**
		 * onStart comes after onCreateView, so the list and adapter exist when the pending update
		 * runs.
		 */
		@Override
		public void onStart() {
			super.onStart();
			if(pendingUpdate) {
				updateListView();
				pendingUpdate = false;
				log.debug("MatchHighLightsFragment: Performed pending update");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_match_highlights, container, false);
			listView = (ListView) rootView.findViewById(R.id.listView);
			adapter = new MatchEventsSectionedAdapter();
			String tournamentName = getArguments().getString(MATCH_TOURNAMENT_NAME);
			View matchInfoViewHolder = inflater.inflate(R.layout.match_info_as_list_footer, listView, false);
			matchInfoView = new MatchInfoView(matchInfoViewHolder, tournamentName);
			this.oddsView = (LinearLayout)matchInfoViewHolder.findViewById(R.id.oddsView);
			this.oddsLogoView = (ImageView)matchInfoViewHolder.findViewById(R.id.oddsLogo);
			this.oddsContents = (LinearLayout)matchInfoViewHolder.findViewById(R.id.oddsContents);
			OddsListener listener = new OddsListener();
			this.oddsView.setOnClickListener(listener);
			this.oddsLogoView.setOnClickListener(listener); 
			this.oddsLogoView.setImageResource(PropertiesHelper.getOddsBannerId());

			View tableShortCut = matchInfoViewHolder.findViewById(R.id.resultAndTableShortCut);
			boolean invokedFromResult = getArguments().getBoolean(INVOKED_FROM_RESULT);
			if(invokedFromResult) {
				tableShortCut.setVisibility(View.GONE);
			}
			else {
				tableShortCut.setVisibility(View.VISIBLE);
				tableShortCut.setOnClickListener(new TableShortCutListener());
			}

			// The footer holds the match details and is not selectable.
			listView.addFooterView(matchInfoViewHolder, listView, false);
			listView.setAdapter(adapter);
			return rootView;
		}
		
		private void showResultsView() {
			int id = getArguments().getInt(MATCH_TOURNAMENT_ID);
			showResultForTournament(id);
		}
		
		private class TableShortCutListener implements View.OnClickListener  {

			@Override
			public void onClick(View view) {
				showResultsView();
			}
		}
	}

	/**
	 * Goals tab used in place of events for a match with goals but no events; it reuses the
	 * highlights layout, title, pending-update handling and footer.
	 */
	public static class MatchGoalFragment extends MatchHighLightsFragment {
		public static MatchGoalFragment newInstance(Context context, String tournamentName, int tournamentId, boolean invokedFromResult) {
			MatchGoalFragment fragment = addTitle(context, R.string.match_highlights, new MatchGoalFragment());
			fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
			fragment.getArguments().putInt(MATCH_TOURNAMENT_ID, tournamentId);
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, tournamentName);
			fragment.getArguments().putBoolean(INVOKED_FROM_RESULT, invokedFromResult);
			return fragment;
		}

		protected void updateListView() {
			if(match == null) {
				log.debug("match is null, return from list update");
			}
			else {
				adapter.clear();
				boolean atTop = listView.getFirstVisiblePosition() == 0;
				// Goals are grouped by 20-minute period, latest first as on the events tab: minutes
				// up to 20 are period 1, 21 to 40 period 2, 41 to 60 period 3, and 61 and up overtime.
				for(int period = 4; period >= 1; period--) {
					List<Goal> periodGoals = match.getGoalsForPeriod(period == 1 ? 0 : period * 20 - 19, period == 4 ? Integer.MAX_VALUE : period * 20);
					if(!periodGoals.isEmpty())
						adapter.addSection(createPeriodName(period), new MatchGoalListAdapter(periodGoals));
				}

				// The top check here is taken after the adapter is cleared, before the list is
				// refilled.
				if(atTop)
					listView.setSelection(0);

				adapter.notifyDataSetChanged();
				updateMatchInfo();
			}
		}
	}

	/**
	 * Events tab: every event grouped into period sections, with bottom padding that must be set
	 * before its view is created.
	 */
	public static class MatchEventFragment extends BaseMatchFragment {
		protected MatchEventsSectionedAdapter adapter;
		private Match match;
		private ListView listView;
		private int paddingBottom;

		public static MatchEventFragment newInstance(Context context) {
			MatchEventFragment fragment = addTitle(context, R.string.match_events, new MatchEventFragment());
			fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
			return fragment;
		}

		public void setPaddingBottom(int paddingBottom) {
			this.paddingBottom = paddingBottom;
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment matchTabsActivity, MatchInfo matchInfo) {
			super.loadMatchInfoData(matchTabsActivity, matchInfo);
			match = matchInfo.match;
			if(listView != null && getActivity() != null) {
				updateListView();
			}
		}

		protected void updateListView() {
			if(match == null) {
				log.debug("match is null, return from list update");
			}
			else {
				boolean atTop = isAtTop();
				adapter.clear();
				Set<Integer> periods = match.getEventPeriodNumberList();
				// Read once and passed to every section adapter.
				boolean showSeconds = hasSecondsEvents();
				for(int period : periods) {
					List<Event> periodEvents = match.getEventsForPeriod(period);
					if(!periodEvents.isEmpty())
						adapter.addSection(createPeriodName(period), new MatchHighlightListAdapter(periodEvents, showSeconds));
				}

				adapter.notifyDataSetChanged();
				if(atTop)
					listView.setSelection(0);
			}
		}

		private boolean isAtTop() {
			return listView.getFirstVisiblePosition() == 0;
		}

		/**
		 * Shows data that arrived before the view existed; later data is rendered directly by
		 * loadMatchInfoData.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if(match != null){
				updateListView();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_match_highlights, container, false);
			listView = (ListView) rootView.findViewById(R.id.listView);
			adapter = new MatchEventsSectionedAdapter();

			listView.setAdapter(adapter);
			// With clipping off, rows draw into the bottom padding while the list can still scroll
			// its last row above it.
			listView.setClipToPadding(false);
			listView.setPadding(
					listView.getPaddingLeft(),
					listView.getPaddingTop(),
					listView.getPaddingRight(),
					paddingBottom);

			return rootView;
		}
	}

	/**
	 * Statistics tab: a list built from the statistics map and the current match.
	 */
	public static class MatchStatisticsFragment extends BaseMatchFragment {
		private Match match;
		private ListView listView;

		public static MatchStatisticsFragment newInstance(Context context) {
			MatchStatisticsFragment fragment = addTitle(context, R.string.match_statistics, new MatchStatisticsFragment());
			fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
			return fragment;
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment matchTabsActivity, MatchInfo matchInfo) {
			super.loadMatchInfoData(matchTabsActivity, matchInfo);
			this.match = matchInfo.match;
			if(listView != null && getActivity() != null) {
				updateListView();
			}
		}
		private void updateListView() {
			// A new adapter replaces the old one on every update.
			MatchStatisticsListAdapter adapter = new MatchStatisticsListAdapter(PropertiesHelper.getMatchStatisticsMap(), this.match);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			log.debug("addList: adapter for %s, count = %s",getTitleString(), adapter.getCount());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if(this.match != null){
				updateListView();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_match_list, container, false);
			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setDividerHeight(0);
			return rootView;
		}
	}
	
	/**
	 * Serves a fixed list of fragment instances; a different set of tabs needs a new adapter, as
	 * setupViewPager does.
	 */
	private static class MatchInfoPagerAdapter extends FragmentStatePagerAdapter
	{
		private final List<BaseMatchFragment> matchViews;

		public MatchInfoPagerAdapter(FragmentManager fm, List<BaseMatchFragment> matchViews) {
			super(fm);
			this.matchViews = matchViews;
		}
		
		public BaseMatchFragment getBaseMatchFragment(int position)
		{
			return (BaseMatchFragment)getItem(position);
		}

		@Override
		public Fragment getItem(int position)
		{
			return matchViews.get(position);
		}

		@Override
		public int getCount()
		{
			return matchViews.size();
		}

		/**
		 * Tab titles are shown upper-cased.
		 */
		@Override
		public CharSequence getPageTitle(int position)
		{
			return StringUtils.toUpperCase(matchViews.get(position).getTitleString());
		}
	}

	/**
	 * Single page shown in place of all tabs after a failed download.
	 */
	public static class LoadFailedFragment extends BaseMatchFragment
	{
		public static BaseMatchFragment createMatchFragment(Context context, String tournamentName)
		{
			BaseMatchFragment fragment = addTitle(context, R.string.match_status, new LoadFailedFragment());
			fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, tournamentName);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			log.debug("onCreateView");
			View rootView = inflater.inflate(R.layout.fragment_download_failed, container, false);
			return rootView;
		}


	}

	/**
	 * Loads one URL in a WebView; the fragment ID is passed in apart from the URL and title, so
	 * callers choose what identifies the page.
	 */
	public static class MatchWebviewFragment extends BaseMatchFragment
	{
		private static final String URL_STRING = "urlString";
		private WebView webView;

		public static MatchWebviewFragment newInstance(String url, String titleString, String fragmentIdString)
		{
			MatchWebviewFragment fragment = new MatchWebviewFragment();
			Bundle args = new Bundle();
			args.putString("fragment.id.key", fragmentIdString);
			args.putString(URL_STRING, url);
			args.putString("title.string.key", titleString);
			fragment.setArguments(args);
			return fragment;
		}

		@SuppressLint("SetJavaScriptEnabled")
		private void updateView()
		{
			webView.getSettings().setBuiltInZoomControls(false);
			webView.loadUrl(getUrl());
		}

		private String getUrl()
		{
			return getArguments().getString(URL_STRING);
			
		}

		/**
		 * Each creation of the view loads the page again, after onCreateView has bound the
		 * WebView.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			updateView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_match_webview_live, container, false);
			webView = (WebView) rootView.findViewById(R.id.matchWebView);
			return rootView;
		}

		/**
		 * JavaScript is turned off while paused and back on at resume; the null check covers a
		 * pause before the view exists.
		 */
		@Override
		public void onPause()
		{
			if(webView != null)
				webView.getSettings().setJavaScriptEnabled(false);
			super.onPause();
		}

		@Override
		public void onResume()
		{
			super.onResume();
			if(webView != null)
				webView.getSettings().setJavaScriptEnabled(true);
		}
	}
}
