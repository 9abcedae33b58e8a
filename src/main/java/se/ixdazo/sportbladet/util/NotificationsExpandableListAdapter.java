/*
 * Backs an expandable list of push subscriptions: setData filters a PushNotificationConfiguration
 * into parallel lists, tournaments as groups and, at the same index, the teams that have a
 * TopicsHolder as children. Tournaments left without such teams are dropped. Each child row binds
 * a toggle straight to its team's TopicsHolder, so flipping it changes the shared configuration
 * that getData returns, with no separate save step here.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.NotificationsLoaderTask.TopicsHolder;

/**
 * Groups are the tournaments of a push configuration, children their teams that have topics. Each
 * team row has one toggle that flips the subscribed flag of that team's TopicsHolder in place.
 */
public class NotificationsExpandableListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	/**
	 * Null until setData runs; child views read holders from it.
	 */
	private PushNotificationConfiguration data;
	private List<Tournament> tournaments = new ArrayList<Tournament>();
	/**
	 * teams.get(i) holds the children of tournaments.get(i); setData builds both together so the
	 * indexes stay aligned.
	 */
	private List<List<Team>> teams = new ArrayList<List<Team>>();

	public NotificationsExpandableListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(PushNotificationConfiguration data) {
		this.data = data;
		tournaments = new ArrayList<Tournament>();
		teams = new ArrayList<List<Team>>();
		// With teams A (has a holder) and B (none), the tournament becomes a group whose one child
		// is A; with neither, the tournament is skipped.
		for (Tournament tournament : data.getTournaments()) {
			List<Team> teamsWithTopics = new ArrayList<Team>();
			for (Team team : tournament.getTeams()) {
				if (data.getTopicsHolderForTeam(team.getId()) != null) {
					teamsWithTopics.add(team);
				}
			}
			if (!teamsWithTopics.isEmpty()) {
				tournaments.add(tournament);
				teams.add(teamsWithTopics);
			}
		}
		// Both lists are replaced before the notify, so the view reloads from the new data.
		notifyDataSetChanged();
	}

	public PushNotificationConfiguration getData() {
		return data;
	}

	@Override
	public int getGroupCount() {
		return tournaments.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return teams.get(groupPosition).size();
	}

	@Override
	public Tournament getGroup(int groupPosition) {
		return tournaments.get(groupPosition);
	}

	@Override
	public Team getChild(int groupPosition, int childPosition) {
		return teams.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		// True because group and child ids come from tournament and team ids rather than
		// positions.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_simple, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(getGroup(groupPosition).getName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_tournament, parent, false);
		Team team = getChild(groupPosition, childPosition);
		// Never null here, since setData kept only teams whose holder was found in this same data.
		final TopicsHolder holder = data.getTopicsHolderForTeam(team.getId());
		((TextView) view.findViewById(R.id.title)).setText(team.getName());
		CompoundButton toggle = (CompoundButton) view.findViewById(R.id.followedToggle);
		// A recycled row still has the listener of the team it last showed; removing it first
		// stops setChecked from writing this team's value into that other team's holder.
		toggle.setOnCheckedChangeListener(null);
		toggle.setChecked(holder.subscribed);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes into the shared holder, so getData reflects the change at once.
				holder.subscribed = isChecked;
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
