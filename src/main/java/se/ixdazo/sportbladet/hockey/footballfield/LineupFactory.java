/*
 * Builds the lineup screen as a vertical stack of inflated rows, either for a match (each team's
 * keepers plus four numbered lines) or for a team roster (keepers, defenders, forwards). Both
 * createLineupView methods inflate the fragment layout, hide its lineupView and fill benchListView
 * through populatePlayersList, which chains the add helpers. Each helper inflates one row,
 * optionally gives it the light background and appends it to the parent, so rows appear in call
 * order. Tapping a player row passes that player and team to the SelectedPlayerListener given at
 * construction.
 */
package se.ixdazo.sportbladet.hockey.footballfield;

import android.content.Context;
import android.content.res.Resources;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.data.CommonPlayerInfo;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TeamInformation;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.hockey.AbHockeyApplication;
import se.ixdazo.sportbladet.hockey.R;
import se.ixdazo.sportbladet.hockey.TeamMasterFragment;
import se.ixdazo.sportbladet.hockey.data.RosterTeam;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;

public class LineupFactory {

	/**
	 * Receives the player and team of a tapped row, after the row has given haptic feedback.
	 */
	public interface SelectedPlayerListener {
		void displayPlayer(CommonPlayerInfo player, Team team);
	}

	/**
	 * Width and height passed to the image downloader for every team logo.
	 */
	private static final int LOGO_WIDTH = 25;
	private static final int LOGO_HEIGHT = 25;

	private AbHockeyApplication application;
	private SelectedPlayerListener listener;

	/**
	 * Built once from the constructor's context and shared by every row inflation.
	 */
	private LayoutInflater inflater;

	public LineupFactory(Context context, AbHockeyApplication application, SelectedPlayerListener listener) {
		super();
		this.application = application;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The row is inflated with attachToRoot false and then added with addView, so it lands at the
	 * end of parent. Without the light flag the layout's own background stays.
	 */
	private void addTeamSectionDivider(ViewGroup parent, TeamInformation teamInformation, Team team, boolean useLightBackground) {
		View listItem = inflater.inflate(R.layout.list_item_match_lineup_teamname_section, parent, false);
		if(useLightBackground) {
			TeamMasterFragment.setBackground(listItem, parent.getResources().getDrawable(R.drawable.list_item_background_light));
		}

		ImageView logo = (ImageView) listItem.findViewById(R.id.teamLogo);
		loadTeamLogo(logo, team);

		TextView nameText = (TextView) listItem.findViewById(R.id.teamName);
		nameText.setText(team.getName());
		parent.addView(listItem);
	}

	private void loadTeamLogo(ImageView logo, Team team) {
		// The logo URL is derived from the team's numeric id as a string, and the download fills
		// the ImageView at 25 by 25.
		String url = PropertiesHelper.getTeamLogoOwnHostUrlForExternalId(Integer.toString(team.getId()));
		application.getImageDownloader().downloadImage(ImageDownloader.createUri(url), logo, LOGO_WIDTH, LOGO_HEIGHT);
	}

	/**
	 * Adds a heading row such as the keepers label or a line title, following the same append and
	 * background rules as the team divider.
	 */
	private void addPlayerDivider(ViewGroup parent, String playerType, boolean useLightBackground) {
		View listItem = inflater.inflate(R.layout.list_item_match_lineup_player_divider, parent, false);
		if(useLightBackground) {
			TeamMasterFragment.setBackground(listItem, parent.getResources().getDrawable(R.drawable.list_item_background_light));
		}
		TextView nameText = (TextView) listItem.findViewById(R.id.playerType);
		nameText.setText(playerType);
		parent.addView(listItem);
	}

	private void displayPlayer(CommonPlayerInfo player, Team team) {
		// With a null listener a tap does nothing beyond the haptic feedback.
		if(listener != null)
			listener.displayPlayer(player, team);
	}

	private View addPlayer(ViewGroup parent, final CommonPlayerInfo player, final Team team, boolean useLightBackground) {
		final LinearLayout listItem = (LinearLayout) inflater.inflate(R.layout.list_item_match_lineup, parent, false);
		TextView nameText = (TextView) listItem.findViewById(R.id.playerName);
		TextView numberText = (TextView) listItem.findViewById(R.id.playerNumber);

		numberText.setText(Integer.toString(player.getShirtNumber()));
		nameText.setText(player.getName());
		if(useLightBackground) {
			TeamMasterFragment.setBackground(listItem, parent.getResources().getDrawable(R.drawable.list_item_background_light));
		}
		// player and team are final, so each row's listener captures that row's own values.
		listItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				displayPlayer(player, team);
			}
		});
		parent.addView(listItem);
		return listItem;
	}

	/**
	 * Keeps the last row added. For an empty list it stays null and no divider is touched, but a
	 * null list throws in the loop.
	 */
	private void addPlayers(ViewGroup parent, List<? extends CommonPlayerInfo> players, Team team, boolean useLightBackground) {
		View listItem = null;
		for (CommonPlayerInfo player : players) {
			listItem = addPlayer(parent, player, team, useLightBackground);
		}
		removeDividerForLastItem(listItem);
	}

	/**
	 * Hides the bottom separator of a group's last row so the next heading follows directly. The
	 * row layout must contain playerDivider, or divider is null here.
	 */
	private void removeDividerForLastItem(View listItem) {
		if(listItem != null) {
			View divider = listItem.findViewById(R.id.playerDivider);
			divider.setVisibility(View.GONE);
		}
	}

	private void populatePlayersList(LinearLayout benchView, Match match) {
		Resources resource = benchView.getContext().getResources();
		// Home rows keep the default background and away rows get the light one, which sets the
		// two teams apart visually.
		addTeamSectionDivider(benchView, match.getHomeTeamInformation(), match.getHomeTeam(), false);
		addPlayerDivider(benchView, resource.getString(R.string.match_keepers), false);
		addPlayers(benchView, match.getHomeKeepers(), match.getHomeTeam(), false);

		/* Add all the home-players */
		for(int line = 1; line <= 4; line++) {
			addPlayerLine(benchView, line, match.getHomePlayersForLine(line), match.getHomeTeam(), false);
		}
		
		addTeamSectionDivider(benchView, match.getAwayTeamInformation(), match.getAwayTeam(), true);
		addPlayerDivider(benchView, resource.getString(R.string.match_keepers), true);
		addPlayers(benchView, match.getAwayKeepers(), match.getAwayTeam(), true);

        /* Add all the away-players */
		for(int line = 1; line <= 4; line++) {
			addPlayerLine(benchView, line, match.getAwayPlayersForLine(line), match.getAwayTeam(), true);
		}
	}

	/**
	 * The roster variant has no team heading and uses the default background for every row. It has
	 * three groups, each a heading followed by its players.
	 */
	private void populatePlayersList(LinearLayout parent, Team team, RosterTeam rosterTeam) {
		Resources resource = parent.getContext().getResources();
		addPlayerDivider(parent, resource.getString(R.string.team_keepers), false);
		addPlayers(parent, rosterTeam.getKeepersList(), team, false);
		
		addPlayerDivider(parent, resource.getString(R.string.team_defenders), false);
		addPlayers(parent, rosterTeam.getDefendersList(), team, false);

		addPlayerDivider(parent, resource.getString(R.string.team_forwards), false);
		addPlayers(parent, rosterTeam.getForwardsList(), team, false);
	}

	private void addPlayerLine(LinearLayout benchView, int line, List<TeamPlayer> players, Team team, boolean useLightBackground) {
		Resources resource = benchView.getContext().getResources();
		String headerString = Integer.toString(line) + " " + resource.getString(R.string.match_line);
		addPlayerDivider(benchView, headerString, useLightBackground);
		addPlayers(benchView, players, team, useLightBackground);
	}

	public View createLineupView(Match match) {
		// The view is inflated without a parent, so the caller must attach the returned root.
		View rootView = inflater.inflate(R.layout.fragment_match_lineup, null, false);
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.lineupView);
		LinearLayout listView = (LinearLayout) rootView.findViewById(R.id.benchListView);
		// For a null match the root comes back with lineupView still visible and the bench list
		// empty.
		if (match != null) {
			layout.setVisibility(View.GONE);
			populatePlayersList(listView, match);
		}
		return rootView;
	}

	public View createLineupView(Team team, RosterTeam rosterTeam) {
		View rootView = inflater.inflate(R.layout.fragment_match_lineup, null, false);
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.lineupView);
		LinearLayout listView = (LinearLayout) rootView.findViewById(R.id.benchListView);
		// Only team is checked, so rosterTeam must be non-null whenever team is, because its lists
		// are read directly.
		if (team != null) {
			layout.setVisibility(View.GONE);
			populatePlayersList(listView, team, rosterTeam);
		}
		return rootView;
	}
}
