/*
 * Builds a league-table JSON document with four tables, one name given twice, and parses it with
 * TournamentTable. It then checks the order of names that
 * ResultTableFragment.sortTablesMostInterestingFirst returns.
 */
package se.ixdazo.sportbladet.result;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.data.TournamentTable;

@RunWith(RobolectricTestRunner.class)
public class ResultTableFragmentTest {

    @Test
    public void theShortestTableNameComesFirstThenTheOthersByNameAndDuplicatesAreDropped() throws Exception {
        StringBuilder json = new StringBuilder("{\"LeagueTables\":[");
        String[] names = { "SHL Kvalserien", "SHL", "Allsvenskan", "SHL" };
        for (int i = 0; i < names.length; i++) {
            // Every entry except the first gets a leading comma, and each table has an empty Teams
            // array.
            json.append(i == 0 ? "" : ",").append("{\"Name\":\"").append(names[i]).append("\",\"Teams\":[]}");
        }
        List<TournamentTable> tables = TournamentTable.createTableListFromJson(new JSONObject(json.append("]}").toString()));

        List<String> order = new ArrayList<String>();
        for (TournamentTable table : ResultTableFragment.sortTablesMostInterestingFirst(tables)) {
            order.add(table.getName());
        }

        // From four inputs, three names remain. The shortest name, SHL, leads, the rest follow by
        // name (Allsvenskan before SHL Kvalserien), and the second SHL is dropped.
        assertEquals(Arrays.asList("SHL", "Allsvenskan", "SHL Kvalserien"), order);
    }
}
