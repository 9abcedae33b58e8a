/*
 * Parses the league tables of a tournament from JSON. The static factory reads the table array and
 * builds one table per element, each with a name and its team rows. Team rows are created through
 * TableData's factory and then sorted by position. A table with no team array keeps the empty list
 * set at the field, so getTableData never returns null.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentTable {

    private static final Logger log = Logger.getLogger(TournamentTable.class);

    private String name;
    private List<TableData> tableData = Collections.emptyList();

    private TournamentTable(JSONObject jsonObject) {
        name = JsonUtils.getStringCaseInsensitive(jsonObject, "Name");
        JSONArray teamsJson = JsonUtils.getArrayCaseInsensitive(jsonObject, "Teams");
        if (teamsJson != null) {
        	tableData = createTeams(teamsJson);
        }
    }
    
    public static List<TournamentTable> createTableListFromJson(JSONObject jsonObject) {
        JSONArray jsonArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "LeagueTables");
        List<TournamentTable> tables;
        if (jsonArray == null) {
        	tables = Collections.emptyList();
        } else {
        	tables = new ArrayList<TournamentTable>();
	        int length = jsonArray.length();
	        for (int i = 0; i < length; i++) {
	        	try {
	        		// A non-object element raises JSONException here, which is logged and rethrown
	        		// and fails the whole list. Unlike team rows, tables are never skipped.
	        		tables.add(new TournamentTable(jsonArray.getJSONObject(i)));
	        	} catch (JSONException e) {
	        		log.error("Failed to access element %d in json array = %s", i, jsonArray);
	        		throw new IllegalArgumentException("Failed to parse jsonObject", e);
	        	}
	        }
        }
        
        return tables;
        
    }
    
    public String getName() {
        return name;
    }

    public List<TableData> getTableData() {
        return tableData;
    }
    
    public boolean hasTeams() {
    	return !getTableData().isEmpty();
    }

    /**
     * A team row that fails to parse is logged and left out, so the result can be shorter than the
     * array. For example, three entries with a broken second one yield two rows.
     */
    private static List<TableData> createTeams(JSONArray teams) {
    	List<TableData> tableData = new ArrayList<TableData>();
        int length = teams.length();
        for (int i = 0; i < length; i++) {
        	try {
        		JSONObject jsonObject = teams.getJSONObject(i);
        		tableData.add(TableData.createTeamFromJson(jsonObject));
        	} catch (Exception e) {
        		log.error(e, "Failed to extract json object at index %d from team array = %s",
        			i, teams);
        	}
        }
        sortTeams(tableData);
        return tableData;
    }

    private static void sortTeams(List<TableData> list) {
        // Sorts ascending by position. Collections.sort is stable, so rows that share a position
        // keep their JSON order. Positions 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(list, new Comparator<TableData>() {
            @Override
            public int compare(TableData first, TableData second) {
                return Integer.valueOf(first.getPosition()).compareTo(second.getPosition());
            }
        });
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"");
        builder.append(getName());
        builder.append(", name=");
        builder.append(getName());
        builder.append(", numberOfTableItems=");
        builder.append(getTableData().size());
        builder.append('}');
        return builder.toString();
    }
}
