/*
 * Backs a reorderable list of followed tournaments, where each row shows a flag, a name and a
 * toggle that the user can untick. Rows are keyed by the id list passed in, and each name and
 * country is looked up by id in a separate tournament list. A parallel list of booleans holds each
 * row's toggle state, so the two lists must keep the same length and order;
 * setFollowedTournamentList and moveItem maintain this. getFollowedTournamentIdList reads both
 * lists to return the ticked ids in their current order.
 */
package se.ixdazo.sportbladet.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;

public class FollowedTournamentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Row order of the list; index i here matches index i in followedToggleStateList.
     */
    private List<Integer> followedIdList;

    /**
     * Checked state per row, parallel to followedIdList; it is reset to all true whenever a new id
     * list is set.
     */
    private List<Boolean> followedToggleStateList;

    private List<Tournament> tournamentList;

    private AbSportApplication application;

    private static final int FLAG_IMAGE_HEIGHT = 32;
    private static final int FLAG_IMAGE_WIDTH = 32;

    private static class ViewHolder {

        ToggleButton followedToggle;
        ImageView countryFlagImageView;
        TextView tournamentName;
        /**
         * Row the view is currently bound to; getView updates it on every bind so the reused
         * toggle listener writes to the right index.
         */
        int position;
    }

    public FollowedTournamentListAdapter(List<Integer> followedIdList, List<Tournament> tournamentList, AbSportApplication application) {
        this.tournamentList = tournamentList;
        this.application = application;
        setFollowedTournamentList(followedIdList);
    }

    /**
     * Replacing the id list discards earlier toggle states, so three ids give [true, true, true].
     * The list is kept by reference, which means moveItem also reorders the caller's list.
     */
    public void setFollowedTournamentList(List<Integer> followedTournamentList) {
        this.followedIdList = followedTournamentList;

        this.followedToggleStateList = new ArrayList<Boolean>(followedIdList.size());
        int n = followedIdList.size();
        for (int i = 0; i < n; i++) {
            followedToggleStateList.add(true);          // All items selected at startup.
        }
    }

    /**
     * Example: ids [5, 9, 2] with states [true, false, true] give [5, 2].
     */
    public List<Integer> getFollowedTournamentIdList() {
        List<Integer> tournamentIdList = new ArrayList<Integer>();
        int n = followedIdList.size();
        for (int i = 0; i < n; i++) {
            if (followedToggleStateList.get(i)) {       // Add only items with selected toggle to new list.
                tournamentIdList.add(followedIdList.get(i));
            }
        }
        return tournamentIdList;
    }

    /**
     * Both lists move the same way so each id keeps its toggle state: ids [5, 9, 2] with states
     * [t, f, t] and moveItem(0, 2) give [9, 2, 5] and [f, t, t]. Indexes out of range throw from
     * the list.
     */
    public void moveItem(int from, int to) {
        followedIdList.add(to, followedIdList.remove(from));
        followedToggleStateList.add(to, followedToggleStateList.remove(from));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Only views tagged with a ViewHolder are reused; anything else gets a fresh row.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            view = convertView;
        } else {
            view = createView(parent, position);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        int itemId = getItem(position);
        // Set before setChecked below, because setChecked fires the change listener, which writes
        // into the state list at holder.position.
        holder.position = position;
        Tournament tournament = findTournament(itemId);
        // When no tournament matches the id, the row is left unbound.
        if (tournament != null) {
            holder.followedToggle.setChecked(followedToggleStateList.get(position));
            holder.tournamentName.setText(tournament.getName());
            String flagImageUrl = application.getCountryFlagUrlFromImageName(tournament.getCountry());
            application.getImageDownloader().downloadImage(ImageDownloader.createUri(flagImageUrl), holder.countryFlagImageView, FLAG_IMAGE_WIDTH, FLAG_IMAGE_HEIGHT);
        }
        return view;
    }

    /**
     * The position parameter only seeds holder.position; the listeners read the current position
     * from the holder, so they stay correct after the view is reused.
     */
    private View createView(ViewGroup parent, final int position) {
        View view;
        Context context = parent.getContext();
        view = inflate(context, R.layout.list_item_followed_tournament);
        ViewHolder holder = new ViewHolder();
        holder.followedToggle = (ToggleButton) view.findViewById(R.id.followedToggle);
        holder.countryFlagImageView = (ImageView) view.findViewById(R.id.countryFlagImageView);
        holder.tournamentName = (TextView) view.findViewById(R.id.teamNameTextField);
        holder.position = position;
        // Tapping anywhere in the toggle area clicks the toggle, which then runs the
        // checked-change listener below.
        addClickHandler(view.findViewById(R.id.toggleView), holder);
        holder.followedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Guards against a stale position after the id list has been replaced with a
                // shorter one.
                if (followedToggleStateList.size() > holder.position) {
                    followedToggleStateList.set(holder.position, b);
                }
            }
        });

        view.setTag(holder);
        holder.followedToggle.setTag(holder);
        return view;
    }

    private void addClickHandler(View view, ViewHolder holder) {
        view.setTag(holder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.followedToggle.performClick();
            }
        });
    }

    /**
     * Linear search by id. Returns null when no tournament has that id, and the first match if ids
     * repeat.
     */
    public Tournament findTournament(int itemId) {
        Tournament tournament = null;
        for (Tournament t : tournamentList) {
            if (t.getId() == itemId) {
                tournament = t;
                break;
            }
        }
        return tournament;
    }

    /**
     * The inflater is created from the first context seen and then reused; rows are inflated
     * without a parent.
     */
    private View inflate(Context context, int layoutId) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater.inflate(layoutId, null);
    }

    @Override
    public int getCount() {
        return followedIdList.size();
    }

    @Override
    public Integer getItem(int position) {
        return followedIdList.get(position);
    }

    /**
     * Uses the position as the id, so ids shift when rows are moved.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
