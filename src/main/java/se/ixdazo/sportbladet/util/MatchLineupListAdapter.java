/*
 * Shows a match lineup as one list: starting players first, then, when there are any substitutes,
 * a divider row followed by the substitutes. The constructor splits the given players into the two
 * lists once. getCount and getItem map list positions onto those lists. getView builds or recycles
 * a row for each position, choosing a player layout or a divider layout by the type of the item.
 * Tapping a player row gives haptic feedback and passes that row's bound player to the listener.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TeamPlayer;

public class MatchLineupListAdapter extends BaseAdapter {
    private static final Logger log = Logger.getLogger();
    private List<TeamPlayer> playerList;
    private List<TeamPlayer> substituteList;
    private SelectedTeamPlayerListener listener;
    private LayoutInflater inflater;

    /**
     * No row is enabled as a list item; player taps are caught instead by the click listener that
     * each player row sets on itself in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public interface SelectedTeamPlayerListener {
        /**
         * Called when user selects a player.
         *
         * @param teamPlayer the selected player
         */
        void playerSelected(TeamPlayer teamPlayer);
    }

    /**
     * Keeps the order of teamList within each group; teamList must not be null and must not hold
     * null players, since each one is asked isSubstitute.
     */
    public MatchLineupListAdapter(SelectedTeamPlayerListener listener, List<TeamPlayer> teamList) {
        this.listener = listener;

        playerList = new ArrayList<TeamPlayer>();
        substituteList = new ArrayList<TeamPlayer>();

        for (TeamPlayer player : teamList) {
            if (player.isSubstitute()) {
                substituteList.add(player);
            } else {
                playerList.add(player);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object object = getItem(position);

        boolean isTeamPlayerItem = object instanceof TeamPlayer;

        View view;

        // A recycled view is reused only when this adapter built it for the same kind of row, so a
        // divider is never bound as a player row or the reverse.
        if (shouldReuseView(isTeamPlayerItem, convertView)) {
            view = convertView;

        } else {
            final ViewHolder holder = new ViewHolder();

            if (isTeamPlayerItem) {
                view = inflate(parent.getContext(), R.layout.list_item_match_lineup);

                holder.playerNumber = (TextView) view.findViewById(R.id.playerNumber);
                holder.playerName = (TextView) view.findViewById(R.id.playerName);

            } else {
                view = inflate(parent.getContext(), R.layout.list_item_match_lineup_player_divider);
            }

            // Divider rows also get a holder, with isPlayer false and null text views, so
            // shouldReuseView can tell the two kinds apart.
            view.setTag(holder);

            if (isTeamPlayerItem) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // The captured holder is the same object stored as the view's tag, so
                        // after recycling the click reports whichever player was bound last.
                        showPlayer(holder);
                    }
                });
            }
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.isPlayer = isTeamPlayerItem;

        if (isTeamPlayerItem) {
            holder.player = (TeamPlayer) object;

            String number = Integer.toString(holder.player.getShirtNumber());

            setText(holder.playerNumber, number);
            setText(holder.playerName, holder.player.getName());
        }

        return view;
    }

    private boolean shouldReuseView(boolean isTeamPlayerItem, View convertView) {
        if (convertView == null) {
            return false;
        }

        if (!(convertView.getTag() instanceof ViewHolder)) {
            return false;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        return isTeamPlayerItem == holder.isPlayer;
    }

    /**
     * A TextView missing from the layout is logged instead of throwing, and the value is dropped.
     */
    private void setText(TextView textView, String value) {
        if (textView == null) {
            log.error("textView should not be null for value = %s", value);
        } else {
            textView.setText(value);
        }
    }

    private void showPlayer(ViewHolder holder) {
        // Does nothing when no listener was given or the row has not been bound to a player yet.
        if (listener == null || holder.player == null) {
            return;
        }

        listener.playerSelected(holder.player);
    }

    private View inflate(Context context, int resourceId) {
        // The inflater is created from the first parent's context and then kept for all later
        // rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater.inflate(resourceId, null);
    }

    @Override
    public int getCount() {
        // Example: 11 starters and 5 substitutes give 11 + 5 + 1 = 17 rows; with no substitutes
        // there is no divider and the count is just 11.
        int roster = playerList.size();
        if (!substituteList.isEmpty()) {
            roster += substituteList.size() + 1; // include spacer
        }
        return roster;
    }

    @Override
    public Object getItem(int position) {
        // With 11 starters, positions 0 to 10 are starters, 11 is the divider, and 12 to 16 map to
        // substitutes 0 to 4. The divider returns the lineup string resource id rather than a
        // player.
        if (position == playerList.size()) {
            return R.string.match_lineup;

        } else if (position < playerList.size()) {
            return playerList.get(position);

        } else {
            // subtract for set divider.
            return substituteList.get(position - playerList.size() - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Per-row cache of the row's text views and its bound player, kept as the view's tag.
     */
    private static class ViewHolder {
        TextView playerNumber;
        TextView playerName;

        TeamPlayer player;
        boolean isPlayer;
    }

}
