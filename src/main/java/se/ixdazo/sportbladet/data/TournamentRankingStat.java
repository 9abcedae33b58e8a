/*
 * Groups the three ranking lists of a tournament (assists, goal scorers and disciplinary records),
 * either from lists the caller already has or by parsing a JSON object. The JSON path looks up one
 * array per kind and hands it to a matching private helper, which turns each element into its stat
 * object through that class's factory. Absent arrays become empty lists, while a single bad
 * element aborts the whole parse with IllegalArgumentException. The has* methods let callers test
 * a list for content whether it came from JSON, where it is never null, or from the list factory,
 * where it may be null.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.ixdazo.android.util.JsonUtils;
import se.ixdazo.android.util.Logger;

public class TournamentRankingStat {

    private static final Logger log = Logger.getLogger();

    private List<TournamentRankingAssistStat> assistStatList;
    private List<TournamentRankingGoalScorerStat> goalScorerList;
    private List<TournamentRankingDisciplinaryStat> disciplinaryList;
    
    public static TournamentRankingStat createRankingStatFromLists(List<TournamentRankingAssistStat> assistStatList,
    											List<TournamentRankingGoalScorerStat> goalScorerList,
    											List<TournamentRankingDisciplinaryStat> disciplinaryList)
    {
    	return new TournamentRankingStat(assistStatList, goalScorerList, disciplinaryList);
    }
    
    public static TournamentRankingStat createRankingStatFromJson(JSONObject jsonObject)
    {
    	return new TournamentRankingStat(jsonObject);
    }
    
    /**
     * Stores the caller's list references as given, with no copy and no null check, so later
     * changes to those lists show through the getters.
     */
    private TournamentRankingStat(List<TournamentRankingAssistStat> assistStatList,
										List<TournamentRankingGoalScorerStat> goalScorerList,
										List<TournamentRankingDisciplinaryStat> disciplinaryList)
    {
    	this.assistStatList = assistStatList;
    	this.goalScorerList = goalScorerList;
    	this.disciplinaryList = disciplinaryList;
    }
    
    private TournamentRankingStat(JSONObject jsonObject) {
    	
    	// Each array is parsed on its own in the same way. When a lookup yields null, the matching
    	// field gets an empty list, so on this path no field is ever null.
    	JSONArray assistStatJsonArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "AssistStatsList");
    	assistStatList = createAssistStatListFromJson(assistStatJsonArray);
    	
    	JSONArray goalScorerStatJsonArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "GoalScorerStatsList");
    	goalScorerList = createGoalScorerListFromJson(goalScorerStatJsonArray);
    	
    	JSONArray disciplinaryStatJsonArray = JsonUtils.getArrayCaseInsensitive(jsonObject, "DisciplinaryStatsList");
    	disciplinaryList = createDisciplinaryListFromJson(disciplinaryStatJsonArray);
    }

    /**
     * Returns an immutable empty list for a null array, and otherwise a new list in array order.
     * Any failure on an element, whether it is not an object or its factory rejects it, is logged
     * with its index and rethrown, so the result is all or nothing.
     */
    private static List<TournamentRankingAssistStat> createAssistStatListFromJson(JSONArray jsonArray) {
        List<TournamentRankingAssistStat> statList;
        if (jsonArray == null) {
        	statList = Collections.emptyList();
        } else {
        	statList = new ArrayList<TournamentRankingAssistStat>();
	        int length = jsonArray.length();
	        for (int i = 0; i < length; i++) {
	        	try {
	        		JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		TournamentRankingAssistStat assistStat = TournamentRankingAssistStat.createAssistStatFromJson(jsonObject);
	        		statList.add(assistStat);
	        	} catch (Exception e) {
	        		log.error("Failed to access element %d in json array = %s", i, jsonArray);
	        		throw new IllegalArgumentException("Failed to parse jsonObject", e);
	        	}
	        }
        }
        
        return statList;
    }
    
    /**
     * Follows the same scheme as the assist helper, for goal-scorer entries: a null array gives an
     * empty list, and any bad element stops the parse.
     */
    private static List<TournamentRankingGoalScorerStat> createGoalScorerListFromJson(JSONArray jsonArray) {
    	List<TournamentRankingGoalScorerStat> statList;
    	if (jsonArray == null) {
    		statList = Collections.emptyList();
    	} else {
    		statList = new ArrayList<TournamentRankingGoalScorerStat>();
    		int length = jsonArray.length();
    		for (int i = 0; i < length; i++) {
	    		try {
	    			JSONObject jsonObject = jsonArray.getJSONObject(i);
	    			TournamentRankingGoalScorerStat assistStat = TournamentRankingGoalScorerStat.createGoalScorerFromJson(jsonObject);
	    			statList.add(assistStat);
	    		} catch (Exception e) {
	    			log.error("Failed to access element %d in json array = %s", i, jsonArray);
	    			throw new IllegalArgumentException("Failed to parse jsonObject", e);
	    		}
    		}
    	}
    	
    	return statList;
    }

    /**
     * Follows the same scheme again, for disciplinary entries.
     */
    private static List<TournamentRankingDisciplinaryStat> createDisciplinaryListFromJson(JSONArray jsonArray) {
    	List<TournamentRankingDisciplinaryStat> statList;
    	if (jsonArray == null) {
    		statList = Collections.emptyList();
    	} else {
        	statList = new ArrayList<TournamentRankingDisciplinaryStat>();
	        int length = jsonArray.length();
	        for (int i = 0; i < length; i++) {
	        	try {
	        		JSONObject jsonObject = jsonArray.getJSONObject(i);
	        		TournamentRankingDisciplinaryStat assistStat = TournamentRankingDisciplinaryStat.createDisciplinaryStatFromJson(jsonObject);
	        		statList.add(assistStat);
	        	} catch (Exception e) {
	        		log.error("Failed to access element %d in json array = %s", i, jsonArray);
	        		throw new IllegalArgumentException("Failed to parse jsonObject", e);
	        	}
	        }
    	}
        
        return statList;
    }

    public List<TournamentRankingAssistStat> getAssistStatList() {
        return assistStatList;
    }
    
    /**
     * True only for a non-null, non-empty list. An empty JSON array and a null list passed to the
     * list factory both give false.
     */
    public boolean hasAssistStat() {
        return getAssistStatList() != null && !getAssistStatList().isEmpty();
    }

    public List<TournamentRankingGoalScorerStat> getGoalScorerList() {
        return goalScorerList;
    }
    
    public boolean hasGoalScorerStat() {
        return getGoalScorerList() != null && !getGoalScorerList().isEmpty();
    }

    public List<TournamentRankingDisciplinaryStat> getDisciplinaryList() {
        return disciplinaryList;
    }
    
    public boolean hasDisciplinaryStat() {
        return getDisciplinaryList() != null && !getDisciplinaryList().isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"");
        builder.append('}');
        return builder.toString();
    }
}
