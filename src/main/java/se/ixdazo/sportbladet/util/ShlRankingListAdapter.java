/*
 * Shows a ranking list of player statistics, one row per TournamentIsaRankingItem, with the player
 * name, an optional team name and the stat value. A map from team id to Team is built once from
 * the tournament at construction. That map supplies both the team name column and the Team handed
 * to the listener when a row is clicked. Rows use a view holder stored as the view's tag, and the
 * holder carries the item currently bound. The click handler is set up once per inflated view, so
 * it reports whatever item the row shows when clicked.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.hockey.data.TournamentIsaRankingItem;

public class ShlRankingListAdapter extends BaseAdapter {

    /**
     * The list is used as given, and positions index it directly.
     */
    private final List<TournamentIsaRankingItem> statList;
    private LayoutInflater inflater;
    private PlayerStatisticsListener listener;
    private boolean showTeamName;
    /**
     * Keyed by team id; SparseArray avoids boxing the int keys.
     */
    private SparseArray<Team> teamMap;

    public ShlRankingListAdapter(PlayerStatisticsListener playerStatisticsListener,
                                 List<TournamentIsaRankingItem> statList, Tournament tournament) {
        this(playerStatisticsListener, statList, tournament, true);
    }

    public ShlRankingListAdapter(PlayerStatisticsListener playerStatisticsListener,
                                 List<TournamentIsaRankingItem> statList, Tournament tournament,
                                 boolean showTeamName) {
        this.listener = playerStatisticsListener;
        this.statList = statList;
        this.showTeamName = showTeamName;
        teamMap = createTeamIdMap(tournament.getTeams());
    }

    /**
     * A later team with a duplicate id replaces the earlier one.
     */
    private SparseArray<Team> createTeamIdMap(List<Team> teamList) {
        SparseArray<Team> teamMap = new SparseArray<Team>();
        for (Team team : teamList) {
            teamMap.put(team.getId(), team);
        }
        return teamMap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its tag is a ViewHolder; anything else is replaced
        // by a freshly inflated row.
        View view = (convertView != null && convertView.getTag() instanceof ViewHolder)
                ? convertView
                : inflate(parent.getContext(), R.layout.list_item_shl_stat);
        TournamentIsaRankingItem stat = statList.get(position);
        // A freshly inflated view has no tag yet, so it gets a new holder and click listener here.
        ViewHolder viewHolder = (view.getTag() != null)
                ? (ViewHolder) view.getTag()
                : createNewViewHolder(view);
        // The click listener later reads the item bound here, so a recycled row reports its new
        // item.
        viewHolder.stat = stat;
        viewHolder.playerNameTextView.setText(stat.getPlayerName());
        if (showTeamName) {
            viewHolder.teamNameTextView.setText(getTeamName(stat.getTeamId()));
            viewHolder.teamNameTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.teamNameTextView.setVisibility(View.GONE);
        }
        viewHolder.statValueTextView.setText(stat.getValue());
        return view;
    }

    /**
     * Unknown team ids fall back to the id itself; for example, id 7 with no entry in the map
     * shows as 7.
     */
    private String getTeamName(int teamId) {
        String result;
        if (teamMap == null) {
            result = "No map";
        } else {
            Team team = teamMap.get(teamId);
            result = team == null
                    ? Integer.toString(teamId)
                    : team.getName();
        }
        return result;
    }

    private ViewHolder createNewViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.playerNameTextView = (TextView) convertView.findViewById(R.id.playerName);
        holder.teamNameTextView = (TextView) convertView.findViewById(R.id.teamName);
        holder.statValueTextView = (TextView) convertView.findViewById(R.id.statValue);
        convertView.setTag(holder);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                displayPlayerStatistics(viewHolder.stat);
            }
        });
        return holder;
    }

    /**
     * With no listener the click does nothing. The Team passed may be null when the item's team id
     * is not in the map.
     */
    private void displayPlayerStatistics(TournamentIsaRankingItem stat) {
        if (listener != null) {
            listener.displayPlayerStatistics(stat.getId(), stat.getPlayerName(), teamMap.get(stat.getTeamId()));
        }
    }

    /**
     * The inflater is created once from the first parent's context and then reused. Inflating
     * without a parent means the layout root's own layout parameters are not applied.
     */
    private View inflate(Context context, int resource) {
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
    public Object getItem(int position) {
        return statList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the clicked row's player id, name and team.
     */
    public interface PlayerStatisticsListener {
        void displayPlayerStatistics(int playerId, String playerName, Team team);
    }

    private static class ViewHolder {
        TextView playerNameTextView;
        TextView teamNameTextView;
        TextView statValueTextView;
        TournamentIsaRankingItem stat;
    }
}
