/*
 * Checks the day lists on the main screen: matches grouped under tournament headers, the
 * ongoing-only filter, followed tournaments first, tournaments outside this sport left out, and
 * recovery after a failed download. Before each test a fresh folder gets the tournament list and a
 * backend serving it starts. writeDays then fills three days: yesterday with one finished match,
 * tomorrow empty, and today with the tournaments passed in. shl and allsvenskan build today's
 * started and not-yet-started tournaments.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import standin.BackendStandIn;

/**
 * The matches of the day on the main screen: yesterday's, today's and tomorrow's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SportsData data;
    private BackendStandIn standIn;

    @Before
    public void startBackend() throws Exception {
        data = new SportsData(folder.getRoot());
        data.write("tournaments.json", SportsData.tournaments());
        standIn = BackendStandIn.start(folder.getRoot());
    }

    @After
    public void stopBackend() {
        Screens.closeAll();
        standIn.stop();
    }

    /**
     * Today's tournaments are written in the order given, so a test can check whether the screen
     * keeps that order.
     */
    private void writeDays(String... todaysTournaments) throws Exception {
        data.write(SportsData.matchesPath(-1), SportsData.matchDay(SportsData.tournament(1, "SHL", "SEC",
                SportsData.match(401, "Bergsviks IF", 9, "Älvdala HK", 10, SportsData.day(-1, 19), "ENDED", 3, 2, ""))));
        data.write(SportsData.matchesPath(0), SportsData.matchDay(todaysTournaments));
        data.write(SportsData.matchesPath(1), SportsData.matchDay());
    }

    private static String shl() {
        return SportsData.tournament(1, "SHL", "SEC",
                SportsData.match(501, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "STARTED", 2, 1, ""));
    }

    private static String allsvenskan() {
        return SportsData.tournament(2, "Hockeyallsvenskan", "MIN",
                SportsData.match(601, "Tallnäs IK", 11, "Hamnby HC", 12, SportsData.day(0, 23), "NOT_STARTED", 0, 0, ""));
    }

    @Test
    public void theDaysShowTheirMatchesByTournamentAndTheOngoingFilter() throws Exception {
        writeDays(shl(), allsvenskan());
        final MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Norrby IK");

        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("SHL", "Pågår", "Norrby IK", "2", "Sjöstads HC", "1",
                "HOCKEYALLSVENSKAN", "23:00", "Tallnäs IK", "Hamnby HC",
                "Slut", "Bergsviks IF", "3", "Älvdala HK", "Inga matcher imorgon")));

        // The ongoing filter must drop the match that has not started and keep the started one.
        shadowOf(activity).clickMenuItem(R.id.action_current_matches);
        assertTrue(Screens.idleUntil(() -> !Screens.texts(activity).contains("Tallnäs IK")));
        assertTrue(Screens.texts(activity).contains("Norrby IK"));

        // a day whose matches are gone shows that it has none (the ongoing filter is still on)
        data.write(SportsData.matchesPath(0), SportsData.matchDay());
        // A refresh reloads today from the backend, now with no matches, while the filter stays
        // on.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Screens.waitFor(activity, "Inga pågående matcher");
    }

    @Test
    public void followedTournamentsComeFirstAndTournamentsOfOtherSportsAreLeftOut() throws Exception {
        // Following tournament 2 before the screen opens must move it above tournament 1, which
        // comes first in the day's file.
        new FollowedTournamentsProperties(RuntimeEnvironment.getApplication(), PropertiesHelper.getSportProperties())
                .saveTournamentIds(Arrays.asList(2));
        // Tournament 99 sits between the two hockey tournaments, and its match must not show
        // anywhere.
        writeDays(shl(), SportsData.tournament(99, "Bandyligan", "MIN",
                SportsData.match(701, "Vitsand BK", 21, "Östby BK", 22, SportsData.day(0, 18), "NOT_STARTED", 0, 0, "")), allsvenskan());
        MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Tallnäs IK");

        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.indexOf("HOCKEYALLSVENSKAN") < texts.indexOf("Norrby IK"));
        assertFalse(texts.contains("Vitsand BK"));
    }

    @Test
    public void aFailedDownloadSaysSoAndRefreshLoadsAgain() throws Exception {
        // No day files are written yet, so the first download fails and no match may be shown.
        MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Matcherna kunde inte hämtas");
        assertFalse(Screens.texts(activity).contains("Norrby IK"));

        // Writing the days and refreshing must load the list without the screen being reopened.
        writeDays(shl());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Screens.waitFor(activity, "Norrby IK");
    }
}
