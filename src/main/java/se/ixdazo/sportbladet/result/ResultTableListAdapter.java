/*
 * Adapter that draws one league-table row per TableData: position, team name and the result
 * columns named in the columns list, which defaults to all six ColumnType values. Views are reused
 * through a ViewHolder kept in each view's tag. Column visibility and the weight sum are set only
 * when a holder is first built. Each row is disabled, and the row whose team id equals
 * highlightTeamId gets the complement background color.
 */
package se.ixdazo.sportbladet.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TableData;

public class ResultTableListAdapter extends BaseAdapter {
    private static final Logger log = Logger.getLogger();
    private List<TableData> tableData;
    private LayoutInflater mInflater;
    private int highlightTeamId;
    private List<ColumnType> columns;

    public enum ColumnType {PLAYED, WON, DRAW, LOST, GOALSCORE, POINTS}

    public ResultTableListAdapter(List<TableData> tableData, int highlightTeamId) {
        this(tableData, highlightTeamId, Arrays.asList(ColumnType.values()));
    }

    public ResultTableListAdapter(List<TableData> tableData, int highlightTeamId, List<ColumnType> columns) {
        this.tableData = tableData;
        this.highlightTeamId = highlightTeamId;
        this.columns = columns;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so table rows cannot be selected or clicked.
        return false;
    }

    public int getCount() {
        return tableData.size();
    }

    public Object getItem(int i) {
        return tableData.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view is reused only if its tag is a ViewHolder; any other view is replaced by
        // a fresh inflate.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            view = this.inflate(parent.getContext(), R.layout.list_item_table_data);
        } else {
            view = convertView;
        }
        ViewHolder holder;
        TableData teamData = tableData.get(position);
        // A newly inflated view has no tag, so its holder is built and filled only once, here.
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.innerView = view.findViewById(R.id.innerView);
            holder.position = (TextView) view.findViewById(R.id.position);
            holder.teamName = (TextView) view.findViewById(R.id.teamName);
            LinearLayout resultContainer = (LinearLayout) view.findViewById(R.id.resultContainer);

            holder.gamesPlayed = (TextView) view.findViewById(R.id.gamesPlayed);
            holder.gamesWon = (TextView) view.findViewById(R.id.gamesWon);
            holder.gamesDraw = (TextView) view.findViewById(R.id.gamesDraw);
            holder.gamesLost = (TextView) view.findViewById(R.id.gamesLost);
            holder.gamesScore = (TextView) view.findViewById(R.id.goalScore);
            holder.points = (TextView) view.findViewById(R.id.points);
            // Only the listed columns are set to VISIBLE here; the others keep whatever visibility
            // the layout gives them.
            if (columns.contains(ColumnType.PLAYED)) {
                setColumnVisible(holder, holder.gamesPlayed);
            }
            if (columns.contains(ColumnType.WON)) {
                setColumnVisible(holder, holder.gamesWon);
            }
            if (columns.contains(ColumnType.DRAW)) {
                setColumnVisible(holder, holder.gamesDraw);
            }
            if (columns.contains(ColumnType.LOST)) {
                setColumnVisible(holder, holder.gamesLost);
            }
            if (columns.contains(ColumnType.GOALSCORE)) {
                setColumnVisible(holder, holder.gamesScore);
            }
            if (columns.contains(ColumnType.POINTS)) {
                setColumnVisible(holder, holder.points);
            }
            // The container's weight sum is changed only when at least one column is left out.
            if (notAllColumnsVisible()) {
                resultContainer.setWeightSum(50);
            }

            holder.teamData = teamData;

            setTeamData(holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        log.debug("item = %s - highlight id = %d", teamData, highlightTeamId);

        // The background is set on every bind because a recycled view may still show another
        // team's highlight.
        if (teamData.getTeamId() == highlightTeamId) {
            setBackground(holder.innerView, R.color.sportbladet_complement_background);
        } else {
            setBackground(holder.innerView, R.color.sportbladet_primary_background);
        }
        // A new holder was already filled above, so text is rebound only when the recycled holder
        // shows a different row.
        if (notTheSameTeamData(teamData, holder.teamData)) {
            holder.teamData = teamData;
            setTeamData(holder);
        }
        return view;
    }

    private void setColumnVisible(ViewHolder holder, TextView gamesPlayed) {
        gamesPlayed.setVisibility(View.VISIBLE);
    }

    private boolean notAllColumnsVisible() {
        return columns.size() < ColumnType.values().length;
    }

    private static void setBackground(View view, int colorId) {
        view.setBackgroundColor(view.getResources().getColor(colorId));
    }


    private boolean notTheSameTeamData(TableData teamData, TableData holderTeamData) {
        // Compares the rows' getId values, not their team ids.
        return teamData.getId() != holderTeamData.getId();
    }

    private void setTeamData(ViewHolder holder) {
        setInteger(holder.position, holder.teamData.getPosition());
        holder.teamName.setText(holder.teamData.getTeamName());

        setInteger(holder.gamesPlayed, holder.teamData.getPlayedGames());
        setInteger(holder.gamesWon, holder.teamData.getWonGames());
        setInteger(holder.gamesDraw, holder.teamData.getDrawGames());
        setInteger(holder.gamesLost, holder.teamData.getLostGames());
        holder.gamesScore.setText(addPlusOrMinusSign(holder.teamData.getScore()));
        setInteger(holder.points, holder.teamData.getPoints());
    }

    private String addPlusOrMinusSign(int score) {
        // Only positive scores get a sign added: 3 becomes "+3", while 0 stays "0" and -2 stays
        // "-2".
        return score > 0 ? "+"+score : Integer.toString(score);
    }

    private static void setInteger(TextView view, int intValue) {
        view.setText(Integer.toString(intValue));
    }

    private View inflate(Context context, int resource) {
        // The inflater is created from the first context passed in and is then reused for every
        // later row.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater.inflate(resource, null);
    }

    /**
     * Holds the row's views along with the TableData currently shown, which getView uses to skip
     * rebinding the same row.
     */
    private static class ViewHolder {
        TableData teamData;

        View innerView;
        TextView position;
        TextView teamName;
        TextView gamesPlayed;
        TextView gamesWon;
        TextView gamesDraw;
        TextView gamesLost;
        TextView gamesScore;
        TextView points;
    }
}
