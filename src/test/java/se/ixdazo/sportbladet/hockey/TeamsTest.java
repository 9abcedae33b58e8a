/*
 * Robolectric tests of a team's screens. Before each test, a fresh temporary folder gets the
 * tournaments and empty match days for yesterday, today and tomorrow, and BackendStandIn serves
 * it; each test then writes its own team files before it opens the main screen. Navigation goes
 * through Screens helpers that tap by visible text and wait for text to appear, and the assertions
 * check the collected texts. After each test, all screens are closed before the backend stops.
 */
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
 * A team's screens, reached from the teams overview under "Lag" in the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /**
     * A non-static Rule, so each test gets a new empty folder and no files carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SportsData data;
    private BackendStandIn standIn;

    @Before
    public void startBackend() throws Exception {
        data = new SportsData(folder.getRoot());
        data.write("tournaments.json", SportsData.tournaments());
        // Offsets -1 to 1 match the three days the main screen requests; the files are empty, so
        // those requests succeed without adding matches.
        for (int day = -1; day <= 1; day++) {
            data.write(SportsData.matchesPath(day), SportsData.matchDay());
        }
        // Tests write further files after this call and expect them to be served, as each one does
        // before it opens the app.
        standIn = BackendStandIn.start(folder.getRoot());
    }

    @After
    public void stopBackend() {
        // Screens are closed while the backend is still running.
        Screens.closeAll();
        standIn.stop();
    }

    @Test
    public void aTeamShowsItsOverviewTableScheduleRosterNewsAndStatistics() throws Exception {
        // Norrby IK sits at position 0 with goals 7:2, which the team table is expected to show as
        // +5 (7 − 2).
        data.write("table/1.json", SportsData.table("SHL",
                SportsData.tableRow(0, 7, "Norrby IK", 2, 0, "7:2", 6),
                SportsData.tableRow(1, 8, "Sjöstads HC", 1, 1, "4:4", 3)));
        // In round 4, game 1001 is the team's last game (status 2, 4 - 1, yesterday) and 1002 its
        // next game at 19:00 in two days; 1003 is between two other teams and must not appear.
        data.write("schedule/1.json", SportsData.schedule(4,
                SportsData.game(1001, 7, "Norrby IK", 4, 8, "Sjöstads HC", 1, SportsData.day(-1, 19), 2),
                SportsData.game(1002, 8, "Sjöstads HC", 0, 7, "Norrby IK", 0, SportsData.day(2, 19), 0),
                SportsData.game(1003, 9, "Västby IF", 2, 10, "Åsen HC", 3, SportsData.day(-1, 19), 2)));
        // Players are grouped under numeric string keys; the test expects the headings Målvakter,
        // Backar and Forwards with these three players, and the next test shows that key "0" is
        // the group that leads to Målvakter.
        data.write("roster/7.json", "{\"0\":[{\"Id\":70,\"name\":\"Anna Berg\",\"jersey\":30,\"country\":\"SWE\"}],"
                + "\"2\":[{\"Id\":72,\"name\":\"Eva Sten\",\"jersey\":5,\"country\":\"SWE\"}],"
                + "\"5\":[{\"Id\":71,\"name\":\"Bo Ek\",\"jersey\":17,\"country\":\"SWE\"}]}");
        // of the team's rankings only the shots list is served
        data.write("isa/team/1/7/5.json", SportsData.pointsLeague(71, "Bo Ek", 7, "11"));
        // The first article in this feed is the news teaser the overview is expected to show.
        data.write("sections/shl.json", "{\"SectionName\":\"SHL\",\"Sections\":[{\"StreamerText\":\"Senaste nytt\",\"Articles\":["
                + "{\"Type\":0,\"Id\":101,\"Title\":\"Norrby vann toppmötet\",\"ArticleUrl\":\"\",\"PubDate\":\"2026-12-17T09:30:00Z\","
                + "\"Description\":\"Tre mål i sista perioden.\",\"ShowRead\":false,\"ShowDate\":true,\"SectionUrl\":\"\"}]}]}");
        // Player details for the tap at the end of the test, served at a path without .json.
        data.write("player/71", "{\"id\":71,\"givenName\":\"Bo\",\"playerName\":\"Ek\",\"country\":\"SWE\",\"shirtNumber\":17,\"playerPosition\":\"FORWARD\"}");
        MainActivity activity = Screens.openMainScreen();

        Screens.tapInMenu(activity, "Lag");
        Screens.waitFor(activity, "Sverige");
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("Följda lag", "Lägg till lag")));
        Screens.tap(activity, "Sverige");
        Screens.tap(activity, "SHL");
        Screens.waitFor(activity, "Sjöstads HC");
        // Taps the toggleView inside the Norrby IK row, not the row itself, to open the team.
        Screens.tapInRow(activity, "Norrby IK", R.id.toggleView);
        // A roster name shows that the team screen has loaded its data.
        Screens.waitFor(activity, "Anna Berg");
        List<String> texts = Screens.texts(activity);
        // overview: the first news teaser, the last and next game, the table position, the follow button
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ÖVERSIKT", "Norrby vann toppmötet", "4 - 1", "19:00", "Följ laget")));
        // table, schedule, roster, news and statistics
        assertTrue(texts.containsAll(Arrays.asList("+5", "Slut", "Målvakter", "30", "Backar", "Eva Sten", "Forwards", "17", "Bo Ek",
                "SENASTE NYTT")));
        // the schedule holds the team's own games only
        assertFalse(texts.contains("Västby IF"));
        // The shots list is the only ranking served, so its heading must be followed directly by
        // the player and the value 11.
        int shots = texts.indexOf("SKOTT");
        assertEquals(Arrays.asList("SKOTT", "Bo Ek", "11"), texts.subList(shots, shots + 3));

        Screens.tap(activity, "Bo Ek");
        Screens.waitFor(activity, "Biografi");
        // The player screen is expected to turn FORWARD and SWE into Forward and Sverige and to
        // name the team.
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("Forward", "Sverige", "Norrby IK")));
    }

    @Test
    public void aRosterWithoutKeepersShowsItsOtherGroups() throws Exception {
        // Same roster without key "0", so only the other two groups remain.
        data.write("roster/7.json", "{\"2\":[{\"Id\":72,\"name\":\"Eva Sten\",\"jersey\":5,\"country\":\"SWE\"}],"
                + "\"5\":[{\"Id\":71,\"name\":\"Bo Ek\",\"jersey\":17,\"country\":\"SWE\"}]}");
        MainActivity activity = Screens.openMainScreen();

        Screens.openSwedishTournament(activity, "Lag", "SHL");
        Screens.waitFor(activity, "Norrby IK");
        Screens.tapInRow(activity, "Norrby IK", R.id.toggleView);
        Screens.waitFor(activity, "Eva Sten");
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("Backar", "Forwards", "Bo Ek")));
    }

    @Test
    public void theDisciplineTabOfATeamShowsTheDisciplineList() throws Exception {
        // Fields shared by both lists, ending with a comma so that each list's own counts follow;
        // the name comes as surname,given name.
        String base = "\"id\":1,\"playerId\":90,\"playerName\":\"Holm,Dan\",\"teamName\":\"Tallnäs IK\","
                + "\"tournamentName\":\"Hockeyallsvenskan\",\"matchesPlayedInTournament\":10,";
        // Served for team id 11, Tallnäs IK, in the minute-resolution league.
        data.write("teamranking/11.json", "{\"AssistStatsList\":[{" + base + "\"assistsInTournament\":5}],"
                + "\"DisciplinaryStatsList\":[{" + base + "\"yellowCardsInTournament\":3,\"yellowRedCardsInTournament\":0,\"redCardsInTournament\":1}]}");
        MainActivity activity = Screens.openMainScreen();

        Screens.openSwedishTournament(activity, "Lag", "Hockeyallsvenskan");
        Screens.waitFor(activity, "Tallnäs IK");
        Screens.tapInRow(activity, "Tallnäs IK", R.id.toggleView);
        // The comma-separated name is expected to be shown as given name then surname.
        Screens.waitFor(activity, "Dan Holm");

        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).containsAll(Arrays.asList("Gul", "Röd", "Gul/röd")));
    }
}
