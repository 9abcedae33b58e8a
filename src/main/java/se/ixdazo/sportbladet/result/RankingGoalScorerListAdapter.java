/*
 * Renders a list of tournament goal-scorer statistics as rows for an Android list, one row per
 * stat, and reports row clicks to a player-statistics listener. The constructor scans the list
 * once to decide whether any player has a match count, which fixes whether the matches column is
 * shown for every row. getView reuses or inflates a row, caches its child views in a ViewHolder
 * stored as the view's tag, and rebinds the holder to the current stat. The click listener reads
 * the stat from the holder at click time, so it follows the row through recycling.
 */
package se.ixdazo.sportbladet.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TournamentRankingGoalScorerStat;

public class RankingGoalScorerListAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views so recycled rows skip findViewById; stat is the item currently
	 * bound to the row and is replaced on every bind.
	 */
	private static class ViewHolder {
		TextView playerNameTextView;
		TextView teamNameTextView;
		TextView numberOfMatchesTextView;
		TextView numberOfAssistsTextView;
		TournamentRankingGoalScorerStat stat;
	}

	private final List<TournamentRankingGoalScorerStat> statList;
	private BaseResultRankingFragment.PlayerStatisticsListener listener;
	/**
	 * Fixed at construction from the initial list, so later changes to that list do not update it.
	 */
	private boolean showMatches;
	private boolean displayTeamName;
	private LayoutInflater inflater;

	/**
	 * Defaults to showing team names.
	 */
	public RankingGoalScorerListAdapter(BaseResultRankingFragment.PlayerStatisticsListener listener, List<TournamentRankingGoalScorerStat> goalScorerStatList) {
		this(listener, goalScorerStatList, true);
	}

	public RankingGoalScorerListAdapter(BaseResultRankingFragment.PlayerStatisticsListener listener, List<TournamentRankingGoalScorerStat> goalScorerStatList, boolean displayTeamName) {
		this.listener = listener;
		this.statList = goalScorerStatList;
		this.displayTeamName = displayTeamName;
		this.showMatches = hasPlayedMatchNumbers(goalScorerStatList);
	}

	/**
	 * True as soon as one stat has more than zero matches, e.g. counts 0, 0, 3 give true; an empty
	 * list or all zeros give false.
	 */
	private boolean hasPlayedMatchNumbers(List<TournamentRankingGoalScorerStat> goalScorerStatList) {
		for (TournamentRankingGoalScorerStat stat : goalScorerStatList) {
			if (stat.getMatchesPlayedInTournament() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled view is reused only if its tag is a ViewHolder; anything else gets a freshly
		// inflated row.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			view = convertView;
		} else {
			// The goal list reuses the assist row layout; its numberOfAssists view holds the goal
			// count below.
			view = inflate(parent.getContext(), R.layout.list_item_assist_stat);
		}
		ViewHolder holder;
		TournamentRankingGoalScorerStat stat = statList.get(position);
		// A reused view already carries its holder and click listener, so both are created only
		// once per inflated row.
		if (view.getTag() != null) {
			holder = (ViewHolder)view.getTag();
		} else {
			holder = new ViewHolder();
			holder.playerNameTextView = (TextView) view.findViewById(R.id.playerName);
			holder.teamNameTextView = (TextView) view.findViewById(R.id.teamName);
			holder.numberOfMatchesTextView = (TextView) view.findViewById(R.id.numberOfMatches);
			holder.numberOfAssistsTextView = (TextView) view.findViewById(R.id.numberOfAssists);
			view.setTag(holder);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewHolder holder = (ViewHolder) view.getTag();
					displayPlayerStatistics(holder.stat);
				}
			});
		}
		// Rebinding the stat here keeps the shared click listener pointing at the item now shown
		// in this row.
		holder.stat = stat;
		holder.playerNameTextView.setText(stat.getPlayerName());
		if (displayTeamName) {
			holder.teamNameTextView.setText(stat.getTeamName());
			holder.teamNameTextView.setVisibility(View.VISIBLE);
		} else {
			holder.teamNameTextView.setVisibility(View.GONE);
		}
		if (showMatches) {
			holder.numberOfMatchesTextView.setText(Integer.toString(stat.getMatchesPlayedInTournament()));
			holder.numberOfMatchesTextView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the column's space, so rows stay aligned with the
			// header.
			holder.numberOfMatchesTextView.setVisibility(View.INVISIBLE);
		}
		holder.numberOfAssistsTextView.setText(Integer.toString(stat.getGoalsInTournament()));

		return view;
	}

	/**
	 * Clicks are dropped when no listener was given.
	 */
	private void displayPlayerStatistics(final TournamentRankingGoalScorerStat stat) {
		if (listener != null) {
			listener.displayPlayerStatistics(stat.getPlayerId(), stat.getPlayerName(), stat.getTeamName(), stat.getTournamentName());
		}
	}

	/**
	 * The inflater is created lazily from the first parent's context and reused; rows are inflated
	 * without a parent.
	 */
	private View inflate(Context context, int rankingAssistListItem) {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		return inflater.inflate(rankingAssistListItem, null);
	}

	@Override
	public int getCount() {
		return statList.size();
	}

	@Override
	public Object getItem(int position) {
		return statList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable if the list changes.
		return position;
	}

}
