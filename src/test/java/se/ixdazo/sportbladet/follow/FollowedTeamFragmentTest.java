/*
 * Drives the followed-teams settings screen end to end through NewsApp. It starts the app on the
 * tournaments written by FollowedTournamentFragmentTest.start and adds one team from each of two
 * tournaments under "Sverige". It drags the second team above the first, then checks three things:
 * the order of the left drawer's "Lag" group, the saved team ids, and the action bar navigation
 * reached by tapping a team.
 */
package se.ixdazo.sportbladet.follow;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static se.ixdazo.sportbladet.TopicConfigurationFragmentTest.tapShown;
import static se.ixdazo.sportbladet.TopicConfigurationFragmentTest.waitForShown;

import se.ixdazo.sportbladet.NewsApp;
import se.ixdazo.sportbladet.R;

@RunWith(RobolectricTestRunner.class)
public class FollowedTeamFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * NewsApp keeps its data in this per-test temporary folder, and stop() shuts it down after
     * each test.
     */
    private final NewsApp app = new NewsApp(data);

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void chosenTeamsDraggedIntoOrderAreTheTeamsInTheDrawer() throws Exception {
        FollowedTournamentFragmentTest.start(app);
        app.tapInDrawer(Gravity.RIGHT, "Inställningar");
        app.tapInDrawer(Gravity.RIGHT, "Följda lag");
        waitForShown(app, "Du följer inga lag ännu.");

        tapShown(app, "Lägg till lag");
        tapShown(app, "Sverige");
        waitForShown(app, "Hockeyallsvenskan");
        tapShown(app, "SHL");
        tapShown(app, "Norrby IK");
        app.activity.onBackPressed();
        tapShown(app, "Hockeyallsvenskan");
        tapShown(app, "Tallnäs IK");
        app.activity.onBackPressed();
        waitForShown(app, "SHL");
        app.activity.onBackPressed();
        // After backing out of the tournament list, Norrby IK sits at index 0 and Tallnäs IK at
        // index 1, so moving item 1 to 0 puts Tallnäs IK first.
        waitForShown(app, "Tallnäs IK");
        ((DragSortListView) app.activity.findViewById(R.id.listView)).moveItem(1, 0);
        app.activity.onBackPressed();

        app.waitFor(() -> FollowedTournamentFragmentTest.children(app.leftDrawer(), "Lag")
                .equals(Arrays.asList("Tallnäs IK", "Norrby IK")));
        // The saved ids follow the dragged order: 11 is Tallnäs IK and 7 is Norrby IK, matching
        // their ExternalId values in FollowedTournamentFragmentTest.TOURNAMENTS.
        assertEquals(Arrays.asList("11", "7"), new FollowedTeamsProperties(app.activity, app.activity.getSportProperties()).getTeamIds());
        // The group at index 3 is expanded by position before its child Norrby IK can be tapped.
        app.leftDrawer().expandGroup(3);
        app.tapInLeftDrawer("Norrby IK");
        // With two followed teams the action bar gets two navigation items, and Norrby IK, second
        // in the saved order, is selected at index 1.
        app.waitFor(() -> app.activity.getSupportActionBar().getNavigationItemCount() == 2);
        assertEquals(1, app.activity.getSupportActionBar().getSelectedNavigationIndex());
    }
}
