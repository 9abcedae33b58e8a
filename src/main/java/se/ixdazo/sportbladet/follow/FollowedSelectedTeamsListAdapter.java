/*
 * List adapter that shows followed teams as rows with a logo, a name, an optional tournament name,
 * a drag handle and a follow toggle. The factory methods choose between two modes. In toggle rows,
 * tapping the row clicks the toggle, and the toggle writes its state back into the team. In plain
 * rows, a tap goes to a TeamItemClickListener. The caller supplies the list through setTeamList,
 * moveItem reorders it for drag and drop, and getFollowedTeamIdList reads the selected ids back
 * out in display order.
 */
package se.ixdazo.sportbladet.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;

public class FollowedSelectedTeamsListAdapter extends BaseAdapter {

    public interface TeamItemClickListener {
        public void onTeamItemClicked(FollowedTeam team);
    }

	/**
	 * Stays empty until setTeamList is called; moveItem requires the list given there to support
	 * remove and add at an index.
	 */
	private List<FollowedTeam> teamList = Collections.emptyList();
	private LayoutInflater inflater;
	private AbSportApplication sportApplication;
	private boolean showTournamentName;
	private boolean showSortHandle;
	private boolean itemHasToggleButton;
    private TeamItemClickListener clickListener;

    private static final int TEAM_LOGO_WIDTH = 64;
	private static final int TEAM_LOGO_HEIGHT = 64;

    /**
     * Toggle rows that show the tournament name for duplicate team names, without a drag handle.
     */
    public static FollowedSelectedTeamsListAdapter newInstanceWithoutDraghandle(AbSportApplication sportApplication) {
        return new FollowedSelectedTeamsListAdapter(sportApplication, true, false);
    }

    /**
     * Toggle rows that show tournament names for duplicate team names, with the drag handle
     * visible.
     */
    public static FollowedSelectedTeamsListAdapter newInstance(AbSportApplication sportApplication) {
	    return new FollowedSelectedTeamsListAdapter(sportApplication, true, true);
    }

    /**
     * Rows without a toggle that pass taps to clickListener; this constructor leaves
     * showTournamentName and showSortHandle false.
     */
    public static FollowedSelectedTeamsListAdapter newInstance(AbSportApplication sportApplication, TeamItemClickListener clickListener) {
        return new FollowedSelectedTeamsListAdapter(sportApplication, false, clickListener);
	}

	/**
	 * Checks if another team instance with the same name already exists in the list of teams
	 * @param team the team to check
	 * @param followedTeamsList list of all the teams
	 * @return true if the same team name exists
	 */
	public static boolean sameTeamNameAlreadyExists(FollowedTeam team, List<FollowedTeam> followedTeamsList) {
		for (FollowedTeam t : followedTeamsList) {
			// The check compares references, so the team itself is skipped while a different
			// instance with an equal name counts; two entries named A from different tournaments
			// both return true.
			if (t != team && t.getName().equals(team.getName())) {
				return true;
			}
		}
		return false;
	}

	private FollowedSelectedTeamsListAdapter(AbSportApplication sportApplication, boolean showTournamentName, boolean showSortHandle) {
        // Delegates with a toggle and no listener, then sets the two display flags that the other
        // constructor leaves false.
        this(sportApplication, true, null);
		this.showTournamentName = showTournamentName;
		this.showSortHandle = showSortHandle;
	}

    private FollowedSelectedTeamsListAdapter(AbSportApplication sportApplication, boolean teamItemHasToggleButton, TeamItemClickListener clickListener) {
        this.sportApplication = sportApplication;
		this.itemHasToggleButton = teamItemHasToggleButton;
        this.clickListener = clickListener;
    }

    public void setTeamList(List<FollowedTeam> teamList) {
		this.teamList = teamList;
	}

	public List<String> getFollowedTeamIdList() {
		List<String> ids = new ArrayList<String>();
		// Keeps list order and skips teams whose toggle is off, so the result is the selected ids
		// in display order.
		for (FollowedTeam favoriteTeam : teamList) {
			if (favoriteTeam.isSelected()) {
				ids.add(favoriteTeam.getFollowedId());
			}
		}
		return ids;
	}

	public void moveItem(int from, int to) {
		// Removes the item first, then inserts it at to in the shortened list; e.g. from 0 to 2 on
		// [A,B,C] gives [B,C,A].
		FollowedTeam team = teamList.remove(from);
		teamList.add(to, team);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		// A recycled view is reused only when its tag is the ViewHolder set in createView; any
		// other view gets a fresh row.
		if (itemView == null || !(itemView.getTag() instanceof ViewHolder)) {
			itemView = createView(parent, position);
		}

		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.team = getItem(position);
		if (holder.team != null) {
			holder.dragHandleImage.setVisibility(showSortHandle ? View.VISIBLE : View.GONE);
			holder.followedToggle.setChecked(holder.team.isSelected());
			holder.teamName.setText(holder.team.getName());
            // Every team needs a non-null tournament here; the name is filled in even when the
            // check below hides it.
            holder.tournamentName.setText(holder.team.getTournament().getName());

			// The tournament name is shown only when another entry shares the team name and this
			// mode shows tournament names.
			if (sameTeamNameAlreadyExists(holder.team, teamList)) {
				holder.tournamentName.setVisibility(showTournamentName ? View.VISIBLE : View.GONE);
			} else {
				holder.tournamentName.setVisibility(View.GONE);
			}

			// Requests the team logo at 64x64 into the recycled image view, and passes along the
			// sport's default icon resource.
			sportApplication.getImageDownloader().downloadImage(ImageDownloader.createUri(getImageUrl(holder.team)), sportApplication.getSportsProperties().getSportDefaultIconResource(), holder.teamFlagImageView, TEAM_LOGO_WIDTH, TEAM_LOGO_HEIGHT);
		}

		return itemView;
	}

	private String getImageUrl(FollowedTeam team) {
		String imageUrl;
		// A tournament named SHL, matched ignoring case, takes the own-host logo URL keyed by the
		// numeric id; other teams use the URL from the data, or the medium logo URL for the
		// external id when that URL is empty.
		if ("SHL".equalsIgnoreCase(team.getTournament().getName())) {
			imageUrl = sportApplication.getSportsProperties().getTeamLogoOwnHostUrlForExternalId(Integer.toString(team.getId()));
		} else {
			imageUrl = team.getUrlString(); // icon url from data
			if (!StringUtils.isNotEmpty(imageUrl)) {
				imageUrl = sportApplication.getSportsProperties().getTeamLogoMediumUrlForExternalId(team.getExternalId());
			}
		}
		return imageUrl;
	}

	private View createView(ViewGroup parent, int position) {
		View view = inflate(parent.getContext(), R.layout.list_item_followed_team);
		final ViewHolder holder = new ViewHolder();
		holder.dragHandleImage = view.findViewById(R.id.dragHandleImage);
		holder.followedToggle = (ToggleButton) view.findViewById(R.id.followedToggle);
		holder.teamFlagImageView = (ImageView) view.findViewById(R.id.teamFlagImageView);
		holder.teamName = (TextView) view.findViewById(R.id.teamNameTextField);
		holder.tournamentName = (TextView) view.findViewById(R.id.tournamentNameTextField);

		if (!itemHasToggleButton) {
			holder.followedToggle.setVisibility(View.GONE);
		}

		// The toggleView area passes taps to itemClicked, which either clicks the toggle or
		// notifies the listener.
		addClickHandler(view.findViewById(R.id.toggleView), holder);

		holder.followedToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToggleButton toggle = (ToggleButton) view;
				// The ViewHolder is read from the tag, so the listener updates whichever team the
				// row is bound to now, not the team it held when it was created.
				ViewHolder h = (ViewHolder) view.getTag();
				h.team.setSelected(toggle.isChecked());
			}
		});

		// Both tags are needed: getView reads the row's tag, and the toggle listener reads the
		// toggle's own tag.
		view.setTag(holder);
		holder.followedToggle.setTag(holder);

		return view;
	}

	private void addClickHandler(View view, ViewHolder viewHolder) {
		view.setTag(viewHolder);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewHolder holder = (ViewHolder) view.getTag();
				itemClicked(holder);
			}
		});
	}

	private void itemClicked(final ViewHolder holder) {
		if (itemHasToggleButton) {
			// performClick flips the toggle and runs its listener, so the team's selection changes
			// just as if the toggle itself had been tapped.
			holder.followedToggle.performClick();
		} else if (clickListener != null) {
            clickListener.onTeamItemClicked(holder.team);
        }
	}

	private View inflate(Context context, int layoutId) {
		// The inflater is created once from the first parent's context and reused for later rows.
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		// With a null parent, the row's root layout parameters are not resolved against the list.
		return inflater.inflate(layoutId, null);
	}

	private static class ViewHolder {
		private FollowedTeam team;
		private View dragHandleImage;
		private ToggleButton followedToggle;
		private ImageView teamFlagImageView;
		private TextView teamName;
		private TextView tournamentName;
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
		// The position is used as the id, so ids change when moveItem reorders the list.
		return position;
	}

}
