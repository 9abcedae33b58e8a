/*
 * Opens a match from today's list and checks its detail screen: status, events grouped by period,
 * statistics, lineups, a player's card, odds, the highlights tab, and how later polls update the
 * screen or recover it. Before each test a fresh folder gets the tournament list and empty match
 * days for yesterday and tomorrow, and a backend serving that folder starts. Each test then writes
 * today's day and match files, opens the main screen, taps the match and waits for texts.
 * Rewriting a file during a test is how the polling tests make the backend's data change, and
 * after each test all screens close before the backend stops.
 */
package se.ixdazo.sportbladet.hockey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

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

import standin.BackendStandIn;

/**
 * Match details opened from a match in today's list.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {

    /**
     * A per-test Rule, so each test writes its own files and none sees another's match data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SportsData data;
    private BackendStandIn standIn;

    @Before
    public void startBackend() throws Exception {
        data = new SportsData(folder.getRoot());
        data.write("tournaments.json", SportsData.tournaments());
        // Yesterday and tomorrow are written empty, so only today's list differs from one test to
        // the next.
        data.write(SportsData.matchesPath(-1), SportsData.matchDay());
        data.write(SportsData.matchesPath(1), SportsData.matchDay());
        standIn = BackendStandIn.start(folder.getRoot());
    }

    @After
    public void stopBackend() {
        Screens.closeAll();
        standIn.stop();
    }

    @Test
    public void anOngoingMatchShowsStatusEventsByPeriodStatisticsLineupAndAPlayersCard() throws Exception {
        long start = SportsData.day(0, 0).getTime();
        // realTime is start plus 5, 40 and 75 minutes, which orders the events; time is seconds
        // into the period, so 754 s shows as 12:34 and 130 s as 02:10, and gamePeriod 4 is shown
        // as overtime ("Förlängning").
        String details = "\"Events\":["
                + "{\"Id\":1,\"realTime\":" + (start + 300000) + ",\"time\":300,\"gamePeriod\":1,\"phrase\":\"Mål av Anna Berg\",\"eventTeam\":\"HOME\",\"EventType\":\"GOAL\"},"
                + "{\"Id\":2,\"realTime\":" + (start + 2400000) + ",\"time\":754,\"gamePeriod\":2,\"phrase\":\"Utvisning 2 min\",\"eventTeam\":\"AWAY\",\"EventType\":\"PENALTY\"},"
                + "{\"Id\":3,\"realTime\":" + (start + 4500000) + ",\"time\":130,\"gamePeriod\":4,\"phrase\":\"Timeout\",\"eventTeam\":\"AWAY\",\"EventType\":\"TIMEOUT\"}],"
                + "\"TeamPlayers\":["
                + "{\"playerId\":70,\"name\":\"Berg, Anna\",\"shirtNumber\":30,\"playerPosition\":\"GOALKEEPER\",\"substituteType\":\"normal\",\"playerTeam\":\"home\"},"
                + "{\"playerId\":71,\"name\":\"Ek, Bo\",\"shirtNumber\":17,\"lineToday\":1,\"playerPosition\":\"FORWARD\",\"substituteType\":\"normal\",\"playerTeam\":\"home\"},"
                + "{\"playerId\":80,\"name\":\"Lind, Cia\",\"shirtNumber\":1,\"playerPosition\":\"GOALKEEPER\",\"substituteType\":\"normal\",\"playerTeam\":\"away\"}],"
                + "\"HomeTeamStatistics\":[{\"Id\":1,\"shotsOnGoal\":\"31\"}],\"AwayTeamStatistics\":[{\"Id\":2,\"shotsOnGoal\":\"24\"}]";
        // A started match with a 2-1 score, which the status texts below must repeat.
        String match = SportsData.match(501, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "STARTED", 2, 1, details);
        data.write(SportsData.matchesPath(0), SportsData.matchDay(SportsData.tournament(1, "SHL", "SEC", match)));
        data.write("match/501", match);
        data.write("player/70", "{\"id\":70,\"givenName\":\"Anna\",\"playerName\":\"Berg\",\"height\":178,\"weight\":75,"
                + "\"country\":\"SWE\",\"shirtNumber\":30,\"playerPosition\":\"GOALKEEPER\","
                + "\"statistics\":[{\"Id\":1,\"tournamentId\":1,\"tournamentName\":\"SHL\",\"gamesPlayed\":\"12\","
                + "\"goalKeeperStats\":{\"goalsAgainst\":20,\"saves\":300,\"savesPercentage\":\"0.915\"}}]}");
        MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Norrby IK");

        Screens.tap(activity, "Norrby IK");
        Screens.waitFor(activity, "Anna Berg");
        List<String> texts = Screens.texts(activity);
        // the status shows the latest event's period and clock; the events tab lists the periods latest first
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Norrby IK", "2", "1", "Sjöstads HC", "Förlängning\n02:10")));
        // The events tab shows, for each period, a header, then a clock and phrase per event; the
        // slice runs from five texts before the penalty to one after it.
        int events = texts.indexOf("Utvisning 2 min");
        assertEquals(Arrays.asList("FÖRLÄNGNING", "02:10", "Timeout", "PERIOD 2", "12:34", "Utvisning 2 min", "PERIOD 1"),
                texts.subList(events - 5, events + 2));
        // Shots on goal come from each team's statistics, and "1 kedjan" comes from the forward's
        // lineToday of 1.
        assertTrue(texts.containsAll(Arrays.asList("31", "Skott på mål", "24", "Målvakter", "30", "1 kedjan", "17", "Bo Ek", "Cia Lind")));

        Screens.tap(activity, "Anna Berg");
        Screens.waitFor(activity, "Biografi");
        // The card formats the player data: height 178 becomes "178 cm", country SWE becomes
        // "Sverige", and savesPercentage 0.915 becomes 91.5.
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("178 cm", "Sverige", "Målvakt", "Insläppta mål", "20", "Räddningsprocent", "91.5")));
    }

    @Test
    public void theOddsOfTheProviderSetShowBeforeTheStart() throws Exception {
        // commit saves the provider before the main screen opens and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("oddsProviderNew", "UNIBET").commit();
        // Two sets from different providers; only the set of the provider in settings may show, so
        // the other set's 1.7 (shown as 1.70) must not appear.
        String odds = "\"OddsSet\":[{\"Id\":\"o1\",\"home\":\"1.85\",\"draw\":\"4.1\",\"away\":\"3.5\",\"oddsProvider\":\"UNIBET\"},"
                + "{\"Id\":\"o2\",\"home\":\"1.7\",\"draw\":\"4\",\"away\":\"3.9\",\"oddsProvider\":\"COMEON\"}]";
        String match = SportsData.match(601, "Tallnäs IK", 11, "Hamnby HC", 12, SportsData.day(0, 23), "NOT_STARTED", 0, 0, odds);
        data.write(SportsData.matchesPath(0), SportsData.matchDay(SportsData.tournament(2, "Hockeyallsvenskan", "MIN", match)));
        data.write("match/601", match);
        final MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Tallnäs IK");
        // Odds are shown with two decimals: 4.1 becomes 4.10 and 3.5 becomes 3.50, both on the
        // list and on the detail screen.
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("1.85", "4.10", "3.50")));

        Screens.tap(activity, "Tallnäs IK");
        Screens.waitFor(activity, "Hockeyallsvenskan, Omgång 4");
        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("STATUS", "Tallnäs IK Arena", "Eva Domare", "1.85", "4.10", "3.50")));
        assertFalse(texts.contains("1.70"));

        // odds that go and come back at later polls show again
        data.write("match/601", SportsData.match(601, "Tallnäs IK", 11, "Hamnby HC", 12, SportsData.day(0, 23), "NOT_STARTED", 0, 0, ""));
        // The next poll that gets the match without odds must clear them before the original file
        // is written back.
        assertTrue(Screens.idleUntil(() -> !Screens.texts(activity).contains("1.85")));
        data.write("match/601", match);
        Screens.waitFor(activity, "1.85");
    }

    /**
     * Shared by openMatchWithOnlyAPenalty and aMatchWhoseDataIsMissingForAWhileIsShownAgain, which
     * builds a longer event list from it by replacing "}]".
     */
    private static final String PENALTY_MATCH = SportsData.match(503, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "STARTED", 0, 0,
            "\"Events\":[{\"Id\":1,\"time\":754,\"gamePeriod\":2,\"phrase\":\"Utvisning 2 min\",\"eventTeam\":\"AWAY\",\"EventType\":\"PENALTY\"}]");

    /** Opens today's match from the main screen; its one event is a penalty. */
    private MainActivity openMatchWithOnlyAPenalty() throws Exception {
        data.write(SportsData.matchesPath(0), SportsData.matchDay(SportsData.tournament(1, "SHL", "SEC", PENALTY_MATCH)));
        data.write("match/503", PENALTY_MATCH);
        MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Norrby IK");
        Screens.tap(activity, "Norrby IK");
        Screens.waitFor(activity, "Utvisning 2 min");
        return activity;
    }

    @Test
    public void aMatchWithOnlyPenaltiesHasNoHighlightsTab() throws Exception {
        MainActivity activity = openMatchWithOnlyAPenalty();
        // With a penalty as the only event there is nothing to show as a highlight, so the tab is
        // left out.
        assertFalse(Screens.texts(activity).toString(), Screens.texts(activity).contains("HÖJDPUNKTER"));
    }

    /** A poll that finds no match data keeps polling; after a failed refresh, one that gets the same data shows it again. */
    @Test
    public void aMatchWhoseDataIsMissingForAWhileIsShownAgain() throws Exception {
        MainActivity activity = openMatchWithOnlyAPenalty();

        // The same path data.write used for match/503 under the folder; the delete is asserted, so
        // the file must have existed.
        File file = new File(folder.getRoot(), "match/503");
        assertTrue(file.delete());
        // Twenty one-second steps of the main looper clock, each with 100 ms of real sleep so
        // background loads can finish, give the polling about twenty runs with no data.
        for (int second = 0; second < 20; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // Adds a goal at 900 s in period 2, so its text can only appear through a poll that ran
        // after the data came back.
        String match = PENALTY_MATCH.replace("}]", "},{\"Id\":2,\"time\":900,\"gamePeriod\":2,\"phrase\":\"Mål av Bo Ek\",\"eventTeam\":\"HOME\",\"EventType\":\"GOAL\"}]");
        data.write("match/503", match);
        Screens.waitFor(activity, "Mål av Bo Ek");

        // A manual refresh while the file is gone must show the failure text; refreshing again
        // after rewriting the same data must show the match again.
        assertTrue(file.delete());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Screens.waitFor(activity, "Matchen kunde inte hämtas");
        data.write("match/503", match);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Screens.waitFor(activity, "Mål av Bo Ek");
    }

    /** The goals are grouped by period, latest first; the shortcut under them opens the tournament's results. */
    @Test
    public void aNewGoalInAMatchWithoutEventsIsShownAtTheNextPoll() throws Exception {
        // Goal times are minutes, shown as 12' and 31', and the screen places 12' under PERIOD 1
        // and 31' under PERIOD 2.
        String goal = "{\"Id\":\"g1\",\"homeTeamScore\":1,\"awayTeamScore\":0,\"player\":\"Anna Berg\",\"scoringTeam\":\"HOME\",\"time\":12}";
        String match = SportsData.match(501, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "STARTED", 1, 0, "\"Goals\":[" + goal + "]");
        data.write(SportsData.matchesPath(0), SportsData.matchDay(SportsData.tournament(1, "SHL", "SEC", match)));
        data.write("match/501", match);
        // A one-row table for tournament 1, so the results screen opened by the shortcut has a
        // table to show.
        data.write("table/1.json", SportsData.table("SHL", SportsData.tableRow(0, 7, "Norrby IK", 2, 0, "7:2", 6)));
        MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Norrby IK");
        Screens.tap(activity, "Norrby IK");
        Screens.waitFor(activity, "1-0 Anna Berg");

        String second = "{\"Id\":\"g2\",\"homeTeamScore\":2,\"awayTeamScore\":0,\"player\":\"Bo Ek\",\"scoringTeam\":\"HOME\",\"time\":31}";
        data.write("match/501", SportsData.match(501, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "STARTED", 2, 0,
                "\"Goals\":[" + goal + "," + second + "]"));
        Screens.waitFor(activity, "2-0 Bo Ek");
        List<String> texts = Screens.texts(activity);
        int goals = texts.indexOf("2-0 Bo Ek");
        // The newest period comes first, and within it the minute comes before the score and
        // scorer.
        assertEquals(Arrays.asList("PERIOD 2", "31'", "2-0 Bo Ek", "PERIOD 1", "12'", "1-0 Anna Berg"), texts.subList(goals - 2, goals + 4));

        Screens.tap(activity, "Tabell och resultat");
        Screens.waitFor(activity, "TABELL");
    }

    @Test
    public void aMatchThatStartsWhileOpenShowsItsEventsInPlaceOfTheStatusPage() throws Exception {
        String match = SportsData.match(502, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "NOT_STARTED", 0, 0, "");
        data.write(SportsData.matchesPath(0), SportsData.matchDay(SportsData.tournament(1, "SHL", "SEC", match)));
        data.write("match/502", match);
        final MainActivity activity = Screens.openMainScreen();
        Screens.waitFor(activity, "Norrby IK");
        Screens.tap(activity, "Norrby IK");
        // A match that has not started shows its STATUS tab.
        Screens.waitFor(activity, "STATUS");

        // The rewritten match has started and has one event; the next poll must swap the status
        // page for the events.
        data.write("match/502", SportsData.match(502, "Norrby IK", 7, "Sjöstads HC", 8, SportsData.day(0, 0), "STARTED", 1, 0,
                "\"Events\":[{\"Id\":1,\"time\":300,\"gamePeriod\":1,\"phrase\":\"Mål av Bo Ek\",\"eventTeam\":\"HOME\",\"EventType\":\"GOAL\"}]"));
        Screens.waitFor(activity, "Mål av Bo Ek");
        assertFalse(Screens.texts(activity).toString(), Screens.texts(activity).contains("STATUS"));
    }
}
