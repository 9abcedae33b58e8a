package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

/**
 * The results of a tournament, reached from the tournament list under "Resultat" in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /**
     * A new root for each test, so files written by one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SportsData data;
    private BackendStandIn standIn;

    @Before
    public void startBackend() throws Exception {
        data = new SportsData(folder.getRoot());
        data.write("tournaments.json", SportsData.tournaments());
        // Writes one match day for each of yesterday, today and tomorrow (day -1, 0 and 1).
        for (int day = -1; day <= 1; day++) {
            data.write(SportsData.matchesPath(day), SportsData.matchDay());
        }
        standIn = BackendStandIn.start(folder.getRoot());
    }

    @After
    public void stopBackend() {
        // Screens are closed before the backend stops; the call does nothing when the test has
        // already closed them, because closeAll empties its list.
        Screens.closeAll();
        standIn.stop();
    }

    @Test
    public void aTournamentWithSecondsShowsTableScheduleAndItsRankings() throws Exception {
        // Rows are written out of order; the first argument (0 for Norrby, 1 for Sjöstads) decides
        // the order, and the expected texts show it as positions 1 and 2. Goals "7:2" give "+5"
        // and "4:4" gives "0"; played shows 2 for both rows (2+0 and 1+1).
        data.write("table/1.json", SportsData.table("SHL",
                SportsData.tableRow(1, 8, "Sjöstads HC", 1, 1, "4:4", 3),
                SportsData.tableRow(0, 7, "Norrby IK", 2, 0, "7:2", 6)));
        data.write("schedule/1.json", SportsData.schedule(4,
                SportsData.game(1001, 7, "Norrby IK", 4, 8, "Sjöstads HC", 1, SportsData.day(-1, 19), 2)));
        // points, assists, penalties and saves; the backend has no shots list for this tournament
        String[] suffixes = { "1", "4", "2", "3" };
        // Saves are a fraction: 0.917 is shown as "91" under RÄDD. %.
        String[] values = { "15", "9", "12", "0.917" };
        // File i holds player 70+i, "Spelare i", for team 7, which the ranking rows show as Norrby
        // IK.
        for (int i = 0; i < 4; i++) {
            data.write("isa/tournament/1/" + suffixes[i] + ".json", SportsData.pointsLeague(70 + i, "Spelare " + i, 7, values[i]));
        }
        MainActivity activity = Screens.openMainScreen();

        Screens.tapInMenu(activity, "Resultat");
        Screens.waitFor(activity, "Sverige");
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("Följda turneringar", "Lägg till turnering")));
        Screens.tap(activity, "Sverige");
        Screens.tap(activity, "SHL");
        Screens.waitFor(activity, "Norrby IK");
        List<String> texts = Screens.texts(activity);
        // the table in position order, with the SHL columns only (played, goals, points)
        int table = texts.indexOf("TABELL");
        // If "TABELL" is missing, indexOf returns -1 and subList throws instead of failing the
        // assertion; 16 texts are the two tabs, the tournament name, three column headings and two
        // rows of five.
        assertEquals(Arrays.asList("TABELL", "SPELSCHEMA", "SHL", "S", "Mål", "P", "1", "Norrby IK", "2", "+5", "6", "2", "Sjöstads HC", "2", "0", "3"),
                texts.subList(table, table + 16));
        assertTrue(texts.containsAll(Arrays.asList("Slut", "4")));
        // each ranking under its own heading
        int rankings = texts.indexOf("POÄNG");
        assertEquals(Arrays.asList("POÄNG", "Spelare 0", "Norrby IK", "15", "ASSIST", "Spelare 1", "Norrby IK", "9",
                "UTV. MIN", "Spelare 2", "Norrby IK", "12", "RÄDD. %", "Spelare 3", "Norrby IK", "91"), texts.subList(rankings, rankings + 16));
    }

    @Test
    public void aTournamentWithSecondsAndOnlyARankingShowsIt() throws Exception {
        // Only the points ranking is written, with no table or schedule, and the test passes as
        // soon as its player shows.
        data.write("isa/tournament/1/1.json", SportsData.pointsLeague(70, "Spelare 0", 7, "15"));
        MainActivity activity = Screens.openMainScreen();

        Screens.openSwedishTournament(activity, "Resultat", "SHL");
        Screens.waitFor(activity, "Spelare 0");
    }

    @Test
    public void aTournamentWithMinutesShowsGoalsAssistsAndDiscipline() throws Exception {
        // Fields shared by the three ranking lists below; matchesPlayedInTournament 10 is expected
        // among the texts.
        String base = "\"id\":1,\"playerId\":90,\"playerName\":\"Holm,Dan\",\"teamName\":\"Tallnäs IK\","
                + "\"tournamentName\":\"Hockeyallsvenskan\",\"matchesPlayedInTournament\":10,";
        data.write("ranking/2.json", "{\"GoalScorerStatsList\":[{" + base + "\"goalsInTournament\":7}],"
                + "\"AssistStatsList\":[{" + base + "\"assistsInTournament\":5}],"
                + "\"DisciplinaryStatsList\":[{" + base + "\"yellowCardsInTournament\":3,\"yellowRedCardsInTournament\":0,\"redCardsInTournament\":1}]}");
        // Country "FIN" is expected as "Finland" and position "CENTER" as "Center" on the player
        // screen.
        data.write("player/90", "{\"id\":90,\"givenName\":\"Dan\",\"playerName\":\"Holm\",\"country\":\"FIN\",\"shirtNumber\":21,"
                + "\"playerPosition\":\"CENTER\"}");
        MainActivity activity = Screens.openMainScreen();

        Screens.openSwedishTournament(activity, "Resultat", "Hockeyallsvenskan");
        Screens.waitFor(activity, "Dan Holm");
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("SKYTTELIGA", "MÅL", "Tallnäs IK", "10", "7", "ASSIST", "5",
                "Gul", "Röd", "3", "1")));

        // Tapping the name opens the player's screen, which has loaded once "Biografi" shows.
        Screens.tap(activity, "Dan Holm");
        Screens.waitFor(activity, "Biografi");
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("21", "Finland", "Center")));
    }

    @Test
    public void aMatchOpenedFromTheScheduleHasNoResultsShortcutAndTheResultsCloseWithTheScreen() throws Exception {
        data.write("table/1.json", SportsData.table("SHL", SportsData.tableRow(0, 7, "Norrby IK", 1, 0, "4:1", 3)));
        data.write("schedule/1.json", SportsData.schedule(4,
                SportsData.game(1001, 7, "Norrby IK", 4, 8, "Sjöstads HC", 1, SportsData.day(-1, 19), 2)));
        // One goal at 1-0 for the home side, expected in the match screen as "1-0 Anna Berg".
        data.write("match/1001", SportsData.match(1001, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(-1, 19), "ENDED", 4, 1,
                "\"Goals\":[{\"Id\":\"g1\",\"homeTeamScore\":1,\"awayTeamScore\":0,\"player\":\"Anna Berg\",\"scoringTeam\":\"HOME\",\"time\":12}]"));
        MainActivity activity = Screens.openMainScreen();
        Screens.openSwedishTournament(activity, "Resultat", "SHL");
        Screens.waitFor(activity, "Slut");
        // Tapping "Slut" opens the match through its schedule row.
        Screens.tap(activity, "Slut");
        Screens.waitFor(activity, "1-0 Anna Berg");
        assertFalse(Screens.texts(activity).toString(), Screens.texts(activity).contains("Tabell och resultat"));

        // back to the tournament list; the system recreates the screen, the results are opened again, and the
        // screen is destroyed while they are shown
        activity.onBackPressed();
        Screens.waitFor(activity, "TABELL");
        activity.onBackPressed();
        Screens.waitFor(activity, "Sverige");
        // recreate returns a new activity; the old reference points at the destroyed one, so it
        // must be replaced.
        activity = Screens.recreate();
        Screens.openSwedishTournament(activity, "Resultat", "SHL");
        Screens.waitFor(activity, "Slut");
        // Closes the recreated screen while the results are still shown on it.
        Screens.closeAll();
    }
}
