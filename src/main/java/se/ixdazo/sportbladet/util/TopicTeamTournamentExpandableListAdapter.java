/*
 * Turns tournaments and their teams into a two-level expandable list, with tournaments as groups
 * and teams as children, and each team row showing how many of its topic groups are subscribed.
 * The constructor first sorts every TopicGroup into a per-team holder by team id. It then keeps
 * only teams that have at least one group, and only tournaments with at least one such team, so
 * every group and child position indexes into this filtered list. Clicking a team row hands that
 * team and its topic groups to the TopicSelectedCallback. Rows are recycled through view holders
 * stored as view tags.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.data.Tournament;

public class TopicTeamTournamentExpandableListAdapter extends BaseExpandableListAdapter {
	private static final Logger log = Logger.getLogger();
	/**
	 * Pairs a tournament with the filtered team list built in the constructor, not with
	 * tournament.getTeams(), so child counts cover only teams that have topics.
	 */
	private static class TopicTournament {
			
		private Tournament tournament;
		private List<TopicTeam> teams;
	
		public TopicTournament(Tournament tournament, List<TopicTeam> teams) {
			this.tournament = tournament;
			this.teams = teams;
		}
		
		public String getTournamentName() {
			return tournament.getName();
		}

		public int getTournamentId() {
			return tournament.getId();
		}

		public List<TopicTeam> getTeams() {
			return teams;
		}	
	}
	
	private static class TopicTeam {
		private Team team;

		public TopicTeam(Team team) {
			this.team = team;
		}

		public Team getTeam() {
			return team;
		}

		public String getName() {
			return team.getName();
		}

		public int getTeamId() {
			return team.getId();
		}
	}
	
	
	private final LayoutInflater inflater;
	private TopicSelectedCallback callback;
	/**
	 * Filtered groups; every group position the list view passes in indexes this list.
	 */
	private List<TopicTournament> tournaments;

	/**
	 * Per-team holders filled in the constructor and looked up again on every child bind and
	 * click, so the click callback receives the same topicGroups list the row status was computed
	 * from.
	 */
	private List<TopicHolder> topicHolders = new ArrayList<TopicHolder>();
	
	
	public TopicTeamTournamentExpandableListAdapter(Context context, List<TopicGroup> topicGroups, List<Tournament> tournaments, TopicSelectedCallback topicSelectedCallback) {
		this.callback = topicSelectedCallback;
		
		this.inflater = LayoutInflater.from(context);
		// This grouping must run before the tournament loop below, because hasTopics reads these
		// holders to decide which teams survive.
		for (TopicGroup topicGroup : topicGroups) {
			TopicHolder topicsHolder = getTopicHolderForTeamId(topicGroup.getTeamId());
			topicsHolder.topicGroups.add(topicGroup);
		}
			
		// Sized for all tournaments, but tournaments left with no topic teams are not added, so
		// the final size can be smaller.
		this.tournaments = new ArrayList<TopicTournament>(tournaments.size());
		for (Tournament tournament : tournaments) {
			List<TopicTeam> topicTeams = new ArrayList<TopicTeam>();
			for (Team team : tournament.getTeams()) {
				// Example: a tournament with team A (two topic groups) and team B (none) yields
				// one child, A, and a warning for B; a tournament whose teams all lack groups
				// produces no group at all.
				if (hasTopics(team)) {
					topicTeams.add(new TopicTeam(team));
				} else {
					log.warn("team = %s, does not have topics defined", team);
				}
			}
			
			if (!topicTeams.isEmpty()) {
				this.tournaments.add(new TopicTournament(tournament, topicTeams));
			}
		}
	}

	/**
	 * True when the holder found for the team's id holds at least one topic group.
	 */
	private boolean hasTopics(Team team) {
		return !getTopicHolderForTeamId(team.getId()).topicGroups.isEmpty();
	}

	private TopicHolder getTopicHolderForTeamId(int teamId) {
		return TopicHolder.getOrCreateTopicHolderForTeam(teamId, topicHolders);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tournaments.get(groupPosition);
	}


	@Override
	public int getGroupCount() {
		return tournaments.size();
	}


	@Override
	public long getGroupId(int groupPosition) {
		// The tournament id serves as the group id, which the list pairs with hasStableIds
		// returning true.
		return tournaments.get(groupPosition).getTournamentId();
	}

	static class GroupViewHolder {
	    TextView title;
	    ImageView imageView;		
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View view;
		// Only a freshly inflated row gets a new holder; a recycled row already carries its holder
		// as the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item_simple, null);
			GroupViewHolder viewHolder = new GroupViewHolder();
			viewHolder.title = (TextView)view.findViewById(R.id.title);
			viewHolder.imageView = (ImageView)view.findViewById(R.id.ImageView);
			view.setTag(viewHolder);			
		} else {
			view = convertView;
		}
		
		
		GroupViewHolder viewHolder = (GroupViewHolder)view.getTag();
		
		TopicTournament tournament = tournaments.get(groupPosition);		
		viewHolder.title.setText(tournament.getTournamentName());
    	
    	// The indicator is set on every bind because a recycled view may still show another
    	// group's expansion state.
    	if (isExpanded) {
    		viewHolder.imageView.setImageResource(R.drawable.ic_expanded);
    	} else {
    		viewHolder.imageView.setImageResource(R.drawable.ic_expand);    		
    	}
		return view;
	}


	@Override
	public boolean hasStableIds() {
		return true;
	}

	
	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView toggleStatus;
		/**
		 * Reassigned on every bind, so the click listener attached once at inflation reports the
		 * team currently shown, not the one the view was first created for.
		 */
		TopicTeam team;
	}
	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return tournaments.get(groupPosition).getTeams().size();
	}


	@Override
	public TopicTeam getChild(int groupPosition, int childPosition) {
		return tournaments.get(groupPosition).getTeams().get(childPosition);
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is just the position within its group.
		return childPosition;
	}


	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
        
		final View view;
		

        if (convertView == null) {
        	// Passing the parent with false gives the row layout parameters from the parent
        	// without attaching it; the list view attaches it.
        	view = inflater.inflate(R.layout.list_item_team_topics_button, parent, false);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The team is read from the tag at click time rather than captured, because
					// the same view is rebound to other teams when recycled.
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					TopicHolder topicsHolder = getTopicHolderForTeamId(viewHolder.team.getTeamId());
					topicTeamSelected(viewHolder.team.getTeam(), topicsHolder.topicGroups);
				}
			});
        	ViewHolder viewHolder = new ViewHolder();
        	viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
        	viewHolder.textView = (TextView)view.findViewById(R.id.title);
        	viewHolder.toggleStatus = (TextView)view.findViewById(R.id.toggleStatus);
        	view.setTag(viewHolder);
		} else {
			view = convertView;
		}
        
		ViewHolder viewHolder = (ViewHolder)view.getTag();

        viewHolder.team = getChild(groupPosition, childPosition);
        viewHolder.textView.setText(viewHolder.team.getName());
        // The image is hidden for every team row in this list.
        viewHolder.imageView.setVisibility(View.GONE);
        final TopicHolder topicsHolder = getTopicHolderForTeamId(viewHolder.team.getTeamId());

        viewHolder.toggleStatus.setText(getSubscriptionStatus(topicsHolder.topicGroups));
		
		return view;
	}

	private void topicTeamSelected(Team team, List<TopicGroup> topicGroups) {
		callback.onTopicSelected(team,topicGroups);
	}
	
	/**
	 * Counts subscribed groups against the total; for example three groups with one subscribed
	 * gives "(1/3)", and an empty list gives "(0/0)".
	 */
	private String getSubscriptionStatus(List<TopicGroup> topicGroups) {
		int numberOfSubscribed = 0; 
		for (TopicGroup topicGroup : topicGroups) {
			if (topicGroup.isSubscribed()) {
				numberOfSubscribed++;
			}
		}
		return "("+numberOfSubscribed+"/"+topicGroups.size()+")";
	}
	

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Receives the team and its topic groups when a team row is clicked.
	 */
	public interface TopicSelectedCallback {
		public void onTopicSelected(Team team, List<TopicGroup> topicGroups);
	}

	
}
