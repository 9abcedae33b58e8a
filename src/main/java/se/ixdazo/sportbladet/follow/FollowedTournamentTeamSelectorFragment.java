/*
 * Fragment that lists a tournament's teams and hands the one the user taps to the host activity.
 * onAttach checks that the activity implements OnFollowedTournamentTeamSelectedListener. The
 * tournament comes from a serialized argument set by newInstance and is read in onStart, which
 * also builds the adapter whose click listener forwards taps to that callback. Unlike the chooser
 * screen, it keeps no selection and posts no event.
 */
package se.ixdazo.sportbladet.follow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;

public class FollowedTournamentTeamSelectorFragment extends SportBaseFragment {

    public interface OnFollowedTournamentTeamSelectedListener {
        public void onFollowedTournamentTeamSelected(FollowedTeam team);
    }

    private OnFollowedTournamentTeamSelectedListener callback;

    private FollowedSelectedTeamsListAdapter adapter;
    private FollowedTournament tournament;

    // GUI Components
    private ListView listView;


    /**
     * Fails fast, with a message naming the required interface, when the host activity does not
     * implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnFollowedTournamentTeamSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnFollowedTournamentTeamSelectedListener.class.getName());
        }
    }

    public static FollowedTournamentTeamSelectorFragment newInstance(FollowedTournament tournament) {
        FollowedTournamentTeamSelectorFragment fragment = new FollowedTournamentTeamSelectorFragment();

        Bundle args = new Bundle();
        args.putSerializable("tournament", tournament);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads the same key that newInstance wrote, then casts the value back to
        // FollowedTournament.
        tournament = (FollowedTournament) getArguments().get("tournament");
        findViews();
        doStatisticsRequest("följdalag/anpassa");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_followed_team_tournament, container, false);
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }


    // HELP METHODS

    private void tournamentSelected(FollowedTeam tournament) {
        // Forwards the tapped team to the host activity stored in onAttach.
        callback.onFollowedTournamentTeamSelected(tournament);
    }

    // FIND VIEWS

    private void findViews() {
        listView = (ListView) getView().findViewById(R.id.listView);

        // Each tapped team goes through tournamentSelected to the activity callback.
        adapter = FollowedSelectedTeamsListAdapter.newInstance(getSportApplication(), new FollowedSelectedTeamsListAdapter.TeamItemClickListener() {
            @Override
            public void onTeamItemClicked(FollowedTeam team) {
                tournamentSelected(team);
            }
        });
        // Without a tournament argument the list stays empty.
        if (tournament != null) {
            adapter.setTeamList(tournament.getTeams());
        }
        listView.setAdapter(adapter);
    }
}
