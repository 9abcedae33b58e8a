/*
 * Checks FollowedTournamentListAdapter's drag handling on its own. With three tournaments followed
 * and the first row's toggle switched off, moving that row to the end must carry its unfollowed
 * state with it. It must also change the adapter's item order and leave the tournament list passed
 * in unchanged.
 */
package se.ixdazo.sportbladet.follow;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.AbSportApplication;

@RunWith(RobolectricTestRunner.class)
public class FollowedTournamentListAdapterTest {

    @Test
    public void aDropMovesTheRowWithItsToggleAndLeavesTheTournamentListAlone() {
        List<Tournament> tournaments = new ArrayList<Tournament>(Arrays.asList(Tournament.createEmptyTournament(1, "SHL", "Sverige"),
                Tournament.createEmptyTournament(2, "Hockeyallsvenskan", "Sverige"), Tournament.createEmptyTournament(3, "Liiga", "Finland")));
        AbSportApplication application = (AbSportApplication) RuntimeEnvironment.getApplication();
        FollowedTournamentListAdapter adapter = new FollowedTournamentListAdapter(new ArrayList<Integer>(Arrays.asList(1, 2, 3)),
                tournaments, application);
        ListView parent = new ListView(application);
        ((ToggleButton) adapter.getView(0, null, parent).findViewById(R.id.followedToggle)).setChecked(false);

        // Row 0 (id 1) is unchecked and then dragged from position 0 to 2, so the item order
        // becomes 2, 3, 1.
        adapter.moveItem(0, 2);

        // Only checked rows count as followed, so id 1 is left out and 2, 3 keep their new order.
        assertEquals(Arrays.asList(2, 3), adapter.getFollowedTournamentIdList());
        assertEquals(1, (int) adapter.getItem(2));
        // The list passed to the constructor still starts with id 1, so the move does not reorder
        // the tournament list.
        assertEquals(1, tournaments.get(0).getId());
    }
}
