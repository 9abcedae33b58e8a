/*
 * Shows a tournament's teams as rows, each with a name, a logo and a follow toggle, and writes
 * every toggle change back into the FollowedTeam's selected flag. getView reuses a row only when
 * its tag is a ViewHolder and otherwise inflates a new one. The holder always points at the team
 * the row currently shows, so the listeners set once in createView act on that team.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.hockey.AbHockeyApplication;

public class TournamentTeamsListAdapter extends BaseAdapter {

    private List<FollowedTeam> teamList;
    private LayoutInflater mInflater;
    private AbHockeyApplication application;

    public TournamentTeamsListAdapter(FollowedTournament tournament, AbHockeyApplication application) {
        // Holds the list returned by getTeams. Rows change the selection on its elements, and
        // getFollowedTeamList hands back this same list.
        this.teamList = tournament.getTeams();
        this.application = application;
    }

    public List<FollowedTeam> getFollowedTeamList() {
        return this.teamList;
    }

    @Override
    public int getCount() {
        return teamList.size();
    }

    @Override
    public FollowedTeam getItem(int position) {
        return teamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not team identity.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        View currentView = view;
        // A convertView whose tag is not a ViewHolder is not reused, because the cast below
        // depends on that tag.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {

            currentView = createView(parent, pos);
        }

        ViewHolder holder = (ViewHolder) currentView.getTag();
        // The team must be assigned before setChecked. setChecked can fire the checked listener,
        // which writes to holder.team, so a recycled row updates its new team rather than the
        // previous one.
        holder.team = getItem(pos);

        if (holder.team != null) {
            holder.followedToggle.setChecked(holder.team.isSelected());
            holder.teamName.setText(holder.team.getName());

            String url = PropertiesHelper.getTeamLogoBigUrlForExternalId(holder.team.getExternalId());
            application.getImageDownloader().downloadImage(ImageDownloader.createUri(url), holder.teamFlagImageView);
        }

        return currentView;
    }

    private View createView(ViewGroup parent, int pos) {
        final View currentView;
        currentView = inflate(parent.getContext(), R.layout.list_item_followed_team);
        final ViewHolder holder = new ViewHolder();
        holder.followedToggle = (ToggleButton) currentView.findViewById(R.id.followedToggle);
        holder.teamFlagImageView = (ImageView) currentView.findViewById(R.id.teamFlagImageView);
        holder.teamName = (TextView) currentView.findViewById(R.id.teamNameTextField);

        // A tap anywhere on the row clicks the toggle, which flips it and triggers the checked
        // listener.
        currentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.followedToggle.performClick();
            }
        });

        holder.followedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewHolder viewHolder = (ViewHolder) currentView.getTag();
                viewHolder.team.setSelected(isChecked);
            }
        });
        // The row and the toggle both carry the holder, and the row click listener reads it from
        // the view it receives.
        currentView.setTag(holder);
        holder.followedToggle.setTag(holder);
        return currentView;
    }

    private View inflate(Context context, int layout) {

        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }

        // The row is inflated with a null parent, so the layout params of the layout's root are
        // not applied.
        return mInflater.inflate(layout, null);
    }

    private static class ViewHolder {
        ImageView teamFlagImageView;
        TextView teamName;
        ToggleButton followedToggle;
        FollowedTeam team;
    }
}
