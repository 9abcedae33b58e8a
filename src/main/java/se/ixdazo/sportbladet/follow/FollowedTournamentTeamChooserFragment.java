/*
 * Fragment that lists a tournament's teams so the user can choose which to follow, and reports the
 * choice when it leaves. The tournament arrives as a serialized argument from newInstance and is
 * read in onStart, which also builds the list adapter. onPause then posts a TeamsAddedEvent with
 * the adapter's followed team ids on the event bus.
 */
package se.ixdazo.sportbladet.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.FollowedTournament;

public class FollowedTournamentTeamChooserFragment extends SportBaseFragment {


    private FollowedSelectedTeamsListAdapter adapter;
    private FollowedTournament tournament;

    // GUI Components
    private ListView listView;

    /**
     * The tournament is stored under the key "tournament", the same key onStart reads back.
     */
    public static FollowedTournamentTeamChooserFragment newInstance(FollowedTournament tournament) {
        FollowedTournamentTeamChooserFragment fragment = new FollowedTournamentTeamChooserFragment();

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
        // Read on each start rather than in onCreate; findViews relies on the view from
        // onCreateView, which exists by the time onStart runs.
        tournament = (FollowedTournament) getArguments().getSerializable("tournament");
        findViews();
        doStatisticsRequest("följdalag/anpassa");
    }

    @Override
    public void onPause() {
        // Posted before the superclass call, each time the fragment pauses, using the adapter that
        // onStart created.
        getEventBus().post(new TeamsAddedEvent(adapter.getFollowedTeamIdList()));
        super.onPause();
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


    // FIND VIEWS

    private void findViews() {
        listView = (ListView) getView().findViewById(R.id.listView);
        // Adapter variant without a drag handle; with no tournament argument the list stays empty.
        adapter = FollowedSelectedTeamsListAdapter.newInstanceWithoutDraghandle(getSportApplication());
        if (tournament != null) {
            adapter.setTeamList(tournament.getTeams());
        }
        listView.setAdapter(adapter);
    }

    /**
     * Carries the team ids chosen on this screen to subscribers of the event bus.
     */
    public static class TeamsAddedEvent {

        private List<String> teamIds;

        public TeamsAddedEvent(List<String> teamIds) {
            this.teamIds = teamIds;
        }

        public List<String> getTeamIds() {
            return teamIds;
        }
    }
}
