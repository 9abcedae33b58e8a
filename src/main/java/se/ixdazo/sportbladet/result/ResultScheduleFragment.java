/*
 * Shows a tournament's match schedule as a sectioned list with one section per day and round, and
 * passes match clicks to the hosting activity. Data comes in through reloadData; if the fragment
 * is not resumed, the update waits for onResume. Building the list groups every game of every
 * round into a TreeMap keyed by SectionHeader, so sections come out sorted by date and then round.
 * Round captions appear only when the schedule has more than one distinct round number. The list
 * then scrolls to the latest day that has an ended match.
 */
package se.ixdazo.sportbladet.result;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Game;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Round;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.EmptyAdapter;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.MatchesListAdapter;
import se.ixdazo.sportbladet.util.ScheduleListSectionedAdapter;

public class ResultScheduleFragment extends SportBaseFragment {
	private static final Logger log = Logger.getLogger();
	private ListView listView;
	private ScheduleListSectionedAdapter adapter;
	private ImageDownloader imageDownloader;
	private Spinner tournamentSpinner;
	private View tournamentSpinnerView;
	private ImageView tournamentImageView;
	/**
	 * Set when data arrived while the fragment was not resumed, so onResume runs the pending
	 * update once.
	 */
	private boolean reloadAtCreate;
	private ResultDownloadData resultData;
	/**
	 * Holds the activity this instance is currently attached to.
	 */
	private OnMatchSelectedFromScheduleListener callback;

	public interface OnMatchSelectedFromScheduleListener {
		void onMatchSelectedFromSchedule(Tournament tournament, MatchBasicInfo matchBasicInfo, boolean invokedFromShortcut);
	}

	/**
	 * Attaching to an activity that does not implement the listener fails right away with a
	 * ClassCastException naming the required interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (OnMatchSelectedFromScheduleListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + OnMatchSelectedFromScheduleListener.class.getName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (reloadAtCreate) {
			updateList();
			reloadAtCreate = false;
		}
	}

	/**
	 * The adapter and views exist only after onCreateView, so the list is updated immediately only
	 * while resumed; otherwise the work is deferred.
	 */
	public void reloadData(ResultDownloadData resultData) {
		this.resultData = resultData;
		if (isResumed()) {
			updateList();
		} else {
			reloadAtCreate = true;
		}
	}

	/**
	 * The tournament spinner is shown only when there are at least two tournaments.
	 */
	private void updateList() {
		if (shouldNotShowTournamentSpinner(resultData)) {
			hideTournamentSpinner();
		} else {
			showTournamentSpinner();
			setupSpinner(tournamentSpinner);
		}
		
		adapter.clear();

		if (hasNoScheduleData()) {
			addEmptySection();
		} else {
			loadListWithScheduleData();
		}
		adapter.notifyDataSetChanged();
	}

	protected void setupSpinner(Spinner tournamentSpinner) {

	}

	private void addEmptySection() {
		adapter.addSection("", new EmptyAdapter(getActivity(), R.string.team_empty_schedule_item));
	}

	/**
	 * Sections are added in the TreeMap's sorted order, date first and round second.
	 */
	private void loadListWithScheduleData() {
		Context baseContext = getActivity().getBaseContext();
		List<Round> rounds = resultData.getSchedule().getRounds();
		boolean showRounds = allRoundsAreNotTheSame(rounds);
		Map<SectionHeader, List<Match>> headerToMatchesMap = convertScheduleGamesToMatches(rounds);
		for (SectionHeader header : headerToMatchesMap.keySet()) {
			MatchesListAdapter listAdapter = createListAdapter(baseContext, headerToMatchesMap.get(header));
			String dateTitle = createDateCaption(header);
			
			if (showRounds) {
				adapter.addSection(dateTitle, createRoundString(header), listAdapter);
			} else {
				adapter.addSection(dateTitle, listAdapter);
			}
		}
		scrollToLastPlayedMatch(getDateForLastPlayedGame(headerToMatchesMap));
	}
	
	/**
	 * The lookup key is formatted the same way as createDateCaption, so it matches the section
	 * titles; a null date leaves the scroll position as it is.
	 */
	private void scrollToLastPlayedMatch(Date lastPlayedDate) {
		if (lastPlayedDate != null) {
			String dateString = StringUtils.toUpperCase(DateUtils.getDayMonth(lastPlayedDate));
			int position = adapter.getSectionPosition(dateString);
			listView.setSelection(position);
		}
	}

	private boolean hasNoScheduleData() {
		return (resultData == null || resultData.getSchedule() == null || resultData.getSchedule().getRounds().isEmpty());
	}

	private void hideTournamentSpinner() {
		tournamentSpinner.setVisibility(View.GONE);
		tournamentImageView.setVisibility(View.GONE);
	}

	private void showTournamentSpinner() {
		tournamentSpinner.setVisibility(View.VISIBLE);
		tournamentImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * A missing list or a single tournament hides the spinner, e.g. size 1 hides it and size 2
	 * shows it.
	 */
	private boolean shouldNotShowTournamentSpinner(ResultDownloadData resultData) {
		return resultData == null || resultData.getTournamentList() == null || resultData.getTournamentList().size() <= 1;
	}

	/**
	 * Counts distinct round numbers: rounds 1, 1 give false, rounds 1, 2 give true, and an empty
	 * list gives false.
	 */
	private boolean allRoundsAreNotTheSame(List<Round> rounds) {
		Set<Integer> set = new HashSet<Integer>();
		for (Round round : rounds) {
			set.add(round.getRound());
		}
		return (set.size() > 1);
	}

	private String createDateCaption(SectionHeader header) {
		return StringUtils.toUpperCase(DateUtils.getDayMonth(header.date));
	}

	/**
	 * Rounds of zero or below get an empty caption. Cups use the named cup game; other tournaments
	 * get the round label followed by the number, e.g. round 3 becomes the label, a space and 3,
	 * in upper case.
	 */
	private String createRoundString(SectionHeader header) {
		String text = "";
		if (header.round > 0) {
			if (getTournament().isCup()) {
				text = StringUtils.toUpperCase(convertRoundToCupGame(header.round));
			} else {
				text = StringUtils.toUpperCase(getString(R.string.result_round));
				text += " " + header.round;
			}
		}
		return text;
	}

	/**
	 * Index equals the round number, so round 2 takes array[2]; any round at or past the array
	 * length gives an empty string.
	 */
	private String convertRoundToCupGame(int round) {
		String[] array = getResources().getStringArray(R.array.cupGame);
		// Round 20 is shown with the first cup game name
		if (round == 20)
			return array[0];
		return (round < array.length) ? array[round] : "";
	}

	private MatchesListAdapter createListAdapter(Context context, List<Match> listOfMatches) {
		return new MatchesListAdapter(context, imageDownloader, new MatchesListAdapter.SelectedMatchListener() {
			@Override
			public void matchSelected(Tournament tournament, Match match) {
				displayMatchInfo(tournament, match);
			}
		}, getSportProperties(), getTournament(), listOfMatches);
	}

	private Tournament getTournament() {
		return (Tournament) getArguments().getSerializable("tournament");
	}

	/**
	 * Walks the sorted headers from the latest backwards and returns the first date holding an
	 * ended match, or null if no match has ended.
	 */
	private Date getDateForLastPlayedGame(Map<SectionHeader, List<Match>> data) {
		Date date = null;
		List<SectionHeader> dateList = new ArrayList<SectionHeader>(data.keySet());
		for (int i = dateList.size() - 1; i >= 0; i--) {
			SectionHeader header = dateList.get(i);
			if (hasAFinishedGame(data.get(header))) {
				date = header.date;
				break;
			}
		}
		return date;
	}

	private boolean hasAFinishedGame(List<Match> list) {
		for (Match m : list) {
			if (m.isEnded()) {
				return true;
			}
		}
		return false;
	}

	protected void displayMatchInfo(final Tournament tournament, final Match match) {
		log.debug("Showing selected match id = %d", match.getId());
		// Bundle.getBoolean returns false when the argument is missing.
		boolean invokedFromShortcut = getArguments().getBoolean("shortcutInvoked");
		callback.onMatchSelectedFromSchedule(tournament, match.getBasicInfo(), invokedFromShortcut);
	}

	/**
	 * Match times are cut to midnight, so games on the same day in the same round share one
	 * header, while same-day games from different rounds get separate sections.
	 */
	private Map<SectionHeader, List<Match>> convertScheduleGamesToMatches(List<Round> rounds) {
		Map<SectionHeader, List<Match>> map = new TreeMap<SectionHeader, List<Match>>();
		for (Round round : rounds) {
			for (Game game : round.getGames()) {
				Match match = convertGameToMatch(game);
				Date matchDateWithNoTime = DateUtils.getDateTime(match.getMatchDate(), 0, 0, 0);
				SectionHeader header = new SectionHeader(matchDateWithNoTime, round.getRound());
				List<Match> list = map.get(header);
				if (list == null) {
					list = new ArrayList<Match>();
					map.put(header, list);
				}
				list.add(match);
			}
		}
		return map;
	}

	private Match convertGameToMatch(Game game) {
		return Match.createMatchFromGame(game);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_results_schedule, container, false);
		listView = (ListView) rootView.findViewById(R.id.tableListView);
		listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
		tournamentSpinnerView = rootView.findViewById(R.id.tournament_spinner_view);
		tournamentImageView = (ImageView)tournamentSpinnerView.findViewById(R.id.tournamentImageView);
		tournamentSpinner = (Spinner) tournamentSpinnerView.findViewById(R.id.tournamentSpinner);
		adapter = new ScheduleListSectionedAdapter();
		listView.setAdapter(adapter);
		// Data that came before the view existed is shown by the next onResume.
		if (resultData != null) {
			reloadAtCreate = true;
		}
		imageDownloader = getSportApplication().getImageDownloader();
		return rootView;
	}

	/**
	 * Orders by date and then round; equals and hashCode use the same two fields, so TreeMap
	 * lookups and equality stay consistent.
	 */
	static class SectionHeader implements Comparable<SectionHeader> {
		public Date date;
		public int round;

		public SectionHeader(Date date, int round) {
			this.date = date;
			this.round = round;
		}

		@Override
		public int compareTo(SectionHeader o) {
			int compareTo = date.compareTo(o.date);
			if (compareTo == 0) {
				compareTo = Integer.valueOf(round).compareTo(Integer.valueOf(o.round));
			}
			return compareTo;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((date == null) ? 0 : date.hashCode());
			result = prime * result + round;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SectionHeader other = (SectionHeader) obj;
			if (date == null) {
				if (other.date != null)
					return false;
			} else if (!date.equals(other.date))
				return false;
			if (round != other.round)
				return false;
			return true;
		}
	}
}
