/*
 * Adapts disciplinary statistics to list rows with player name, optional team name, matches played
 * and yellow, red and yellow-red card counts. Rows are reused through a ViewHolder tag, and each
 * bind stores the row's stat in the holder. A click listener attached once per row passes that
 * stat's player to the PlayerStatisticsListener. Unlike in the assist adapter, the matches column
 * is always filled.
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
import se.ixdazo.sportbladet.data.TournamentRankingDisciplinaryStat;

public class RankingDisciplinaryListAdapter extends BaseAdapter {

    private BaseResultRankingFragment.PlayerStatisticsListener listener;

    private LayoutInflater inflater;
    private boolean displayTeamName;
    /**
     * Held as given and read directly by getCount, getItem and getView.
     */
    private final List<TournamentRankingDisciplinaryStat> statList;

    public RankingDisciplinaryListAdapter(BaseResultRankingFragment.PlayerStatisticsListener playerStatisticsListener, List<TournamentRankingDisciplinaryStat> statList) {
        // Team names are displayed unless the three-argument constructor turns them off.
        this(playerStatisticsListener, statList, true);
    }

    public RankingDisciplinaryListAdapter(BaseResultRankingFragment.PlayerStatisticsListener playerStatisticsListener, List<TournamentRankingDisciplinaryStat> statList, boolean displayTeamName) {
        this.listener = playerStatisticsListener;
        this.statList = statList;
        this.displayTeamName = displayTeamName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A convertView that is null, or whose tag is not this adapter's ViewHolder, is not
        // reused, and a new row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            view = convertView;
        } else {
            view = inflate(parent.getContext(), R.layout.list_item_disciplinary_stat);
        }
        final TournamentRankingDisciplinaryStat stat = statList.get(position);

        ViewHolder viewHolder;
        // Set up only for a newly inflated, untagged row; a reused row already carries its holder
        // and click listener.
        if (view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.playerNameTextView = (TextView) view.findViewById(R.id.playerName);
            viewHolder.teamNameTextView = (TextView) view.findViewById(R.id.teamName);
            viewHolder.numberOfMatchesTextView = (TextView) view.findViewById(R.id.numberOfMatches);
            viewHolder.numberOfYellowCardsTextView = (TextView) view.findViewById(R.id.numberOfYellowCards);
            viewHolder.numberOfRedCardsTextView = (TextView) view.findViewById(R.id.numberOfRedCards);
            viewHolder.numberOfYellowRedCardsTextView = (TextView) view.findViewById(R.id.numberOfYellowRedCards);

            view.setTag(viewHolder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stat is read at click time, so after recycling the click names the
                    // player now bound to the row.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    displayPlayerStatistics(holder.stat);
                }
            });
        }

        // Rebound on every call because the click listener depends on it.
        viewHolder.stat = stat;
        viewHolder.playerNameTextView.setText(stat.getPlayerName());

        if (displayTeamName) {
            viewHolder.teamNameTextView.setText(stat.getTeamName());
            viewHolder.teamNameTextView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the team name from the layout so the row closes up around it.
            viewHolder.teamNameTextView.setVisibility(View.GONE);
        }

        // Zero matches is shown as 0 rather than hidden.
        viewHolder.numberOfMatchesTextView.setText(Integer.toString(stat.getMatchesPlayedInTournament()));
        viewHolder.numberOfYellowCardsTextView.setText(Integer.toString(stat.getYellowCardsInTournament()));
        viewHolder.numberOfRedCardsTextView.setText(Integer.toString(stat.getRedCardsInTournament()));
        viewHolder.numberOfYellowRedCardsTextView.setText(Integer.toString(stat.getYellowRedCardsInTournament()));

        return view;
    }

    private void displayPlayerStatistics(TournamentRankingDisciplinaryStat stat) {
        // A null listener makes row clicks do nothing.
        if (listener != null) {
            listener.displayPlayerStatistics(stat.getPlayerId(), stat.getPlayerName(), stat.getTeamName(), stat.getTournamentName());
        }
    }

    private View inflate(Context context, int resource) {
        // The inflater comes from the first parent's context and is kept for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater.inflate(resource, null);
    }

    @Override
    public int getCount() {
        return statList.size();
    }

    @Override
    public Object getItem(int i) {
        return statList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder {
        TextView playerNameTextView;
        TextView teamNameTextView;
        TextView numberOfMatchesTextView;
        TextView numberOfYellowCardsTextView;
        TextView numberOfRedCardsTextView;
        TextView numberOfYellowRedCardsTextView;

        TournamentRankingDisciplinaryStat stat;
    }
}
