/*
 * Adapts a list of assist statistics to list rows showing player name, optional team name, matches
 * played and assists. getView reuses rows tagged with this adapter's ViewHolder and binds the
 * current stat into the holder. A click listener, set once per row, reads that stat back to call
 * the PlayerStatisticsListener. Whether the matches column shows is decided once, in the
 * constructor.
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
import se.ixdazo.sportbladet.data.TournamentRankingAssistStat;

public class RankingAssistListAdapter extends BaseAdapter {

    /**
     * Kept as passed in; getCount and getItem read it directly.
     */
    private final List<TournamentRankingAssistStat> statList;

    private BaseResultRankingFragment.PlayerStatisticsListener listener;

    private LayoutInflater inflater;

    private boolean showTeamName;
    /**
     * Fixed at construction from the stats then in the list, so it does not follow later changes
     * to them.
     */
    private boolean showMatches;

    public RankingAssistListAdapter(BaseResultRankingFragment.PlayerStatisticsListener playerStatisticsListener, List<TournamentRankingAssistStat> statList) {
        // Team names are shown by default.
        this(playerStatisticsListener, statList, true);
    }

    public RankingAssistListAdapter(BaseResultRankingFragment.PlayerStatisticsListener playerStatisticsListener,  List<TournamentRankingAssistStat> statList, boolean showTeamName) {
        this.listener = playerStatisticsListener;
        this.statList = statList;
        this.showTeamName = showTeamName;
        this.showMatches = hasPlayedMatchNumbers(statList);
    }

    private boolean hasPlayedMatchNumbers(List<TournamentRankingAssistStat> statList) {
        for (TournamentRankingAssistStat stat : statList) {
            if (stat.getMatchesPlayedInTournament() > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only a convertView carrying this adapter's ViewHolder tag is reused; a view with another
        // tag or none is replaced by a newly inflated row.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            view = convertView;
        } else {
            view = inflate(parent.getContext(), R.layout.list_item_assist_stat);

        }
        final TournamentRankingAssistStat stat = statList.get(position);

        ViewHolder viewHolder;
        // A newly inflated row has no tag, so its holder and click listener are created once and
        // kept across reuse.
        if (view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.playerNameTextView = (TextView) view.findViewById(R.id.playerName);
            viewHolder.teamNameTextView = (TextView) view.findViewById(R.id.teamName);
            viewHolder.numberOfMatchesTextView = (TextView) view.findViewById(R.id.numberOfMatches);
            viewHolder.numberOfAssistsTextView = (TextView) view.findViewById(R.id.numberOfAssists);
            
            view.setTag(viewHolder);

            // The listener reads the holder's stat when clicked, so a recycled row reports the
            // player it shows now, not the one it was created for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    displayPlayerStatistics(holder.stat);
                }
            });
        }

        viewHolder.stat = stat;
        viewHolder.playerNameTextView.setText(stat.getPlayerName());
        if (showTeamName) {
            viewHolder.teamNameTextView.setText(stat.getTeamName());
            viewHolder.teamNameTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.teamNameTextView.setVisibility(View.GONE);
        }

        if (showMatches) {
            viewHolder.numberOfMatchesTextView.setText(Integer.toString(stat.getMatchesPlayedInTournament()));
            viewHolder.numberOfMatchesTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the column's space, unlike GONE for the team name, so the assists
            // column keeps its place.
            viewHolder.numberOfMatchesTextView.setVisibility(View.INVISIBLE);
        }
        
        viewHolder.numberOfAssistsTextView.setText(Integer.toString(stat.getAssistsInTournament()));

        return view;
    }

    private void displayPlayerStatistics(TournamentRankingAssistStat stat) {
        if (listener != null) {
            listener.displayPlayerStatistics(stat.getPlayerId(), stat.getPlayerName(), stat.getTeamName(), stat.getTournamentName());
        }
    }

    private View inflate(Context context, int resource) {
        // Created from the first parent's context and reused for every later row.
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
        // The position doubles as the id, so ids do not stay with a stat when the list changes.
        return i;
    }

    private static class ViewHolder {
        TextView playerNameTextView;
        TextView teamNameTextView;
        TextView numberOfAssistsTextView;
        TextView numberOfMatchesTextView;

        TournamentRankingAssistStat stat;
    }
}
