/*
 * Checks how TournamentTable.createTableListFromJson turns a JSON object holding LeagueTables into
 * tables of rows. One test gives a single table with two complete teams, listed out of order, and
 * a third team that lacks most of its fields; the other gives an object with no LeagueTables key
 * at all.
 */
package se.ixdazo.sportbladet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TournamentTableTest {

    @Test
    public void tableRowsAreOrderedByPositionAndGoalsSplit() throws Exception {
        // Team B comes first with Position 1 and team A second with Position 0, so the assertions
        // show that rows are sorted by Position. The third entry has no TeamId and no counts, and
        // a row count of 2 shows it is dropped.
        JSONObject json = new JSONObject("{\"LeagueTables\":[{\"Name\":\"SHL\",\"Teams\":["
                + "{\"Id\":2,\"TeamId\":20,\"TeamName\":\"B\",\"Position\":1,\"PlayedGames\":3,\"Won\":1,"
                + "\"Draw\":1,\"Lost\":1,\"GoalsDoneAndTaken\":\"5:6\",\"Points\":4},"
                + "{\"Id\":1,\"TeamId\":10,\"TeamName\":\"A\",\"Position\":0,\"PlayedGames\":3,\"Won\":3,"
                + "\"Draw\":0,\"Lost\":0,\"GoalsDoneAndTaken\":\"23:11\",\"Points\":9},"
                + "{\"Id\":3,\"TeamName\":\"broken\"}]}]}");

        List<TournamentTable> tables = TournamentTable.createTableListFromJson(json);

        assertEquals(1, tables.size());
        List<TableData> rows = tables.get(0).getTableData();
        assertEquals(2, rows.size());
        assertEquals("A", rows.get(0).getTeamName());
        // A has Position 0 in the JSON, yet getPosition returns 1, so the row position is not the
        // raw field.
        assertEquals(1, rows.get(0).getPosition());
        // GoalsDoneAndTaken "23:11" is split at the colon into 23 scored and 11 taken.
        assertEquals(23, rows.get(0).getGoalsScored());
        assertEquals(11, rows.get(0).getGoalsTaken());
        assertEquals("B", rows.get(1).getTeamName());
    }

    @Test
    public void missingTablesGiveAnEmptyList() throws Exception {
        assertTrue(TournamentTable.createTableListFromJson(new JSONObject("{}")).isEmpty());
    }
}
