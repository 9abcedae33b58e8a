/*
 * Tests the followed-tournaments settings screen and holds helpers that FollowedTeamFragmentTest
 * also uses. start writes a fixed tournaments.json with three tournaments in two countries, starts
 * NewsApp, and waits until the activity has read all three. children collects the titles under a
 * drawer group, found by the text in the group's view. Each test adds, reorders or switches off
 * tournaments on the settings screen, then checks the "Resultat" group of the left drawer.
 */
package se.ixdazo.sportbladet.follow;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SideMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FollowedTournamentFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final NewsApp app = new NewsApp(data);

    /**
     * Three tournaments, each with one team whose Id equals its ExternalId: SHL (Norrby IK, 7) and
     * Hockeyallsvenskan (Tallnäs IK, 11) under Sverige, and Liiga (Kuusela HT, 21) under Finland.
     */
    static final String TOURNAMENTS = "{\"Tournaments\":["
            + "{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"Teams\":[{\"Id\":7,\"Name\":\"Norrby IK\",\"ExternalId\":\"7\"}]},"
            + "{\"Id\":2,\"Name\":\"Hockeyallsvenskan\",\"Country\":\"Sverige\",\"Teams\":[{\"Id\":11,\"Name\":\"Tallnäs IK\",\"ExternalId\":\"11\"}]},"
            + "{\"Id\":3,\"Name\":\"Liiga\",\"Country\":\"Finland\",\"Teams\":[{\"Id\":21,\"Name\":\"Kuusela HT\",\"ExternalId\":\"21\"}]}]}";

    /** Starts the app on these tournaments (an earlier test's list stays until they are read). */
    static void start(NewsApp app) throws Exception {
        app.write("tournaments.json", TOURNAMENTS);
        app.start();
        // A size of exactly 3, the number of entries in TOURNAMENTS, is what shows that this file,
        // and not an earlier list, has been read.
        app.waitFor(() -> app.activity.getTournamentListForSport(PropertiesHelper.getTournamentsUrl()).size() == 3);
    }

    /** The titles under a drawer group, in the order shown. */
    static List<String> children(ExpandableListView drawer, String group) {
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        List<String> titles = new ArrayList<String>();
        // Every group whose view contains the text adds its children, so two matching groups would
        // have their titles joined; if no group matches, the result is an empty list.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (NewsApp.find(adapter.getGroupView(g, false, null, drawer), group) != null) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    // Children are cast to SideMenuItem, so the drawer's adapter must return that
                    // type.
                    titles.add(((SideMenuItem) adapter.getChild(g, c)).getTitle());
                }
            }
        }
        return titles;
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void anAddedTournamentDraggedFirstLeadsTheResultsInTheDrawer() throws Exception {
        start(app);

        app.tapInDrawer(Gravity.RIGHT, "Inställningar");
        app.tapInDrawer(Gravity.RIGHT, "Följda turneringar");
        // SHL is already listed before anything is added, so it is followed from the start with
        // this data.
        waitForShown(app, "SHL");
        tapShown(app, "Lägg till turnering");
        tapShown(app, "Finland");
        tapShown(app, "Liiga");
        app.activity.onBackPressed();
        // Once added, Liiga sits at index 1 below SHL; moving item 1 to index 0 puts it first.
        waitForShown(app, "Liiga");
        ((DragSortListView) app.activity.findViewById(R.id.listView)).moveItem(1, 0);
        app.activity.onBackPressed();

        // Leaving settings saves the dragged order, and "Resultat" lists the followed tournaments
        // in that order.
        app.waitFor(() -> children(app.leftDrawer(), "Resultat").equals(Arrays.asList("Liiga", "SHL")));
    }

    @Test
    public void switchingOffEveryTournamentIsSavedAsNone() throws Exception {
        start(app);

        app.tapInDrawer(Gravity.RIGHT, "Inställningar");
        app.tapInDrawer(Gravity.RIGHT, "Följda turneringar");
        tapShown(app, "Lägg till turnering");
        tapShown(app, "Sverige");
        // SHL, the only followed tournament, is toggled off here, which leaves none followed.
        tapShown(app, "SHL");
        app.activity.onBackPressed();
        waitForShown(app, "Du följer inga turneringar ännu.");
        app.activity.onBackPressed();

        // Reopening shows the empty text again, and "Resultat" holds only its "Lägg till
        // turnering" entry, so the empty choice outlives leaving the screen.
        app.tapInDrawer(Gravity.RIGHT, "Följda turneringar");
        waitForShown(app, "Du följer inga turneringar ännu.");
        assertEquals(Arrays.asList("Lägg till turnering"), children(app.leftDrawer(), "Resultat"));
    }
}
