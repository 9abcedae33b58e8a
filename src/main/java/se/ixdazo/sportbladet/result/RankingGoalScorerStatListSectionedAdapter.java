/*
 * Section adapter for goal-scorer rankings whose only difference from its base is the goals column
 * header string.
 */
package se.ixdazo.sportbladet.result;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.util.BaseRankingStatListSectionedAdapter;

public class RankingGoalScorerStatListSectionedAdapter extends BaseRankingStatListSectionedAdapter {

    @Override
    protected int getColumnHeaderResourceId() {
        return R.string.result_stat_number_of_goals;
    }
}
